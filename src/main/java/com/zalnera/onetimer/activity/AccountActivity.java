/*
 * Shows the account screen: a one-row list whose only option is account deregistration, plus a
 * popup that explains the consequences and unlocks its deregister button after a countdown.
 * onCreate wires the back button, the list adapter and the item click listener, and captures the
 * current user. showUnregisterPopup builds the popup views and starts the countdown, whose timer
 * task rewrites the deregister button every second until secondsLeft reaches zero and only then
 * attaches this activity as its click listener. onClick routes back, close and deregister clicks;
 * deregistering posts the user's credentials to the user_unregister API and, on a zero result
 * code, logs out, clears the stored credentials, broadcasts a logout action and finishes.
 */
package com.zalnera.onetimer.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.binaryfork.spanny.Spanny;
import com.zalnera.onetimer.R;
import com.zalnera.onetimer.common.Api;
import com.zalnera.onetimer.model.JSONCommonResult;
import com.zalnera.onetimer.model.JSONResult;
import com.zalnera.onetimer.model.OKHttpClientFactory;
import com.zalnera.onetimer.model.User;
import com.zalnera.onetimer.utils.HttpResponseCallback;
import com.zalnera.onetimer.utils.ResultCallback;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

import java.util.Timer;
import java.util.TimerTask;

public class AccountActivity extends BaseActivity implements View.OnClickListener {
    private AccountOptionAdapter adapter;
    Button backButton;
    private TextView titleView;
    private Button rightButton;
    PopupWindow popupWindow;
    private ListView listView;
    private TextView popupTitleView;
    private TextView popupContentView;
    private TextView popupCloseButton;
    private TextView unregisterView;
    /**
     * Captured once in onCreate from User.getCurrentUser(); the deregister branch checks it for
     * null and login before sending its id and token.
     */
    private User user2;
    /**
     * Both countdown fields are non-null only between startCountdown and cancelCountdown, which
     * cancels and then nulls each of them.
     */
    private Timer countdownTimer;
    private TimerTask countdownTask;
    /**
     * Counts down by one per timer tick: the ticks at 0 to 4 seconds show 5s, 4s, 3s, 2s and 1s,
     * and the sixth tick, at about 5 seconds, finds 0 and enables the button.
     */
    int secondsLeft = 5;  // 设置倒计时时间为 5 秒

    @Override
    public void onClick(View v) {
        // All three ids share this one listener: back is wired in onCreate, close in
        // showUnregisterPopup, and unregister only once the countdown has finished.
        switch (v.getId()) {
            case R.id.button_back:
                this.finish();
                break;
            case R.id.close:
                // The null and isShowing check turns a close click with no visible popup into a
                // no-op.
                if(this.popupWindow != null && this.popupWindow.isShowing()){
                    this.popupWindow.dismiss();
                }
                break;
            case R.id.unregister:
                // Without a logged-in user there are no credentials to send, so the click does
                // nothing.
                if(this.user2 != null && this.user2.logined()) {
                    FormBody.Builder formBuilder = new FormBody.Builder();
                    formBuilder.add("user_id", this.user2.user_id);
                    formBuilder.add("access_token", this.user2.access_token);
                    FormBody formBody = formBuilder.build();
                    Request.Builder builder = new Request.Builder();
                    builder.post(formBody);
                    builder.url(Api.getURLForApi("user_unregister"));
                    Request request = builder.build();
                    Call call = OKHttpClientFactory.getAsyncHttpClient().newCall(request);
                    call.enqueue(new HttpResponseCallback(new ResultCallback() {
                        @Override
                        public void onReqFailed(Object errorMsg) {
                            final String msg = (String) errorMsg;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(AccountActivity.this, msg, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                        @Override
                        public void onReqSuccess(Object result) {
                            String jsonString = (String) result;
                            // A null parse result or any nonzero code leaves the user signed in
                            // and the screen open.
                            JSONResult result1 = JSONCommonResult.fromJsonString(jsonString);
                            if (result1 != null) {
                                if (result1.code == 0) {
                                    AccountActivity.this.user2.logout();
                                    // Putting null for a key is equivalent
                                    // to removing it, so both stored credentials are deleted from
                                    // userInfo.
                                    SharedPreferences sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sp.edit();
                                    editor.putString("user_id", null);
                                    editor.putString("access_token", null);
                                    editor.apply();
                                    Intent intent = new Intent();
                                    intent.setAction("action_user_logout");
                                    // Receivers registered for action_user_logout with the local
                                    // broadcast manager hear of the logout before this screen
                                    // finishes.
                                    LocalBroadcastManager.getInstance(AccountActivity.this).sendBroadcast(intent);
                                    AccountActivity.this.finish();
                                }
                            }
                        }
                    }));
                }
                break;
        }
    }

    /**
     * Static, so it assigns the activity's fields directly; the popup is sized at 80% of the
     * screen width and 45% of its height, e.g. a 1080x2340 screen gives 864x1053, using
     * OneTimerApplication's stored dimensions.
     */
    static void showUnregisterPopup(AccountActivity activity){
        View root_view = activity.getLayoutInflater().inflate(R.layout.account_popup_unregister, null,false);
        activity.popupWindow = new PopupWindow(root_view);
        int w = (int)(OneTimerApplication.screenWidth * 0.8);
        int h = (int)(OneTimerApplication.screenHeight * 0.45);
        activity.popupWindow.setWidth(w);
        activity.popupWindow.setHeight(h);
        activity.popupWindow.setOnDismissListener(new AccountDismissListener(activity));

        activity.popupTitleView = (TextView)root_view.findViewById(R.id.title);
        activity.popupContentView = (TextView)root_view.findViewById(R.id.content);
        activity.popupCloseButton = (TextView)root_view.findViewById(R.id.close);
        // unregisterView gets no click listener here; the countdown task attaches one only after
        // it reaches zero.
        activity.unregisterView = (TextView)root_view.findViewById(R.id.unregister);
        activity.popupTitleView.getPaint().setFakeBoldText(true);

        // The two numbered notices are separated by a blank line.
        Spanny spanny = new Spanny();
        spanny.append("1. 我们将在7日内处理你的注销申请，期间重新登录半时，该申请将会被撤销；");
        spanny.append("\n\n");
        spanny.append("2. 注销后，账号信息将会被删除且无法找回，使用原登录信息也将会自动创建一个新账号，请谨慎操作。");
        activity.popupContentView.setText(spanny);

        activity.popupCloseButton.setOnClickListener(activity);
        // Started last so that the task, whose first run has no delay, finds unregisterView
        // already assigned.
        activity.startCountdown();
    }

    /**
     * Each field is nulled after cancelling, so a second call skips both blocks; the timer task
     * itself calls this when it reaches zero.
     */
    static void cancelCountdown(AccountActivity activity){
        if (activity.countdownTask != null) {
            activity.countdownTask.cancel();
            activity.countdownTask = null;
        }
        if (activity.countdownTimer != null) {
            activity.countdownTimer.cancel();
            activity.countdownTimer = null;
        }
    }

    /**
     * The task runs on the Timer's own background thread, first immediately and then every 1000
     * ms; each tick touches the popup's views on the UI thread, the only one allowed to.
     */
    final void startCountdown() {
        cancelCountdown(this);
        secondsLeft = 5;
        countdownTimer = new Timer();
        final Runnable tick = new Runnable() {
            @Override
            public void run() {
                // Zero ends the countdown: the plain label and the enabled background replace the
                // counting ones, the timer is cancelled, and only then does the button accept
                // clicks.
                if (secondsLeft <= 0) {
                    unregisterView.setText(R.string.unregister);
                    unregisterView.setBackgroundResource(R.drawable.gradient_slide);
                    cancelCountdown(AccountActivity.this);
                    unregisterView.setOnClickListener(AccountActivity.this);
                } else {
                    // The value is shown before the decrement, e.g. with secondsLeft 3 the label
                    // is the unregister string followed by " 3s", and the next tick shows 2s.
                    unregisterView.setText(getString(R.string.unregister) + " " + secondsLeft + "s");
                    unregisterView.setBackgroundResource(R.drawable.gradient_slide_disable);
                    secondsLeft--;
                    // disable click
                    unregisterView.setOnClickListener(null);
                }
            }
        };
        countdownTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(tick);
            }
        };
        countdownTimer.schedule(countdownTask, 0, 1000);  // 每隔 1 秒执行一次任务
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_activity);
        backButton = findViewById(R.id.button_back);
        titleView = findViewById(R.id.textview_title);
        titleView.setText(R.string.appbar_title_account);
        rightButton = findViewById(R.id.button_right);
        // The shared title bar's right button is hidden on this screen.
        rightButton.setVisibility(View.GONE);
        backButton.setOnClickListener(this);
        listView = findViewById(R.id.listview);
        adapter = new AccountOptionAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AccountItemClickListener(this));
        // onClick uses this snapshot rather than re-reading the current user at click time.
        this.user2 = User.getCurrentUser();
    }

    /**
     * View holder kept in each row's tag, so a recycled row reuses its looked-up title view.
     */
    class AccountItemHolder{
        private TextView titleView;

        public AccountItemHolder(View v){
            titleView = (TextView) v.findViewById(R.id.item_title);
        }
    }

    private class AccountOptionAdapter extends BaseAdapter{
        private LayoutInflater inflater;
        private Context context;

        public AccountOptionAdapter(Context context0){
            context = context0;
            inflater = LayoutInflater.from(context0);
        }

        @Override
        public int getCount() {
            // Always exactly one row, the deregistration option; getItem and getItemId return null
            // and 0 for it.
            return 1;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View itemView, ViewGroup viewGroup) {
            AccountItemHolder holder = null;
            // A null itemView means no recycled row is available, so one is inflated and tagged
            // with a new holder; otherwise the holder comes back from the tag.
            if(itemView == null){
                itemView = inflater.inflate(R.layout.account_item, viewGroup, false);
                holder = new AccountItemHolder(itemView);
                itemView.setTag(holder);
            }
            else{
                holder = (AccountItemHolder) itemView.getTag();
            }
            holder.titleView.setText(R.string.account_option_unregister);
            return itemView;
        }
    }
}
