/*
 * Runs the launch screen: it plays a short frame animation over a start button, restores a saved
 * session and a per-user database name, and requires a one-time agreement popup before use, with
 * acceptance stored in preferences. Once the user has agreed, the start screen is hidden and a
 * footer under the list shows a two-step question that buildSelection builds and renderSelection
 * draws. Each option button gets a SelectionClickListener holding its question and index. Choosing
 * the first option of the first question switches mode to 1 and redraws the footer with entries
 * from Constants.getItemArr, and choosing one of those opens ItemEditActivity. App config is
 * fetched over HTTP only after agreement, either from onCreate or from the agree button.
 */
package com.zalnera.onetimer.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import app.util.AppUtils2;

import com.binaryfork.spanny.Spanny;
import com.heytap.mcssdk.f.c_2;
import com.zalnera.onetimer.R;
import com.zalnera.onetimer.adapter.PoiAdapter;
import com.zalnera.onetimer.common.Api;
import com.zalnera.onetimer.common.ComMethod;
import com.zalnera.onetimer.common.Constants;
import com.zalnera.onetimer.model.InterActiveActSelection;
import com.zalnera.onetimer.model.InterActiveSelection;
import com.zalnera.onetimer.model.JSONResult;
import com.zalnera.onetimer.model.OKHttpClientFactory;
import com.zalnera.onetimer.model.User;
import com.zalnera.onetimer.sqlite.SQLiteManager;
import com.zalnera.onetimer.utils.HttpResponseCallback;
import com.zalnera.onetimer.utils.ResultCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

public class MainActivity extends BaseActivity implements OnClickListener {

    private ImageView bgImage;
    TextView emptyHint;
    TextView startButton;

    private ListView listView;
    private PoiAdapter adapter;

    private ConstraintLayout footerLayout;
    private LinearLayout optionsContainer;
    private TextView titleText;

    boolean isGuide;

    private SharedPreferences userPrefs;
    private String userId;
    private String accessToken;
    private User currentUser;

    private SharedPreferences agreementPrefs;
    private boolean agreed;
    private PopupWindow agreementPopup;
    private TextView agreeButton;
    private TextView cancelButton;
    private TextView agreementText;

    Intent intent;

    /**
     * PoiAdapter is built on this same list object, so clearing or adding here and then calling
     * notifyDataSetChanged updates the rows; assigning a new list to this field would leave the
     * adapter showing the old one.
     */
    private List<InterActiveActSelection> selectionList = new ArrayList<>();
    /**
     * Scratch state shared by buildSelection, renderSelection and SelectionClickListener; each
     * overwrites these without reading the earlier value, so none of them keeps meaning between
     * calls.
     */
    private InterActiveSelection currentSelection;
    private InterActiveActSelection currentChoice;
    private int mode; // 0: first question, 1: item list

    AnimationDrawable frameAnimation;

    private Spanny spannyText;
    /**
     * Overwritten for every option button in renderSelection; these hold only the last button's
     * values.
     */
    private double alpha;
    private SelectionClickListener clickListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Login state is read from "userInfo". The session is restored below only when both the id
        // and the token pass the c_2.isNullOrEmpty check.
        userPrefs = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        isGuide = userPrefs.getBoolean("isGuide", false);
        userId = userPrefs.getString("user_id", "");
        accessToken = userPrefs.getString("access_token", "");

        agreementPrefs = getSharedPreferences("agreement", Context.MODE_PRIVATE);
        // The key must match, spelling included, the one written by the agree button, or
        // acceptance would not be found on the next launch.
        agreed = agreementPrefs.getBoolean("showed_argeement", false);

        bgImage = (ImageView)findViewById(R.id.bg_image);
        emptyHint = (TextView)findViewById(R.id.empty_hint);
        startButton = (TextView)findViewById(R.id.start_btn);
        startButton.getPaint().setFakeBoldText(true); // 中粗体
        listView = (ListView)findViewById(R.id.main_list_view);
        // The question title and option buttons live in this inflated footer, not in the adapter's
        // rows, so they stay below whatever PoiAdapter shows.
        footerLayout = (ConstraintLayout)getLayoutInflater().inflate(R.layout.lay_time_info, null);

        ImageView closeButton = (ImageView)footerLayout.findViewById(R.id.iv_close_btn);
        titleText = (TextView)footerLayout.findViewById(R.id.tv_title);
        optionsContainer = (LinearLayout)footerLayout.findViewById(R.id.lay_select);

        // The cast requires the bg_image drawable to be an AnimationDrawable; any other drawable
        // throws ClassCastException here.
        frameAnimation = (AnimationDrawable)bgImage.getDrawable();

        // Posted so the animation starts after the image is attached to the window, since starting
        // it directly in onCreate may not run it.
        bgImage.post(() -> frameAnimation.start()); // 播放

        adapter = new PoiAdapter(MainActivity.this, selectionList);
        listView.addFooterView(footerLayout);
        listView.setAdapter(adapter);
        // Stops the animation after one second, so it plays for at most about that long.
        new Handler(Looper.myLooper()).postDelayed(() -> {
            if (frameAnimation.isRunning())
            {
                frameAnimation.stop();
            }
        }, 1000);
        // Once the animation has played, a guided user goes on to the home screen; others get the
        // start button.
        new Handler(Looper.myLooper()).postDelayed(new MainNavigateRunnable(this), 1000);

        // Two seconds in, moves the list to the adapter's last row so the footer below it comes
        // into view.
        new Handler(Looper.myLooper()).postDelayed(()->{
            listView.setSelection(adapter.getCount() - 1);
        }, 2000);

        startButton.setOnClickListener(this);

        // Both values must be present; with only one of them the app behaves as logged out and
        // keeps the default database name.
        if(!c_2.isNullOrEmpty(userId) && !c_2.isNullOrEmpty(accessToken))
        {
            currentUser = User.getCurrentUser();
            currentUser.setUser_id(userId);
            currentUser.setAccess_token(accessToken);
            currentUser.restartSession(this);
            // Constants.database is static and shared, so the name switches to a per-user one,
            // e.g. user id "42" gives "oneTimer_42", before the database is opened below.
            Constants.database = "oneTimer_" + userId;
        }

        // Opens version 1 of the chosen database, calls onCreate on it directly so the table setup
        // runs on every launch, and closes it again at once.
        SQLiteManager db = new SQLiteManager(this, Constants.database, null, 1);
        SQLiteDatabase dbWrite = db.getWritableDatabase();
        db.onCreate(dbWrite);
        db.close();

        if(agreed)
        {
            fetchAppConfig();
        }
    }

    /**
     * Posts an empty form to the app_config endpoint on OkHttp's async client and copies vip_price
     * and share into static Constants when a good reply arrives; the callback runs off this
     * activity's flow and touches no views.
     */
    private void fetchAppConfig()
    {
        FormBody body = new FormBody.Builder().build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.post(body);
        requestBuilder.url(Api.getURLForApi("app_config"));
        Request request = requestBuilder.build();
        OKHttpClientFactory.getAsyncHttpClient().newCall(request)
            .enqueue(new HttpResponseCallback<String>(new ResultCallback<String>() {
            @Override
            public void onReqSuccess(String result) {
                if (!c_2.isNullOrEmpty(result))
                {
                    // MainResultType supplies the generic Type so that the parse yields a
                    // JSONResult whose data is a map of config keys.
                    Type selectResult = new MainResultType(this).getType();
                    JSONResult<Map<String, Object>> appConfigResult = AppUtils2.fromJson(result, selectResult);

                    // Only a parsed reply with code 0 and a non-null data map is applied; anything
                    // else leaves both constants unchanged.
                    if(appConfigResult != null && appConfigResult.code == 0 && appConfigResult.data != null)
                    {
                        // A missing vip_price keeps the fee already in Constants, while a missing
                        // share resets Constants.share to 0.
                        Constants.vip_fee = appConfigResult.data.get("vip_price") == null ? Constants.vip_fee :
                            AppUtils2.getDouble(appConfigResult.data, "vip_price");
                        // The value is read as a double and cast, which truncates it: 1.0 gives 1
                        // and 0.9 gives 0.
                        Constants.share = appConfigResult.data.get("share") == null ? 0 :
                            (int)AppUtils2.getDouble(appConfigResult.data, "share");
                    }
                }
            }

            // Failures are ignored, so the constants keep their earlier values and the user sees
            // nothing.
            @Override
            public void onReqFailed(String errorMsg) {
            }
        }));
    }

    /**
     * Fills currentSelection for the current mode and draws it; mode 0 asks the opening question
     * with two choices, mode 1 lists the items. Other mode values do nothing.
     */
    private void buildSelection()
    {
        if(this.mode == 0) // 进入page时做第一个问题
        {
            this.currentSelection = new InterActiveSelection();
            this.currentSelection.title = getString(R.string.main_what_to_do);
            if(this.currentSelection.select_btn == null)
            {
                this.currentSelection.select_btn = new ArrayList<>();
            }
            // SelectionClickListener treats index 0 as the path to the item list and index 1 as
            // the path back to the start screen, so the order of these two additions decides which
            // label does what.
            this.currentChoice = new InterActiveActSelection();
            this.currentChoice.name = getString(R.string.text_timer);
            this.currentChoice = AppUtils2.addToListAndCreate(this.currentSelection.select_btn,
                this.currentChoice);
            this.currentChoice.name = getString(R.string.text_settings);
            this.currentSelection.select_btn.add(this.currentChoice);
            // select_type records which question these buttons belong to; the click listener
            // switches on it rather than on the current mode.
            this.currentSelection.select_type = this.mode;

            renderSelection();
        }
        else if(this.mode == 1) // 用户选择了第一个选项
        {
            this.currentSelection = new InterActiveSelection();
            this.currentSelection.title = getString(R.string.main_what_settings);
            if(this.currentSelection.select_btn == null)
            {
                this.currentSelection.select_btn = new ArrayList<>();
            }
            // The item buttons follow the order of Constants.getItemArr, and the click handler
            // uses the same index to look up the item's id, so the two must stay in step. Each
            // entry is read as a map with a "name" key.
            for(int i = 0; i < Constants.getItemArr().size(); i++)
            {
                this.currentChoice = new InterActiveActSelection();
                this.currentChoice.name = (String)((Map)Constants.getItemArr().get(i)).get("name");
                this.currentSelection.select_btn.add(this.currentChoice);
            }
            this.currentSelection.select_type = this.mode;

            renderSelection();
        }
    }

    /**
     * Replaces the footer's title and buttons with those of currentSelection; with no selection
     * nothing changes, and with a null button list only the title is updated and the old buttons
     * are cleared.
     */
    private void renderSelection()
    {
        InterActiveSelection selection = this.currentSelection;
        if(selection != null)
        {
            titleText.setText(selection.title);
            // Clearing first keeps buttons from an earlier question from piling up when the footer
            // is redrawn.
            optionsContainer.removeAllViews();

            List<InterActiveActSelection> list = selection.select_btn;
            if(list == null)
            {
                return;
            }
            int n = list.size();
            for(int i = 0; i < n; i++)
            {
                this.currentChoice = selection.select_btn.get(i);
                TextView optionText = new TextView(this);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    c_2.dpToPx(this, 38.0F));
                layoutParams.setMargins(0, 0, 0,
                                        c_2.dpToPx(this, 2.0F));
                optionText.setLayoutParams(layoutParams);
                optionText.setGravity(Gravity.CENTER);
                // The background depends on position: a single button gets the rounded
                // top-and-bottom shape, the first of several gets the top shape, the last the
                // bottom shape, and middle ones a flat accent color.
                if(i == 0)
                {
                    if (i == n - 1)
                    {
                        optionText.setBackgroundResource(R.drawable.dialog_timer_choice_radio_top_and_bottom_selector);
                    }
                    else
                    {
                        optionText.setBackgroundResource(R.drawable.dialog_timer_choice_radio_top_selector);
                    }
                }
                else if(i == n - 1)
                {
                    optionText.setBackgroundResource(R.drawable.dialog_timer_choice_radio_bottom_selector);
                    // Buttons after the first fade with their index, using integer division: with
                    // n = 4 and i = 3, 30 / 4 is 7, times 3 is 21, so alpha is (100 − 21) / 100.0
                    // = 0.79. The first button keeps full opacity.
                    alpha = (100 - (30 / n * i)) / 100.0;
                    optionText.setAlpha((float)alpha);
                }
                else
                {
                    optionText.setBackgroundColor(ContextCompat.getColor(this,
                        R.color.colorAccent));
                    alpha = (100 - (30 / n * i)) / 100.0;
                    optionText.setAlpha((float)alpha);
                }
                spannyText = new Spanny();
                spannyText.append(this.currentChoice.name,
                    new ForegroundColorSpan(ContextCompat.getColor(this, R.color.systemFirstWord)),
                    new AbsoluteSizeSpan(c_2.spToPx(this, 14.0F)));
                optionText.setText(spannyText);
                // Every option button gets the same id so the listener's id check accepts it; the
                // index is carried by the listener, not by the view.
                optionText.setId(R.id.option_text);
                // A new listener for each button captures that button's question and index at draw
                // time.
                clickListener = new SelectionClickListener(this.currentSelection, i);
                optionText.setOnClickListener(clickListener);
                optionsContainer.addView(optionText);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != frameAnimation && frameAnimation.isRunning())
        {
            frameAnimation.stop();
        }

        if(this.agreementPopup != null && this.agreementPopup.isShowing())
        {
            this.agreementPopup.dismiss();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Handles the start button and the popup's two buttons; option buttons in the footer use
     * SelectionClickListener instead.
     */
    @Override
    public void onClick(View view) {
        switch(view.getId())
        {
            case R.id.start_btn:
                if(!agreed)
                {
                    // The popup is built once, on the first click before agreement, and later
                    // clicks reuse it.
                    if(this.agreementPopup == null)
                    {
                        View popupView = getLayoutInflater().inflate(R.layout.lay_main_popup,
                                null, false);

                        // 创建PopupWindow的对象
                        agreementPopup = new PopupWindow(popupView);
                        // Sized from the screen, e.g. a 2000 px tall screen gives a 1200 px tall
                        // popup, and the width leaves 40 dp in total for the sides.
                        int width = OneTimerApplication.screenWidth - c_2.dpToPx(this, 40.0F);
                        int height = (int)(OneTimerApplication.screenHeight * 0.6);
                        agreementPopup.setWidth(width);
                        agreementPopup.setHeight(height);
                        // Not focusable and not closed by outside taps, so in the code here it
                        // closes only through the cancel or agree buttons or in onDestroy.
                        agreementPopup.setOutsideTouchable(false); // 点击外部不关闭
                        agreementPopup.setFocusable(false);

                        agreementPopup.setOnDismissListener(()->{ // popupWindow消失时将透明度恢复
                            ComMethod.backgroundAlpha(1.0f, getWindow());
                        });
                        TextView popupTitle = (TextView)popupView.findViewById(R.id.tv_agreement_title);
                        popupTitle.getPaint().setFakeBoldText(true);

                        agreementText = (TextView)popupView.findViewById(R.id.tv_content);
                        Spanny agreementSpanny = new Spanny();
                        // The text is built from appended pieces; the pieces styled in accent
                        // color and bold are set apart from the body text.
                        agreementSpanny.append("\u6b22\u8fce\u4f7f\u7528\u534a\u65f6\uff01\u534a\u65f6\u7684\u4ea7\u54c1\u53ca\u670d\u52a1\u7531\u793a\u4f8b\u5e02\u793a\u4f8b\u6570\u7801\u5e94\u7528\u5de5\u4f5c\u5ba4\u4e3a\u60a8\u63d0\u4f9b\u3002\u5728\u60a8\u4f7f\u7528\u534a\u65f6\u4e4b\u524d\uff0c\u6211\u4eec\u60f3\u5411\u60a8\u8bf4\u660e");
                        agreementSpanny.append("\u300a\u534a\u65f6\u8f6f\u4ef6\u8bb8\u53ef\u53ca\u670d\u52a1\u534f\u8bae\u300b", new ForegroundColorSpan(
                            ContextCompat.getColor(this, R.color.colorAccent)), new StyleSpan(android.graphics.Typeface.BOLD));
                        agreementSpanny.append("\u3001");
                        agreementSpanny.append("\u300a\u534a\u65f6\u9690\u79c1\u653f\u7b56\u300b", new ForegroundColorSpan(
                                ContextCompat.getColor(this, R.color.colorAccent)), new StyleSpan(android.graphics.Typeface.BOLD));
                        agreementSpanny.append("\u53ca");
                        agreementSpanny.append("\u300a\u534a\u65f6\u513f\u7ae5\u4e2a\u4eba\u4fe1\u606f\u4fdd\u62a4\u89c4\u5219\u53ca\u76d1\u62a4\u4eba\u987b\u77e5\u300b", new ForegroundColorSpan(
                                ContextCompat.getColor(this, R.color.colorAccent)), new StyleSpan(android.graphics.Typeface.BOLD));
                        agreementSpanny.append("\u7684\u5185\u5bb9\uff0c\u8bf7\u60a8\u4ed4\u7ec6\u9605\u8bfb\u5e76\u4f5c\u51fa\u9002\u5f53\u7684\u9009\u62e9\uff1a\n\n1.\u300a\u534a\u65f6\u8f6f\u4ef6\u8bb8\u53ef\u53ca\u670d\u52a1\u534f\u8bae\u300b\u7684\u4e3b\u8981\u5185\u5bb9\u5305\u62ec:\n\n\u534f\u8bae\u8303\u56f4\u3001\u4ea7\u54c1\u4e0e\u670d\u52a1\u3001\u8d26\u53f7\u548c\u60a8\u7684\u884c\u4e3a\u3001\u77e5\u8bc6\u4ea7\u6743\u3001\u4e2a\u4eba\u4fe1\u606f\u548c\u9690\u79c1\u4fdd\u62a4\u3001\u670d\u52a1\u7684\u53d8\u66f4\u3001\u4e2d\u65ad\u548c\u7ec8\u6b62\u3001\u6cd5\u5f8b\u8d23\u4efb\u58f0\u660e\u3001\u8fdd\u7ea6\u5904\u7406\u548c\u5176\u4ed6\u6761\u6b3e\u7b49\u3002\n\n2.\u5173\u4e8e\u300a\u534a\u65f6\u9690\u79c1\u653f\u7b56\u300b\uff0c\u6211\u4eec\u7279\u522b\u5411\u60a8\u8bf4\u660e:\n\n(1)\u6839\u636e\u5408\u6cd5\u3001\u6b63\u5f53\u3001\u5fc5\u8981\u7684\u539f\u5219\uff0c\u6211\u4eec\u4f1a\u6536\u96c6\u5b9e\u73b0\u4ea7\u54c1\u529f\u80fd\u6240\u5fc5\u8981\u7684\u4fe1\u606f\uff0c\u5305\u62ec\uff1a\u60a8\u5728\u6ce8\u518c\u8d26\u6237\u65f6\u6240\u586b\u5199\u7684\u4fe1\u606f(\u6635\u79f0\u3001\u624b\u673a\u53f7\u7801\u7b49)\uff1b\u60a8\u7684\u7f51\u7edc\u65e5\u5fd7\u53ca\u8bbe\u5907\u4fe1\u606f\u8bbe\u5907\u578b\u53f7\uff0c\u5f53\u60a8\u9009\u62e9\u4f7f\u7528\u90e8\u5206\u670d\u52a1\u65f6\uff0c\u6211\u4eec\u5c06\u5728\u5f81\u6c42\u60a8\u7684\u540c\u610f\u540e\u83b7\u53d6\u76f8\u5173\u63d0\u4f9b\u670d\u52a1\u6240\u9700\u7684\u4fe1\u606f\uff0c\u5982\u5f53\u60a8\u4f7f\u7528\u4e0e\u4f4d\u7f6e\u6709\u5173\u7684\u670d\u52a1\u65f6\uff0c\u6211\u4eec\u53ef\u80fd\u4f1a\u83b7\u53d6\u60a8\u8bbe\u5907\u6240\u5728\u7684\u4f4d\u7f6e\u4fe1\u606f\u3002\n\n(2)\u534a\u65f6\u8fd0\u8425\u65b9\u5185\u6709\u4e25\u683c\u7684\u6570\u636e\u4fdd\u62a4\u53ca\u7ba1\u7406\u63aa\u65bd\uff0c\u6211\u4eec\u4f1a\u91c7\u53d6\u5b89\u5168\u4fdd\u969c\u63aa\u65bd\u52aa\u529b\u4fdd\u62a4\u60a8\u7684\u4e2a\u4eba\u4fe1\u606f\u4e0d\u4e22\u5931\uff0c\u4e0d\u88ab\u672a\u7ecf\u6388\u6743\u5730\u8bbf\u95ee\u3001\u4f7f\u7528\u3001\u62ab\u9732\u3001\u4fee\u6539\u6216\u635f\u574f\u4ee5\u53ca\u5176\u5b83\u5f62\u5f0f\u7684\u975e\u6cd5\u5904\u7406\u3002\n\n(3)\u60a8\u53ef\u4ee5\u5728\u5e94\u7528\u5185\u6216\u60a8\u7684\u8bbe\u5907\u4e2d\u67e5\u8be2\u3001\u66f4\u6b63\u3001\u5220\u9664\u60a8\u7684\u4fe1\u606f\u5e76\u5bf9\u76f8\u5173\u6388\u6743\u8fdb\u884c\u7ba1\u7406\u3002\n\n3.\u4e3a\u4e86\u66f4\u5177\u4f53\u5730\u5411\u60a8\u8bf4\u660e\u6211\u4eec\u9488\u5bf9\u672a\u6ee114\u5468\u5c81\u513f\u7ae5\u7684\u4e2a\u4eba\u4fe1\u606f\u7684\u4fdd\u62a4\u63aa\u65bd\uff0c\u7279\u5236\u5b9a\u4e86\u300a\u534a\u65f6\u513f\u7ae5\u4e2a\u4eba\u4fe1\u606f\u4fdd\u62a4\u89c4\u5219\u53ca\u76d1\u62a4\u4eba\u987b\u77e5\u300b\u3002\u4e3b\u8981\u5185\u5bb9\u5305\u62ec:\n\n\u6211\u5df2\u9605\u8bfb\u5e76\u540c\u610f");
                        agreementSpanny.append("\u300a\u7528\u6237\u534f\u8bae\u300b");
                        agreementSpanny.append("\uff0c");
                        agreementSpanny.append("\u300a\u9690\u79c1\u653f\u7b56\u300b");
                        agreementSpanny.append("\uff0c");
                        agreementSpanny.append("\u300a\u513f\u7ae5\u4e2a\u4eba\u4fe1\u606f\u4fdd\u62a4\u89c4\u5219\u53ca\u76d1\u62a4\u4eba\u987b\u77e5\u300b");
                        agreementSpanny.append("\u4e3b\u8981\u5185\u5bb9\u5305\u62ec:\u6211\u4eec\u6536\u96c6\u548c\u4f7f\u7528\u513f\u7ae5\u4e2a\u4eba\u4fe1\u606f\u7684\u65b9\u5f0f\uff1b\u6211\u4eec\u5bf9\u6240\u6536\u96c6\u513f\u7ae5\u4e2a\u4eba\u4fe1\u606f\u7684\u7ba1\u7406\u3001\u5b58\u50a8\u53ca\u4fdd\u62a4\u65b9\u5f0f\uff1b\u5bf9\u4e8eCOOKIES\u548c\u540c\u7c7b\u6280\u672f\u7684\u4f7f\u7528\uff1b\u4e0e\u534a\u65f6\u8fd0\u8425\u65b9\u5408\u4f5c\u7684\u7b2c\u4e09\u65b9\u53ca\u5bf9\u6240\u6d89\u53ca\u513f\u7ae5\u4e2a\u4eba\u4fe1\u606f\u7684\u5904\u7406\u7b49\u3002\n\n");
                        agreementSpanny.append("\u5982\u60a8\u5bf9\u672c\u516c\u544a\u53ca\u76f8\u5173\u534f\u8bae\u7684\u76f8\u5173\u5185\u5bb9\u6709\u4efb\u4f55\u610f\u89c1\u3001\u5efa\u8bae\u6216\u7591\u95ee\uff0c\u60a8\u53ef\u4ee5\u901a\u8fc7contact@app.example\u8054\u7cfb\u6211\u4eec\u3002\u5982\u60a8\u540c\u610f\u4ee5\u4e0a\u5185\u5bb9\uff0c\u60a8\u53ef\u70b9\u51fb\u201c\u540c\u610f\u201d\u5f00\u59cb\u4f7f\u7528\u3002\n");

                        // 三个文档链接在文本中的位置
                        agreementSpanny.setSpan(new MainDocumentTypeOneSpan(this, R.color.colorAccent, false,
                                this), 49, 62, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        // Like the span above, these start and end values are fixed character
                        // offsets into the whole assembled text, so changing the length of any
                        // piece appended before them moves the span off its intended words.
                        agreementSpanny.setSpan(new MainDocumentTypeThreeSpan(this, R.color.colorAccent, false,
                                this), 63, 71, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        agreementSpanny.setSpan(new MainDocumentSpan(this, R.color.colorAccent, false,
                                this), 72, 91, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        // LinkMovementMethod is what lets the spans receive taps, and a
                        // transparent highlight keeps a colored box from flashing over a tapped
                        // range.
                        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
                        agreementText.setHighlightColor(getResources().getColor(android.R.color.transparent));
                        agreementText.setText(agreementSpanny);

                        agreeButton = (TextView)popupView.findViewById(R.id.v_agree_btn);
                        agreeButton.setOnClickListener(this);
                        cancelButton = (TextView)popupView.findViewById(R.id.v_cancel_btn);
                        cancelButton.setOnClickListener(this);
                    }
                    // The window behind is dimmed to 0.3 while the popup shows, and the dismiss
                    // listener set above restores it to full.
                    if(this.agreementPopup != null && !this.agreementPopup.isShowing())
                    {
                        ComMethod.backgroundAlpha(0.3f, this.getWindow());
                        this.agreementPopup.showAtLocation(bgImage, Gravity.CENTER,
                                0, 0);
                    }
                }
                else
                {
                    // After agreement the start screen is swapped for the list, and the question
                    // for the current mode is drawn into its footer.
                    startButton.setVisibility(View.GONE);
                    bgImage.setVisibility(View.GONE);
                    emptyHint.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    buildSelection();
                }
                break;
            // Cancel only closes the popup; agreed stays false, so the next start click shows the
            // same popup again.
            case R.id.v_cancel_btn:
                if(this.agreementPopup != null && this.agreementPopup.isShowing())
                {
                    this.agreementPopup.dismiss();
                }
                break;
            case R.id.v_agree_btn:
                // Acceptance is saved with apply, which writes in the background; the in-memory
                // flag is set right after so later start clicks skip the popup at once.
                SharedPreferences.Editor agreementPrefsEdit = agreementPrefs.edit();
                agreementPrefsEdit.putBoolean("showed_argeement", true);
                agreementPrefsEdit.apply();
                agreed = true;
                if(this.agreementPopup != null && this.agreementPopup.isShowing())
                {
                    this.agreementPopup.dismiss();
                }
                // Fetches the config now, since onCreate only fetched it when the user had already
                // agreed.
                fetchAppConfig();
                bgImage.setVisibility(View.GONE);
                startButton.setVisibility(View.GONE);
                emptyHint.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                buildSelection();
                break;
        }
    }

    /**
     * Routes a tap on one option button, using the question and index captured in renderSelection
     * rather than the activity's current state.
     */
    private class SelectionClickListener implements OnClickListener
    {
        private InterActiveSelection selection;
        private int position;

        public SelectionClickListener(InterActiveSelection selection, int position)
        {
            this.selection = selection;
            this.position = position;
        }
        @Override
        public void onClick(View v)
        {
            // Ignores any view without the id renderSelection gives its buttons.
            if(v.getId() == R.id.option_text)
            {
                switch (this.selection.select_type)
                {
                    case 0:
                        // Clearing first means the list only ever holds the latest answer, as one
                        // row of question title and chosen label.
                        if (selectionList != null)
                        {
                            selectionList.clear();
                        }
                        currentChoice = new InterActiveActSelection();
                        currentChoice.name = this.selection.title;
                        currentChoice.selection = this.selection.select_btn.get(position).name;
                        selectionList.add(currentChoice);
                        adapter.notifyDataSetChanged();

                        // Index 0 moves on to the item list by switching mode and rebuilding;
                        // index 1 returns to the start screen.
                        if (position == 0)
                        {
                            mode = 1;
                            buildSelection();
                        }
                        else if (position == 1)
                        {
                            // Going back shows the start screen again; mode stays 0, so the next
                            // start click redraws the opening question.
                            bgImage.setVisibility(View.VISIBLE);
                            startButton.setVisibility(View.VISIBLE);
                            emptyHint.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                        }
                        break;
                    case 1:
                        // The index maps to the same entry of Constants.getItemArr that supplied
                        // this button's label, and that entry's "id" is cast to String and passed
                        // to ItemEditActivity as "tag_id".
                        Intent intent = new Intent(MainActivity.this, ItemEditActivity.class);
                        intent.putExtra("tag_id", (String) ((Map) Constants.getItemArr().get(position)).get("id"));
                        startActivity(intent);
                }
            }
        }
    }

}
