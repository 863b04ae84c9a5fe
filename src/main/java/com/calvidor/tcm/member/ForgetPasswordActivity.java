/*
 * Password reset screen: the user requests an SMS code for a phone number, then submits the phone
 * number, code and new password to the server. Requesting a code starts a 60-second countdown
 * thread that posts per-second updates through mTimeHandler and locks further requests through
 * allowSend. Either the obtain callback or the end of the countdown calls resetTime, which unlocks
 * the button. Submitting requires allowSend to be true and mCodeMobile to have been set by obtain.
 * forgetResponse closes the progress dialog and leaves the screen on success.
 */
package com.calvidor.tcm.member;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvidor.tcm.member.base.BaseActivity;
import com.calvidor.tcm.member.log.Logcat;
import com.calvidor.tcm.member.manager.MyFragmentActivityManager;
import com.calvidor.tcm.member.manager.UrlManager;
import com.calvidor.tcm.member.net.ForgetPassword;
import com.calvidor.tcm.member.net.ObtainVerificationCode;
import com.calvidor.tcm.member.util.CommUtils;

public class ForgetPasswordActivity extends BaseActivity implements
		View.OnClickListener, ObtainVerificationCode.ObtainListener, ForgetPassword.ForgetPasswordListener {
	private static final String TAG = "ForgetPasswordActivity";
	private EditText mPhoneEdt;
	private EditText mVerificationCodeEdt;
	private EditText mPasswordEdt;
	private TextView getVerificationCodeBtn;
	private ImageView backButton;
	private TextView title;
	private Button finishBtn;
	// 验证码Url
	private String gvcUrl;
	// 忘记密码Url
	private String forgetUrl;
	// 手机号码
	private String phoneString;
	// 验证码已发往的手机号；验证码只经短信到用户手里，由服务器核对
	private String mCodeMobile;
	// 客户输入的验证码
	private String mLocalVerificationCode;
	private static final String FG_POSTFIX = "/user/Sms/Send";
	//标志60s时间段内是否可以重复请求验证码，true表示可以重复请求
	private boolean allowSend=true;
	private final int REFRESH_TIME=1;
	private final int RESET_TIME=2;
	private volatile int timeRound;//第几轮倒计时，旧一轮的线程见到新一轮即退出
	
	//倒数60s重新请求验证码
	private void startTime()
	{
		allowSend=false;
		// Each call claims a new round number. A thread from an earlier round sees timeRound
		// change and returns at its next check, so only one countdown drives the button.
		final int round = ++timeRound;
		new Thread() {
			@Override
			public void run() {
				// Counts from 60 down to 1 with one message per second, so arg1 60 shows
				// "60s发送中..". The flags are checked before each send, so a cancellation takes
				// effect within about a second.
				for(int count=60;count>0;count--)
				{

					if(allowSend || round != timeRound)
					{
						return;
					}
					
					Message msg = new Message();
					msg.what = REFRESH_TIME;
					msg.arg1=count;
					mTimeHandler.sendMessage(msg);
					try {
						sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// Reached only when the countdown runs out undisturbed. It unlocks requests even
				// if no obtain callback has arrived.
				resetTime();

			}
		}.start();
	}
	
	/**
	 * Created without a Looper argument, so it binds to the thread that constructs the activity.
	 * The countdown thread and obtain route their UI changes through it.
	 */
	private Handler mTimeHandler=new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what)
			{
			case REFRESH_TIME:
				refreshTime(msg.arg1);
				break;
			case RESET_TIME:
				resetTime();
				break;
			}
		}
	};
	private void resetTime()
	{
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				String phoneString = mPhoneEdt.getText().toString();
				getVerificationCodeBtn.setText("获取验证码");
				// Uses the same 11-character rule as the phone watcher, so after a reset the
				// colour matches the current input. This sets the colour only; the click itself is
				// gated by allowSend and CheckMobile.
				if (phoneString.length()>=11){
					getVerificationCodeBtn.setTextColor(getResources().getColor(R.color.reg_code_right));
				} else {
					getVerificationCodeBtn.setTextColor(getResources().getColor(R.color.reg_code_wrong));
				}
				// Setting this also stops any countdown thread still running, because that thread
				// checks allowSend each second.
				allowSend=true;
			}
		});
		
	}
	private void refreshTime(final int time)
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				getVerificationCodeBtn.setTextColor(getResources().getColor(R.color.reg_code_wrong));
				getVerificationCodeBtn.setText(time+"s发送中..");
			}
		});
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);
		initData();
		initView();
	}

	

	private void initData() {
		gvcUrl = UrlManager.newInstance(getApplicationContext())
				.getTCMIMAPI() + FG_POSTFIX;

		forgetUrl = UrlManager.newInstance(getApplicationContext())
				.getTCMIMAPI() + "/user/Patient/ForGetPwd";
	}

	private void initView() {
		title = (TextView) findViewById(R.id.id_Title);
		title.setText(getResources().getString(R.string.forget_passwourd));
		backButton = (ImageView) findViewById(R.id.id_title_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		mPhoneEdt = (EditText) findViewById(R.id.id_forget_edt_phone);
		mPhoneEdt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String phoneString = mPhoneEdt.getText().toString();
				if (phoneString.length()>=11){
					getVerificationCodeBtn.setTextColor(getResources().getColor(R.color.reg_code_right));
				} else {
					getVerificationCodeBtn.setTextColor(getResources().getColor(R.color.reg_code_wrong));
				}
			}
		});
		mVerificationCodeEdt = (EditText) findViewById(R.id.id_forget_edt_verification_code);
		mPasswordEdt = (EditText) findViewById(R.id.id_forget_edt_password_new);

		getVerificationCodeBtn = (TextView) findViewById(R.id.id_forget_tv_get_code);
		getVerificationCodeBtn.setOnClickListener(this);

		finishBtn = (Button) findViewById(R.id.id_forget_finish_btn);
		finishBtn.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_forget_tv_get_code:
			getVerificationCodeFromWeb();
			break;
		case R.id.id_forget_finish_btn:
			send();
			break;
		case R.id.id_title_back:
			goBack();
			break;
		default:
			break;
		}

	}

	private void send() {
		// Submission is refused while a countdown runs. It is unlocked by obtain or by the
		// countdown ending.
		if (!allowSend) {
			LoginActivity.DisplayToast(this, "请先获取验证码！",false);
			return;
		}
		phoneString = mPhoneEdt.getText().toString();
		mLocalVerificationCode = mVerificationCodeEdt.getText().toString();
		String passwordString = mPasswordEdt.getText().toString();

		if (checkInputData(passwordString)) {
			CommUtils.showProgressDialog(this, false, "请等待..");
			ForgetPassword forgetPassword = new ForgetPassword(this);
			forgetPassword.sendForgetData(forgetUrl, phoneString,
					mLocalVerificationCode, passwordString, this);

		}

	}

	private void getVerificationCodeFromWeb() {
		if (!allowSend) {
			return;
		}
		phoneString = mPhoneEdt.getText().toString();
		// 防止客户无端的请求验证码，先验证手机号码是否正确
		if (!CommUtils.CheckMobile(this, phoneString)) {
			return;
		}
		
		// The countdown starts before the request, so the button stays locked while the request is
		// in flight.
		startTime();

		ObtainVerificationCode obtainVerificationCode = new ObtainVerificationCode(
				getApplicationContext());
		obtainVerificationCode.getCode(gvcUrl, phoneString, this);

	}

	private boolean checkInputData(String passwordString) {

		boolean ok = false;
		// The checks run in order and only the first failure is shown. mCodeMobile is set only by
		// an obtain callback with a non-empty mobile.
		if (TextUtils.isEmpty(phoneString)) {
			// 判断定想有的手机号码是否为空，如果为空提示用户输入
			LoginActivity.DisplayToast(this, "请输入正确的手机号码！",false);
		} else if (TextUtils.isEmpty(mCodeMobile)) {
			LoginActivity.DisplayToast(this, "请先获取验证码！",false);
		} else if (TextUtils.isEmpty(mLocalVerificationCode)) {
			LoginActivity.DisplayToast(this, "请输入验证码！",false);
		} else if (TextUtils.isEmpty(passwordString)) {
			// 判断密码是否输入
			LoginActivity.DisplayToast(this, "请输入密码！",false);
		} else {
			ok = true;
		}
		return ok;
	}
	

	private void goBack() {

		MyFragmentActivityManager myFragmentActivityManager = MyFragmentActivityManager
				.newInstance(this);
		myFragmentActivityManager.popOneActivity(this);
		finish();

	}

	private void toast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void obtain(String mobile, String msg) {
		// Sent even when mobile is empty, so the countdown ends and a new request is allowed
		// whether or not the code was sent.
		mTimeHandler.sendEmptyMessage(RESET_TIME);//恢复可重新请求
		Logcat.i(TAG, "obtain VerificationCode ");
		if (!TextUtils.isEmpty(mobile)) {
			mCodeMobile = mobile;
			toast("验证码已发送");
		}
	}

	@Override
	protected void onDestroy() {
		// A running countdown thread sees this flag at its next one-second check and returns.
		allowSend = true;// 结束倒计时线程
		super.onDestroy();
	}

	@Override
	public void forgetResponse(String msg, int ErrorCode) {
		CommUtils.closeProgressDialog();
		// An empty message counts as failure whatever the error code. Otherwise the server's
		// message is shown, and only code 0 leaves the screen.
		if (TextUtils.isEmpty(msg)) {
			LoginActivity.DisplayToast(this, "找回密码失败，请重试",false);
			Logcat.i(TAG, "obtain VerificationCode");
			return;
		}

		if (ErrorCode == 0) {
			LoginActivity.DisplayToast(this, msg,true);
			goBack();
		} else {
			LoginActivity.DisplayToast(this, msg,false);
		}

	}

}
