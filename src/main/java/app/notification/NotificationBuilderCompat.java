/*
 * A Notification.Builder subclass that runs an overridable prepareBuild() hook just before
 * building. It adds setters that return this builder type so calls can be chained. It picks the
 * content-view call that suits the device API level, and it sets the accent color from a string by
 * reflection.
 */
package app.notification;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RemoteViews;

import android.util.Log;

@SuppressLint("NewApi")
public class NotificationBuilderCompat extends Notification.Builder
{

    private Context context;

    protected Context getContext() {
        return context;
    }

    public NotificationBuilderCompat(Context context) {
        super(context);

        this.context = context;
    }

    /**
     * Does nothing here. build() calls it just before super.build(), so an override can make final
     * changes to the builder.
     */
    protected void prepareBuild() {

    }

    @Override
    public Notification build() {
        prepareBuild();
        return super.build();
    }

    /**
     * A null or empty name returns 0 without querying the resources. Otherwise the result comes
     * from Resources.getIdentifier, which also returns 0 when no match is found.
     */
    public int getIdentifier(Resources resources, String name, String defType, String defPackage)
    {
        if (!TextUtils.isEmpty(name))
            return resources.getIdentifier(name, defType, defPackage);
        return 0;
    }

    public final int getResourceId(String name) {
        return getIdentifier(context.getResources(),name, "id", context.getPackageName());
    }

    /**
     * Color.parseColor accepts forms like "#RRGGBB" or "#AARRGGBB". A malformed string throws, and
     * that is caught and logged like a failed reflective call, so the builder comes back
     * unchanged. A null or empty string is skipped.
     */
    public NotificationBuilderCompat setColor(String rgb) {
        if (!TextUtils.isEmpty(rgb))
            try {
                // setColor is called reflectively since it may be missing on older platforms
                ReflectUtils.invokeMethod(this, "setColor", Color.parseColor(rgb));
            }
            catch (Exception e) {
                Log.w("NotificationBuilderCompat", "fail to set color. " + e);
            }
        return this;
    }

    public NotificationBuilderCompat setContentViewChained(RemoteViews remoteViews)
    {
        // setCustomContentView exists from API 24 on. Older devices fall back to the deprecated
        // setContent, which is the same branch that setCustomContentView below uses.
        if (Build.VERSION.SDK_INT >= 24)
            super.setCustomContentView(remoteViews);
        else
            super.setContent(remoteViews);
        return this;
    }

    public NotificationBuilderCompat addExtrasChained(Bundle bundle) {
        super.addExtras(bundle);
        return this;
    }

    @Override
    public Notification.Builder addExtras(Bundle bundle) {
        super.addExtras(bundle);
        return this;
    }

    @Override
    public Notification.Builder setCustomContentView(RemoteViews remoteViews)
    {
        if (Build.VERSION.SDK_INT >= 24)
            super.setCustomContentView(remoteViews);
        else
            super.setContent(remoteViews);
        return this;
    }
}
