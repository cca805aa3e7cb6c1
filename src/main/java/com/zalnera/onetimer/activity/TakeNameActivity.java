/*
 * Lets the user set or change their nickname, then carries on with whatever flow opened the
 * screen. The confirm tap posts the name to the "user_edit" API through OkHttp's async client. A
 * response code of 0 updates the cached User, and then either opens InteractiveActivity (type 1)
 * or saves the pending note and closes. The pending note comes from the shared
 * TempNoteContent.tempNoteContent map, keyed by the "nid" extra, so screens opened with the same
 * id work on one object. In type 1 the screen stays open until the "action_user_edit_sure" local
 * broadcast arrives.
 */
package com.zalnera.onetimer.activity;

import static com.heytap.mcssdk.f.c_2.isNullOrEmpty;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.util.AppUtils2;
import com.zalnera.onetimer.R;
import com.zalnera.onetimer.common.ComMethod;
import com.zalnera.onetimer.common.OTBroadcastReceiver;
import com.zalnera.onetimer.model.JSONCommonResult;
import com.zalnera.onetimer.model.JSONResult;
import com.zalnera.onetimer.model.OKHttpClientFactory;
import com.zalnera.onetimer.model.TempNoteContent;
import com.zalnera.onetimer.model.User;
import com.zalnera.onetimer.utils.HttpResponseCallback;
import com.zalnera.onetimer.utils.ResultCallback;

public class TakeNameActivity extends BaseActivity implements View.OnClickListener, OTBroadcastReceiver.OnBroadcastReceiveListener {
	private LocalBroadcastManager localBroadcastManager;
	private OTBroadcastReceiver receiver;
	private Button cancelButton;
	private TextView tipView;
	private EditText nameInput;
	private Button confirmButton;
	private TextView titleView;
    private User currentUser;
    private okhttp3.Request request;
    private okhttp3.RequestBody params;
    LinearLayout confirmLayout;
    private Intent intent;
    private TempNoteContent tempNote;
    private String noteId;
	public static final int defaultValue= 0;
    /**
     * Mode read from the "type" extra in onCreate; 1 selects the profile flow (RESULT_OK on cancel
     * or back, InteractiveActivity after saving), and any other value selects the
     * save-note-and-finish flow.
     */
    private int type = defaultValue;

    // Saves the pending note once the user is logged in, then closes this screen
    static void saveAndFinish(TakeNameActivity activity) {
        // Requires currentUser to be non-null; if the user is not logged in, has no user id, or
        // tempNote is null, the screen stays open and no result is set.
        if (activity.currentUser.logined() && !isNullOrEmpty(activity.currentUser.getUser_id())) {
            if (null != activity.tempNote) {
                activity.tempNote.saveNote();
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        }
    }

    @Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_name);
		type = getIntent().getIntExtra("type", defaultValue);
        noteId = getIntent().getStringExtra("nid");
		// Each instance registers its own receiver and unregisters that same receiver in
		// onDestroy.
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		receiver = new OTBroadcastReceiver(this);
		IntentFilter filter = new IntentFilter();
        filter.addAction("action_user_edit_sure");
		localBroadcastManager.registerReceiver(receiver, filter);

		cancelButton = findViewById(R.id.takename_cancel_button);
		titleView = findViewById(R.id.topBar_center_text);
		titleView.setText(R.string.take_name_title);
		tipView = findViewById(R.id.common_remind_bar_text);
		confirmButton = findViewById(R.id.takename_confirm_button);
		confirmButton.setText(R.string.done_button);

		cancelButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);

		nameInput = findViewById(R.id.takename_input);
		confirmLayout = findViewById(R.id.takename_confirm_layout);
		nameInput.addTextChangedListener(new TakeNameTextWatcher(this));

        currentUser = User.getCurrentUser();

        // A logged-in user with a nickname gets it prefilled with the cursor at the end; anyone
        // else sees the tip prefixed by a note that no name exists yet.
        if (currentUser != null && currentUser.logined() && !isNullOrEmpty(currentUser.getNickname())) {
			nameInput.setText(currentUser.getNickname());
			nameInput.setSelection(nameInput.getText().length());
			tipView.setText(getString(R.string.take_name_tip));
		} else {
			tipView.setText(AppUtils2.newBuilder("发现你还没有名字，")
					.append(getString(R.string.take_name_tip))
					.toString());
		}

        // Look up or create, so a note already started under this id is reused rather than
        // replaced; the new object is stored before use so later screens with the same id find it.
        if (null != TempNoteContent.tempNoteContent.get(noteId)) {
            tempNote = TempNoteContent.tempNoteContent.get(noteId);
        } else {
            tempNote = new TempNoteContent();
            TempNoteContent.tempNoteContent.put(noteId, tempNote);
        }
    }

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.takename_cancel_button:
				// In type 1, cancelling still reports RESULT_OK; otherwise the caller receives the
				// Activity default result.
				if (type == 1) {
					setResult(Activity.RESULT_OK);
				}
				finish();
				break;
			case R.id.takename_confirm_button:
			case R.id.takename_confirm_layout: {
                // An empty field turns into "", so the emptiness check below covers both null and
                // blank text.
                String name = (nameInput.getText() == null)?"":nameInput.getText().toString();
                if (!isNullOrEmpty(name)) {
                    // When the user is not logged in or has no user id, the tap does nothing: no
                    // request and no alert.
                    if (currentUser.logined() && !isNullOrEmpty(currentUser.getUser_id())) {
                        okhttp3.FormBody.Builder formBuilder = new okhttp3.FormBody.Builder();
                        formBuilder.add("user_id", currentUser.getUser_id());
                        formBuilder.add("access_token", currentUser.getAccess_token());
                        formBuilder.add("nickname", name);
                        // Kept in fields so the last request and its form body stay reachable
                        // after this block returns.
                        params = formBuilder.build();
                        request = AppUtils2.buildApiRequest(new okhttp3.Request.Builder(), params, "user_edit");

                        okhttp3.Call call = OKHttpClientFactory.getAsyncHttpClient().newCall(request);
                        HttpResponseCallback<String> responseCallback = new HttpResponseCallback<>(new ResultCallback<String>() {
                            @Override
                            public void onReqFailed(String errorMsg) {
                                ComMethod.setAlert(TakeNameActivity.this, "保存失败，请稍后重试", R.color.alert_red);
                            }

                            @Override
                            public void onReqSuccess(String result) {
                                // Empty bodies, unparseable JSON and codes other than 0 and 20008
                                // are ignored without feedback, and the screen stays as it is.
                                if (!isNullOrEmpty(result)) {
                                    JSONResult returnResult = JSONCommonResult.fromJsonString(result);
                                    if (null != returnResult) {
                                        if (returnResult.code == 0) {
                                            // The local User is updated only after the server
                                            // accepts the name, using the value captured when the
                                            // tap happened.
                                            currentUser.setNickname(name);
                                            if (type == 1) {
                                                intent = new Intent(TakeNameActivity.this, InteractiveActivity.class);
                                                intent.putExtra("type", "userinfo");
                                                intent.putExtra("act", 9);
                                                startActivity(intent);
                                            } else {
                                                // In the non-profile flow this saves the pending
                                                // note, returns RESULT_OK and closes the screen.
                                                saveAndFinish(TakeNameActivity.this);
                                            }
                                        } else if (returnResult.code == 20008) {
                                            ComMethod.setAlert(TakeNameActivity.this, "该名字已被占用！", R.color.alert_red);
                                        }
                                    }
                                }
                            }
                        });
                        call.enqueue(responseCallback);
                    }
                } else {
					ComMethod.setAlert(this, "请先起个好听的名字！", R.color.alert_red);
				}
            }
			break;
			default:
				break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the same receiver instance registered in onCreate; the null checks cover an
		// onCreate that failed before registration.
		if (receiver != null && localBroadcastManager != null) {
			localBroadcastManager.unregisterReceiver(receiver);
		}
	}

	@Override
	public void onBroadcastReceive(Context context, Intent intent) {
		String act = intent.getAction();
		if (isNullOrEmpty(act)) {
			return;
		}
        switch (act) {
            case "action_user_edit_sure":
                // Only the profile flow waits for this broadcast; in other modes the screen has
                // already finished or stays open.
                if (type == 1) {
                    finish();
                }
                break;
            default:
                break;
        }
    }

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Sets the result before super handles the key, so a back press in type 1 returns
		// RESULT_OK, the same as cancel.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_UP) {
			if (type == 1) {
				setResult(Activity.RESULT_OK);
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// The 400 ms delay lets the window settle before focus and the soft keyboard are
			// requested; this repeats every time the window regains focus.
			Handler handler = new Handler(Looper.myLooper());
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
                    nameInput.requestFocus();
                    ComMethod.showSoftKeyBord(TakeNameActivity.this, nameInput);
				}
			}, 400);
		}
	}
}
