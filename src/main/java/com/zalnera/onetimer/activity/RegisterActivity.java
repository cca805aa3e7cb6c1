/*
 * Runs a phone-number registration screen: the user enters an 11-digit phone, a 6–20 character
 * password, its confirmation and an SMS code, and must tick the agreement before submitting. When
 * one of the three text fields loses focus, validateField updates that field's validity flag.
 * updateSubmitButton and updateSendCodeButton then turn the flags into the color and click
 * listener of the register and send-code buttons. Tapping send-code posts the phone to the
 * user_sms_code endpoint and starts a 60-second on-screen countdown; a successful reply stores the
 * server's code, token and timestamp. Tapping register re-validates every field, checks the typed
 * code against the stored one, posts the registration, and opens LoginActivity on success.
 */
package com.zalnera.onetimer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.binaryfork.spanny.Spanny;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.zalnera.onetimer.R;
import com.zalnera.onetimer.common.Api;
import com.zalnera.onetimer.common.ComMethod;
import com.zalnera.onetimer.model.JSONCommonResult;
import com.zalnera.onetimer.model.JSONResult;
import com.zalnera.onetimer.model.OKHttpClientFactory;
import com.zalnera.onetimer.utils.HttpResponseCallback;
import com.zalnera.onetimer.utils.ResultCallback;

import app.util.AppUtils2;
import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import static com.heytap.mcssdk.utils.StringUtil.isEmpty;

public class RegisterActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {
	private Button backButton;
	Button registerButton;
	private TextView titleText;
	private EditText phoneEdit;
	private EditText passwordEdit;
	private EditText confirmEdit;
	private EditText smsCodeEdit;
	private TextView phoneError;
	private TextView passwordError;
	private TextView confirmError;
	private TextView sendCodeButton;
	/**
	 * Token and the timestamp below come from the SMS reply and are sent back unchanged with the
	 * registration; both stay empty strings until a send succeeds.
	 */
	private String smsToken = "";
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * Static, so one countdown value is shared by every instance of this activity; each start,
	 * reset and zero tick sets it back to 60.
	 */
	private static int countdownSeconds = 60;
	RelativeLayout rootLayout;
	private RadioButton agreeCheckBox;
	private Button agreeButton;
	private TextView agreementText;
	TextView agreementHint;
	String hint = "";
	private Request request;
	private RequestBody requestBody;
	private String smsTimestamp = "";
	/**
	 * Validity flags written by validateField and read by updateSubmitButton; all start false, so
	 * both buttons begin disabled.
	 */
	private boolean phoneValid = false;
	private boolean passwordValid = false;
	private boolean confirmValid = false;
	private boolean smsCodeValid = false;
	private String phone = "";
	private String password = "";
	private String confirmPassword = "";
	private String smsCode = "";
	/**
	 * Code returned by the SMS endpoint; it stays null until a send succeeds, and register
	 * compares the typed code to it with equals, so with no stored code that check fails.
	 */
	private String serverSmsCode;
	Intent loginIntent;
	/**
	 * Stops any running countdown and restores the send-code label; updateSendCodeButton then
	 * re-derives its color and listener from phoneValid, so the button is tappable again only if
	 * the phone is still valid.
	 */
	final void resetCountdown() {
		if(timer != null) {
			timer.cancel();
			timer = null;
		}
		if(timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		countdownSeconds = 60;
		// 恢复按钮文本和监听器
		sendCodeButton.setText(R.string.act0005);
		updateSendCodeButton();
	}

	/**
	 * fieldId picks the field (1 phone, 2 password, 3 confirm, 4 SMS code); type 1 shows the
	 * field's error text on failure, and any other type clears it so the flag updates silently.
	 * Every case ends in updateSubmitButton so button state follows the new flag.
	 */
	final void validateField(int fieldId, int type) {
		switch (fieldId) {
			case 1:
				phone = phoneEdit.getText().toString();
				// The inner isEmpty test is always false once the first test holds, so this passes
				// exactly when the text has 11 characters; an 11-digit entry passes, a 10-digit
				// one fails.
				if (!isEmpty(phone) && (isEmpty(phone) || phone.length() == 11)) {
					phoneValid = true;
					phoneError.setText("");
				} else {
					if (type == 1) {
						phoneError.setText(R.string.act001);
					} else {
						phoneError.setText("");
					}
					phoneValid = false;
				}
				updateSubmitButton();
				break;
			case 2:
				password = passwordEdit.getText().toString();
				// Same shape as the phone rule: passes for 6 to 20 characters, so "abc123" (6)
				// passes and "abc12" (5) fails.
				if (!isEmpty(password) && (isEmpty(password) || password.length() >= 6 && password.length() <= 20)) {
					passwordError.setText("");
					passwordValid = true;
				} else {
					if (type == 1) {
						passwordError.setText(R.string.com001);
					} else {
						passwordError.setText("");
					}
					passwordValid = false;
				}
				updateSubmitButton();
				break;
			case 3:
				confirmPassword = confirmEdit.getText().toString();
				// Invalid when confirm is empty but password is not, or when confirm differs from
				// password; both empty counts as valid here, since the empty password fails its
				// own check.
				if ((isEmpty(confirmPassword) && !isEmpty(password)) || (!isEmpty(confirmPassword) && !confirmPassword.equals(password))) {
					if (type == 1) {
						confirmError.setText(R.string.act004);
					} else {
						confirmError.setText("");
					}
					confirmValid = false;
				} else {
					confirmError.setText("");
					confirmValid = true;
				}
				updateSubmitButton();
				break;
			case 4:
				smsCode = smsCodeEdit.getText().toString();
				// Only non-emptiness is checked here; the match against serverSmsCode happens at
				// register time.
				if (isEmpty(smsCode)) {
					smsCodeValid = false;
				} else {
					smsCodeValid = true;
				}
				updateSubmitButton();
				break;
		}
		
	}

	/**
	 * Enables send-code only while phoneValid; taps are blocked by removing the listener, and the
	 * color only signals the state.
	 */
	private void updateSendCodeButton() {
		if (phoneValid) {
			sendCodeButton.setTextColor(ContextCompat.getColor(this, R.color.color_ff583a));
			sendCodeButton.setOnClickListener(this);
		} else {
			sendCodeButton.setTextColor(ContextCompat.getColor(this, R.color.text_hint));
			sendCodeButton.setOnClickListener(null);
		}
	}
	
	/**
	 * Register is tappable only when all four flags are true; any false flag removes its listener.
	 */
	private void updateSubmitButton() {
		if (phoneValid && passwordValid && confirmValid && smsCodeValid) {
			registerButton.setTextColor(ContextCompat.getColor(this, R.color.color_ff583a));
			registerButton.setOnClickListener(this);
		} else {
			registerButton.setTextColor(ContextCompat.getColor(this, R.color.text_hint));
			registerButton.setOnClickListener(null);
		}
		updateSendCodeButton(); // 同步更新验证码按钮状态
	}
	@Override
	public void onClick(View v) {
		String inputPhone;
		switch (v.getId()) {
			case R.id.back_button:
				finish();
				break;
			case R.id.act_agreeButton:
				// The row button toggles the radio so it can also be unchecked; a checked state
				// hides the agreement hint.
				agreeCheckBox.setChecked(!agreeCheckBox.isChecked());
				if (agreeCheckBox.isChecked()) {
					agreementHint.setVisibility(View.GONE);
				}
				break;
			case R.id.send_code_button:
				inputPhone = phoneEdit.getText().toString();
				// Same 11-character rule as validateField, checked afresh from the field text
				// rather than from phoneValid.
				if (!isEmpty(inputPhone) && (isEmpty(inputPhone) || inputPhone.length() == 11)) {
					// 发送请求
					FormBody.Builder builder = new FormBody.Builder();
					builder.add("phone", inputPhone);
					builder.add("action", "reg"); //注册页面请求验证码
					requestBody = builder.build();
					// Request built by AppUtils2.buildApiRequest for the user_sms_code endpoint;
					// the action value reg marks it as a registration request.
					request = AppUtils2.buildApiRequest(new Request.Builder(), requestBody, "user_sms_code");
					Call call0 = OKHttpClientFactory.getAsyncHttpClient().newCall(request);
					HttpResponseCallback<String> handler0 = new HttpResponseCallback<>(new ResultCallback<String>() {
						@Override
						public void onReqFailed(String errMsg) {
							// On network failure the countdown is stopped so the user can retry at
							// once.
							resetCountdown();
							ComMethod.setAlert(RegisterActivity.this, getString(R.string.act002), R.color.alert_error);
						}

						@Override
						public void onReqSuccess(String result) {
							if (!isEmpty(result)) {
								try {
									// Parses into JSONResult<Map<String, Object>> using the type
									// from StringMapResultToken, so data values come back as plain
									// objects and are cast to String.
									Type objectType = new StringMapResultToken(this).getType();
									JSONResult<Map<String, Object>> requestResult = new Gson().fromJson(result, objectType);
									if (requestResult != null) {
										if (requestResult.code == 0) {
											ComMethod.setAlert(RegisterActivity.this, getString(R.string.act0001), R.color.color_ff583a);
											// Saved for the register step: the code for the local
											// check, the token and timestamp for the registration
											// form.
											serverSmsCode = (String) requestResult.data.get("code");
											smsToken = (String) requestResult.data.get("sms_token");
											smsTimestamp  = (String) requestResult.data.get("timestamp");
											// 成功后修改发送验证码按钮状态
											sendCodeButton.setOnClickListener(null);
										} else {
											// Codes 5, 10002 and 20006 stop the countdown and show
											// their own message (5: act002, 20006: act005, 10002:
											// act003); any other non-zero code goes through
											// resetCountdown with act002.
											if (requestResult.code == 5 || requestResult.code == 10002 || requestResult.code == 20006) {
												timer.cancel();
												countdownSeconds = 60;
												sendCodeButton.setText(R.string.act0005);
												sendCodeButton.setTextColor(ContextCompat.getColor(RegisterActivity.this, R.color.text_hint));
												sendCodeButton.setOnClickListener(null);
												if (requestResult.code == 5) {
													ComMethod.setAlert(RegisterActivity.this, getString(R.string.act002), R.color.alert_error);
												} else if (requestResult.code == 20006 ){
													ComMethod.setAlert(RegisterActivity.this, getString(R.string.act005), R.color.alert_error);
												} else {
													ComMethod.setAlert(RegisterActivity.this, getString(R.string.act003), R.color.alert_error);
												}
												updateSendCodeButton(); // 允许重新点击
											} else {
												resetCountdown();
												ComMethod.setAlert(RegisterActivity.this, getString(R.string.act002), R.color.alert_error);
											}
										}
									}
								} catch (JsonParseException e) {
									// A malformed body is only logged, and the countdown keeps
									// running.
									e.printStackTrace();
								}
							}
						}
					});
					// Enqueued asynchronously, so the countdown below starts right away, before
					// any reply arrives.
					call0.enqueue(handler0);
					// 修改发送验证码按钮状态 60s后恢复
					if (timer != null) {
						timer.cancel();
					}
					countdownSeconds = 60;
					timer = new Timer();
					timerTask = new TimerTask() {
								@Override
								public void run() {
									// TimerTask runs on a background thread, so views are touched
									// only inside runOnUiThread.
									runOnUiThread(new Runnable() {
										public void run() {
											countdownSeconds--;
											sendCodeButton.setText(AppUtils2.newBuilder("").append(countdownSeconds).append("s").toString());
											sendCodeButton.setTextColor(ContextCompat.getColor(RegisterActivity.this, R.color.text_hint));
											// With a 1000 ms delay and period the label reads 59s,
											// 58s and so on; the 60th tick, about 60 seconds after
											// the tap, reaches 0, cancels the timer and shows the
											// getCodeButtonStr label in the accent color.
											if (countdownSeconds <= 0) {
												timer.cancel();
												countdownSeconds = 60;
												sendCodeButton.setText(R.string.getCodeButtonStr);
												sendCodeButton.setTextColor(ContextCompat.getColor(RegisterActivity.this, R.color.color_ff583a));
											}
										}
									});
								}
							};
					timer.schedule(timerTask, 1000, 1000);
					
			} else {
					// Invalid phone: show the error and send nothing.
					phoneError.setText(R.string.act001);
				}
				break;
			case R.id.register_button:
				// The agreement must be checked before any field is validated; otherwise only
				// RegisterShakeTask is run on the UI thread.
				if (agreeCheckBox.isChecked()) {
					phone = phoneEdit.getText().toString();
					password = passwordEdit.getText().toString();
					confirmPassword = confirmEdit.getText().toString();
					smsCode = smsCodeEdit.getText().toString();
					// Every check runs even after an earlier one fails, so all error texts are
					// updated in one tap.
					boolean isValid = true;

					if (!isEmpty(phone) && (isEmpty(phone) || phone.length() == 11)) {
						phoneError.setText("");
					} else {
						phoneError.setText(R.string.act001);
						isValid = false;
					}
					if (!isEmpty(password) && (isEmpty(password) || password.length() >= 6 && password.length() <= 20)) {
						passwordError.setText("");
					} else {
						passwordError.setText(R.string.com001);
						isValid = false;
					}
					if ((isEmpty(confirmPassword) && !isEmpty(password)) || (!isEmpty(confirmPassword) && !confirmPassword.equals(password))) {
						confirmError.setText(R.string.act004);
						isValid = false;
					} else {
						confirmError.setText("");
					}
					// Passes only if the typed code equals serverSmsCode; a mismatch clears the
					// field and shows act006.
					if (!isEmpty(smsCode) && (isEmpty(smsCode) || smsCode.equals(serverSmsCode))) {
						// 验证码正确
					} else {
						smsCodeEdit.setText("");
						ComMethod.setAlert(RegisterActivity.this, getString(R.string.act006), R.color.alert_error);
						isValid = false;
					}
					// 所有验证通过
					if (isValid) {
						FormBody.Builder builder = new FormBody.Builder();
						builder.add("phone", phone);
						builder.add("password", password);
						builder.add("sms_token", smsToken);
						builder.add("timestamp", smsTimestamp);
						requestBody = builder.build();

						// Unlike the SMS request, the URL comes straight from Api.getURLForApi and
						// the form body is posted directly.
						Request.Builder requestBuilder = new Request.Builder();
						requestBuilder.url(Api.getURLForApi("user_register"));
						requestBuilder.post(requestBody);
						request = requestBuilder.build();
						Call call = OKHttpClientFactory.getAsyncHttpClient().newCall(request);
						HttpResponseCallback<String> handler = new HttpResponseCallback<>(new ResultCallback<String>() {
							@Override
							public void onReqFailed(String errMsg) {
								ComMethod.setAlert(RegisterActivity.this, "注册失败！", R.color.alert_error);
							}

							@Override
							public void onReqSuccess(String result) {
								if (!isEmpty(result)) {
									JSONResult<?> requestResult = JSONCommonResult.fromJsonString(result);
									if (requestResult != null) {
										if (requestResult.code == 0) {
											// 注册成功 跳转到登录页面
											loginIntent = new Intent(RegisterActivity.this, LoginActivity.class);
											loginIntent.putExtra("type", 1);
											loginIntent.putExtra("phone", phone);
											loginIntent.putExtra("password", password);
											startActivity(loginIntent);
											finish(); //结束注册页面
										} else if (requestResult.code == 20006) {
											ComMethod.setAlert(RegisterActivity.this, getString(R.string.act005), R.color.alert_error);
										} else {
											ComMethod.setAlert(RegisterActivity.this, "注册失败！", R.color.alert_error);
										}
									}
								}
							}
						});
						call.enqueue(handler);
					}
				} else {
					runOnUiThread(new RegisterShakeTask(this));
				}
				break;
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		// Views are bound before the updateSubmitButton call below, which reads registerButton and
		// sendCodeButton.
		backButton = (Button) findViewById(R.id.back_button);
		registerButton = (Button) findViewById(R.id.register_button);
		titleText = (TextView) findViewById(R.id.register_title);
		phoneError = (TextView) findViewById(R.id.error_text_account);
		phoneEdit = (EditText) findViewById(R.id.edit_account);
		passwordError = (TextView) findViewById(R.id.error_text_password);
		passwordEdit = (EditText) findViewById(R.id.edit_password);
		confirmError = (TextView) findViewById(R.id.error_text_confirm);
		confirmEdit = (EditText) findViewById(R.id.edit_confirm);
		TextView smsCodeLabel = (TextView) findViewById(R.id.text_sms_code);
		sendCodeButton = (TextView) findViewById(R.id.send_code_button);
		smsCodeEdit = (EditText) findViewById(R.id.edit_sms_code);
		backButton.setOnClickListener(this);
		titleText.setText(R.string.register_title);
		registerButton.setText(R.string.register);
		// With every flag false, this disables both register and send-code until input validates.
		updateSubmitButton();
		rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);
		agreeCheckBox = (RadioButton) findViewById(R.id.act_agreeCheckBox);
		agreeButton = (Button) findViewById(R.id.act_agreeButton);
		agreementText = (TextView) findViewById(R.id.agreementText);
		agreementHint = (TextView) findViewById(R.id.agreementHint);
		Spanny spanny = new Spanny();
		spanny.append(getString(R.string.agreementStr));
		// Offsets 7–13 and 14–20 are fixed character positions in agreementStr, so changing that
		// string means updating them.
		spanny.setSpan(new RegisterPolicySpan(this, R.color.color_ff583a, false, this), 7, 13, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		spanny.setSpan(new RegisterPrivacySpan(this, R.color.color_ff583a, false, this), 14, 20, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		// LinkMovementMethod lets the clickable spans receive taps, and the transparent highlight
		// hides the press color.
		agreementText.setMovementMethod(LinkMovementMethod.getInstance());
		agreementText.setHighlightColor(getResources().getColor(android.R.color.transparent));
		agreementText.setText(spanny);
		agreeButton.setOnClickListener(this);
		// Only the three text fields get focus listeners; the SMS code field gets just a text
		// watcher and the key listener below.
		phoneEdit.setOnFocusChangeListener(this);
		passwordEdit.setOnFocusChangeListener(this);
		confirmEdit.setOnFocusChangeListener(this);
        // 添加 TextWatcher 监听
		phoneEdit.addTextChangedListener(new RegisterTextWatcher(this));
		passwordEdit.addTextChangedListener(new PasswordTextWatcher(this));
		confirmEdit.addTextChangedListener(new ConfirmTextWatcher(this));
		smsCodeEdit.addTextChangedListener(new SmsCodeTextWatcher(this));
		// 添加按键监听器
		smsCodeEdit.setOnKeyListener(new RegisterKeyListener(this));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown timer so its task stops posting view updates after the screen is
		// gone.
		resetCountdown(); // 页面销毁时重置状态
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
			case R.id.edit_account:
				// 账号编辑框失去焦点时进行验证
				if (!hasFocus) {
					validateField(1, 1);
				}
				break;
			case R.id.edit_password:
				// 密码编辑框失去焦点时进行验证
				if (!hasFocus) {
					validateField(2, 1);
				}
				break;
			case R.id.edit_confirm:
				// 确认密码编辑框失去焦点时进行验证
				if (!hasFocus) {
					validateField(3, 1);
				}
				break;
		}
	}
}
