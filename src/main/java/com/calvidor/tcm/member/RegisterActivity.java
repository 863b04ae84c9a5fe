/*
 * Runs phone-number registration: the user requests an SMS code, enters it with a password, and
 * submits everything to the server. Requesting a code starts a 60-second countdown thread. It
 * posts the seconds left through mTimeHandler to the verification button and holds allowSend false
 * until the countdown ends or the server's obtain callback resets it. obtain also records the
 * number the code went to (mCodeMobile), and submitting is refused until that is set and allowSend
 * is true again. The registerResponse callback closes the progress dialog and, on success, returns
 * the account and password to the caller as the activity result.
 */
package com.calvidor.tcm.member;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvidor.tcm.member.base.BaseActivity;
import com.calvidor.tcm.member.log.Logcat;
import com.calvidor.tcm.member.manager.MyFragmentActivityManager;
import com.calvidor.tcm.member.manager.UrlManager;
import com.calvidor.tcm.member.net.ObtainVerificationCode;
import com.calvidor.tcm.member.net.RegisterTCM;
import com.calvidor.tcm.member.net.RegisterTCMListener;
import com.calvidor.tcm.member.util.CommUtils;
import com.calvidor.tcm.member.util.MemberTools;
import com.calvidor.tcm.member.view.LineEditText;

public class RegisterActivity extends BaseActivity implements View.OnClickListener, RegisterTCMListener,
        ObtainVerificationCode.ObtainListener {

    private static final String TAG = "RegisterActivity";

    private TextView title;
    private ImageView backButton;
    private Button registerButton;
    private TextView verificationButton;
    private LineEditText phoneNumEdt;
    private EditText localVerificationCodeEdt;
    private EditText mPasswordEdt;
    private ImageView passwordBtn;
    private TextView agreementBtn;
    private CheckBox mCheckBox;
    private Handler mHandler = new Handler();

    // 验证码已发往的手机号；验证码只经短信到用户手里，由服务器核对
    private String mCodeMobile;

    /**
     * Shared gate: startTime clears it and resetTime sets it on the UI thread. While false, code
     * requests are ignored and checkVerificationCode refuses to register.
     */
    private boolean allowSend = true;// 若true,发送，false不发送
    private final int REFRESH_TIME = 1;// 刷新倒计时
    private final int RESET_TIME = 2;// 重置计时
    private volatile int timeRound;// 第几轮倒计时，旧一轮的线程见到新一轮即退出

    private static final String REGISTER_POSTFIX = "/user/Patient/Register";
    private static final String SEND_POSTFIX = "/user/Sms/Send";
    private static final String AGREEMENT_POSTFIX = "/home/agreement";

    private boolean isShowPasswprd;

    /**
     * Each call takes a new round number, so an older countdown thread still sleeping sees round
     * != timeRound and returns. Only the newest round can count down or reset the button.
     */
    private void startTime() {
        allowSend = false;
        final int round = ++timeRound;
        new Thread() {
            @Override
            public void run() {
                // Sends 60 ticks one second apart (60, 59, ..., 1) as REFRESH_TIME messages with
                // the seconds left in arg1, so the button reads "60s发送中.." down to "1s发送中..".
                for (int i = 60; i > 0; i--) {
                    // Leaves without calling resetTime when the obtain callback has already reset
                    // the button (allowSend true) or a newer round has started; either way the
                    // button state belongs to someone else.
                    if (allowSend || round != timeRound) {
                        return;
                    }
                    Message msg = new Message();
                    msg.what = REFRESH_TIME;
                    msg.arg1 = i;
                    mTimeHandler.sendMessage(msg);
                    try {
                        sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
                // Reached only after all 60 ticks, which re-enables sending even if the server
                // never answered.
                resetTime();
            }
        }.start();
    }

    /**
     * Runs on the UI thread because it is also called from the countdown thread. It restores the
     * label, recolours it by phone length the same way the text watcher does, and reopens the
     * allowSend gate last.
     */
    private void resetTime() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                String phoneNum = phoneNumEdt.getText().toString();
                verificationButton.setText("获取验证码");
                if (phoneNum.length() >= 11) {
                    verificationButton.setTextColor(getResources().getColor(R.color.reg_code_right));
                } else {
                    verificationButton.setTextColor(getResources().getColor(R.color.reg_code_wrong));
                }
                allowSend = true;
            }

        });
    }

    private void refreshTime(final int i) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                verificationButton.setTextColor(getResources().getColor(R.color.reg_code_wrong));
                verificationButton.setText(i + "s" + "发送中..");
            }
        });
    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there.
     * REFRESH_TIME comes from the countdown thread and RESET_TIME from obtain.
     */
    private Handler mTimeHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REFRESH_TIME:
                    refreshTime(msg.arg1);
                    break;
                case RESET_TIME:
                    resetTime();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initView();
    }

    private void initView() {
        initTitle();
        initBackButton();
        initRegisterButton();
        VerificationButton();
        initEdt();
        initPasswordImageBtn();
        initAgreementBtn();
        initCheckBox();
        initLinearLayout();
    }

    private void initLinearLayout() {
    }

    private void initCheckBox() {
        mCheckBox = (CheckBox) findViewById(R.id.id_rigester_checkBox);
        // Agreement starts accepted; if the user unchecks it, registerVerificationEvent shows a
        // toast instead of requesting a code.
        mCheckBox.setChecked(true);
    }

    private void initAgreementBtn() {
        agreementBtn = (TextView) findViewById(R.id.id_register_tv_agreement);
        agreementBtn.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        agreementBtn.setOnClickListener(this);
    }

    private void initPasswordImageBtn() {
        passwordBtn = (ImageView) findViewById(R.id.id_register_password_imgv);
        passwordBtn.setOnClickListener(this);
    }

    private void initEdt() {
        phoneNumEdt = (LineEditText) findViewById(R.id.id_register_phone);
        phoneNumEdt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String phoneNum = phoneNumEdt.getText().toString();
                if (phoneNum.length() >= 11) {
                    verificationButton.setTextColor(getResources().getColor(R.color.reg_code_right));
                } else {
                    verificationButton.setTextColor(getResources().getColor(R.color.reg_code_wrong));
                }
            }
        });
        initLocalVerificationCodeEdt();
        initPasswordEdt();
    }

    private void initLocalVerificationCodeEdt() {
        localVerificationCodeEdt = (EditText) findViewById(R.id.id_rigester_verification_edt);
    }

    private void initPasswordEdt() {
        mPasswordEdt = (EditText) findViewById(R.id.id_rigester_password_edt);
    }

    private void VerificationButton() {
        verificationButton = (TextView) findViewById(R.id.id_register_verification_code);
        verificationButton.setOnClickListener(this);
    }

    private void initRegisterButton() {
        registerButton = (Button) findViewById(R.id.id_register_btn);
        registerButton.setOnClickListener(this);
    }

    private void initBackButton() {
        backButton = (ImageView) findViewById(R.id.id_title_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
    }

    private void initTitle() throws Resources.NotFoundException {
        title = (TextView) (findViewById(R.id.id_Title));
        title.setText(getResources().getString(R.string.register));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 获取验证码
            case R.id.id_register_verification_code:
                registerVerificationEvent();
                break;
            case R.id.id_register_password_imgv:
                changePasswordMode(mPasswordEdt, passwordBtn);
                break;
            // 查看服务协议的按钮
            case R.id.id_register_tv_agreement:
                UrlManager urlManager = UrlManager.newInstance(this);
                String url = urlManager.getTCMMemberUrl() + AGREEMENT_POSTFIX;
                MemberTools.goToWebViewActivity(this, url);

                break;
            // 确定注册
            case R.id.id_register_btn:
                // checkVerificationCode must pass first, so a submit during the countdown, or
                // before any code was sent, shows "请先获取验证码" and sends nothing.
                if (checkVerificationCode()) {
                    registerAccount();
                }
                break;
            // 后退
            case R.id.id_title_back:
                quitEvent();
                break;
        }
    }

    private void quitEvent() {
        MyFragmentActivityManager manager = MyFragmentActivityManager.newInstance(this);
        manager.popOneActivity(this);
        finish();
    }

    private void registerVerificationEvent() {
        // Taps during a countdown are dropped silently. CommUtils.CheckMobile rules on the number
        // before the agreement box is checked.
        if (allowSend) {
            String mobile = phoneNumEdt.getText().toString();
            if (CommUtils.CheckMobile(this, mobile)) {
                Logcat.i(TAG, " 获取验证码");
                if (!mCheckBox.isChecked()) {
                    LoginActivity.DisplayToast(this, "请先同意服务协议", false);
                } else {
                    getVerificationCode();
                }
            }
        }
    }

    /**
     * Each getter returns null for a missing value, and the phone and code getters show their own
     * toast. checkValues then needs all three non-null, and the progress dialog is opened only
     * when the request will really be sent.
     */
    private void registerAccount() {
        String account = getPhoneNum();
        String verificationCode = getLocalVerificationCode();
        String password = getPassword();
        if (checkValues(account, verificationCode, password) == true) {
            CommUtils.showProgressDialog(this, false, "请等待..");
            register(account, verificationCode, password);
        }
    }

    private void register(String account, String verificationCode, String password) {
        String url = UrlManager.newInstance(getApplicationContext()).getTCMIMAPI() + REGISTER_POSTFIX;
        RegisterTCM registerTCM = new RegisterTCM(getApplicationContext());
        registerTCM.register(url, account, password, verificationCode, this);
        Logcat.i(TAG, " registerAccount() ");
    }

    /**
     * Returns true only if all three are non-null and MemberTools.verifyPassword accepts the
     * password. An empty password returns false with no toast, while a rejected one shows the
     * length-and-letter hint.
     */
    private boolean checkValues(String account, String verificationCode, String password) {
        boolean isValueNormal = false;
        if (account != null) {
            if (verificationCode != null) {
                if (password != null) {
                    if (!MemberTools.verifyPassword(password)) {
                        LoginActivity.DisplayToast(this, "你输入的密码长度必须大于6位并且包含有字母", false);
                    } else {
                        isValueNormal = true;
                    }
                }
            }
        }
        return isValueNormal;
    }

    /**
     * Passes only when a code has been sent to a recorded number and the gate is open again, that
     * is after obtain's reset or after the countdown ran out.
     */
    private boolean checkVerificationCode() {
        boolean isNormal;
        if (TextUtils.isEmpty(mCodeMobile) || !allowSend) {
            isNormal = false;
            LoginActivity.DisplayToast(this, "请先获取验证码", false);
        } else {
            isNormal = true;
        }
        return isNormal;
    }

    /**
     * The countdown starts before the request is made, so allowSend is already false and a quick
     * second tap cannot send a duplicate request.
     */
    private void getVerificationCode() {
        String phoneString = getPhoneNum();
        if (phoneString != null) {
            startTime();
            ObtainVerificationCode randomCode = new ObtainVerificationCode(getApplicationContext());
            String url = UrlManager.newInstance(getApplicationContext()).getTCMIMAPI() + SEND_POSTFIX;
            Log.e("tracer", "getVerificationCode url:" + url);
            randomCode.getCode(url, phoneString, this);
        }
    }

    private void toastMsg(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    private String getPhoneNum() {
        String account = phoneNumEdt.getText().toString();
        if (TextUtils.isEmpty(account)) {
            account = null;
            LoginActivity.DisplayToast(RegisterActivity.this, "手机号码不能为空", false);
        }
        return account;
    }

    private String getPassword() {
        String password = mPasswordEdt.getText().toString();
        if (TextUtils.isEmpty(password)) {
            password = null;
        }
        return password;
    }

    private String getLocalVerificationCode() {
        String verificationCode = localVerificationCodeEdt.getText().toString();
        // Yields null, with the "wrong code" toast, when the field is empty or no code has been
        // requested yet. The code itself is checked only by the server.
        if (verificationCode == null | mCodeMobile == null | TextUtils.isEmpty(verificationCode)) {
            verificationCode = null;
            LoginActivity.DisplayToast(this, "你输入的验证码不正确，请重新输入！", false);
        }
        return verificationCode;
    }

    @Override
    public void registerResponse(boolean isSuccess, String registerMsg) {
        // Closes the dialog opened in registerAccount on both outcomes, so every path through
        // register must end in this callback to clear it.
        CommUtils.closeProgressDialog();
        if (isSuccess) {
            LoginActivity.DisplayToast(this, "注册成功", true);
            Intent intent = new Intent();
            // The caller receives the account and password typed in the fields, read again at
            // response time, as RESULT_OK extras "account" and "password".
            intent.putExtra("account", phoneNumEdt.getText().toString());
            intent.putExtra("password", mPasswordEdt.getText().toString());

            setResult(Activity.RESULT_OK, intent);
            this.finish();
            MyFragmentActivityManager.newInstance(getApplicationContext()).popOneActivity(this);
        } else {
            if (registerMsg == null) {
                // A null server message falls back to a generic failure text, so the toast is
                // never empty.
                registerMsg = "注册失败，请重试";
            }
            LoginActivity.DisplayToast(this, registerMsg, false);
        }

    }

    @Override
    public void obtain(String mobile, String msg) {
        mTimeHandler.sendEmptyMessage(RESET_TIME);
        mCodeMobile = mobile;
    }

    /**
     * Toggles between plain and masked text with isShowPasswprd and swaps the eye icon to match.
     * Changing the transformation method resets the cursor, so it is moved back to the end.
     */
    private void changePasswordMode(EditText password, ImageView imageView) {
        if (!isShowPasswprd) {
            password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            imageView.setBackgroundResource(R.drawable.ic_password_display);
            isShowPasswprd = true;
        } else {
            password.setTransformationMethod(PasswordTransformationMethod.getInstance());
            imageView.setBackgroundResource(R.drawable.ic_password_conceal);
            isShowPasswprd = false;
        }
        // 光标移到末尾
        password.setSelection(password.getText().toString().length());
    }

}
