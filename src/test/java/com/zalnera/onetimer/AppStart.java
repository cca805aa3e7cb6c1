/*
 * Starts a test server through TestSupport, then launches the activity that the manifest marks as
 * launcher and lets the main looper run three seconds of virtual time. It prints every visible
 * non-empty text and renders the decor view into a 720×1280 bitmap saved as a PNG. The server is
 * stopped in finally whether or not any step throws.
 */
package com.zalnera.onetimer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import server.Server;

/**
 * The start (README): runs the app under Robolectric from its manifest (the Application, then the
 * launcher activity) against the replacement server, prints the texts on the screen and writes a
 * PNG of it to target/app-start.png. Run alone: mvn -q -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    @Test
    public void start() throws Exception {
        Server server = TestSupport.startServer();
        try {
            Context context = RuntimeEnvironment.getApplication();
            // The launcher class comes from the manifest's launch intent rather than being named
            // here, so the manifest must declare a launcher activity.
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            @SuppressWarnings("unchecked")
            Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
            // Robolectric's setup runs the activity through create, start, postCreate, resume and
            // visible before get returns it.
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            // Idling the paused main looper for three virtual seconds runs the tasks posted or
            // delayed within that time after startup.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

            View root = activity.getWindow().getDecorView();
            System.out.println("== " + launcher.getName() + " ==");
            printTexts(root);

            // 720×1280 px equals the configured 360×640 dp at xhdpi (2×), so the exact measure and
            // layout reproduce the qualifier's screen.
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 720, 1280);
            Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
            // The class-level NATIVE graphics mode lets this draw call produce real pixels in the
            // bitmap.
            root.draw(new Canvas(bitmap));
            File png = new File("target/app-start.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality argument 100 has no effect, and the target
                // directory must already exist for the stream to open.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    private static void printTexts(View view) {
        // An invisible or gone view is skipped together with its whole subtree, so hidden texts
        // are not printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit fields are TextView subclasses, so their labels and contents are
        // printed too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // The tree is walked depth first in child index order, so the printed texts follow the
            // view hierarchy.
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
