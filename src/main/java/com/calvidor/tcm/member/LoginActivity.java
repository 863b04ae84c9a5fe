/*
 * Handles member sign-in. On creation it starts push registration and waits for a broadcast that
 * carries a channel id. It also pre-fills the most recently saved account. The login button posts
 * a URL-encoded form to an off-screen WebView, and the loaded page reports back through
 * LoginJsNotify on the "android" JavaScript bridge. A parsed UserInformation then drives an IM
 * login through HuanXinLogin; if that fails, the IM account is registered once and login is
 * retried. Only after IM login succeeds are the user data and, when "remember" is checked, the
 * encrypted password saved, and MainActivity opened. The fields mAccount, mPassword, mChannelId
 * and userInformationSuccess carry state between these asynchronous steps.
 */
package com.calvidor.tcm.member;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.calvidor.tcm.member.adapter.AccountMsgAdapter;
import com.calvidor.tcm.member.base.BaseActivity;
import com.calvidor.tcm.member.bean.AccountInfo;
import com.calvidor.tcm.member.bean.RegisterHuanXinData;
import com.calvidor.tcm.member.bean.UserInformation;
import com.calvidor.tcm.member.hx.HuanXinLogin;
import com.calvidor.tcm.member.hx.LoginListener;
import com.calvidor.tcm.member.log.Logcat;
import com.calvidor.tcm.member.manager.AccountInfoManager;
import com.calvidor.tcm.member.manager.ConfigDataManager;
import com.calvidor.tcm.member.manager.TokenManager;
import com.calvidor.tcm.member.manager.UrlManager;
import com.calvidor.tcm.member.manager.UserInformationManager;
import com.calvidor.tcm.member.mode.ChangeModeActivity;
import com.calvidor.tcm.member.mode.ConfigListActivity;
import com.calvidor.tcm.member.net.RegisterHuanXinAccount;
import com.calvidor.tcm.member.push.PushMessageManager;
import com.calvidor.tcm.member.util.CommUtils;
import com.calvidor.tcm.member.util.DESCoderTools;
import com.calvidor.tcm.member.util.MemberTools;
import com.calvidor.tcm.member.util.MyToast;
import com.calvidor.tcm.member.util.SharedPreferencesUtils;
import com.calvidor.tcm.member.view.CustomProgressDialog;
import com.calvidor.tcm.member.view.DialogBox;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * @Comments 登陆界面: 1.本地读取账号信息; 2.访问Web登陆
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, PopupWindow.OnDismissListener, View.OnFocusChangeListener, RegisterHuanXinAccount.RegisterHuanXinAccountListener,
		LoginListener {
	public static final String TAG = "LoginActivity";
	//访问登陆web网站的后缀
	private static final String LOGIN_POSTFIX = "/Home/Login";
	// 登录表单，以POST提交，账号密码不进URL
	private static final String LOGIN_PARAMS = "account=%s&password=%s&clientinfo=%s";
	//控件
	private ImageView loginLogo;// logo按钮
	private ImageButton showListBtn;// 显示列表按钮
	private ImageButton showPasswordBtn;// 显示密码按钮
	private EditText accountEdt;// 用户账号输入框
	private EditText passwordEdt;// 用户密码输入框
	private TextView registerBtn;// 注册按钮
	private TextView forgetPasswordBtn;// 忘记密码按钮
	private CheckBox rememberCheckBox;// 记住密码的复选按钮
	private Button loginButton;// 登陆按钮
	//保存用户信息
	private String mAccount;//用户最近登陆的账号
	private String mPassword;//用户最近登陆的密码
	/**
	 * Only PushMessageReceiver replaces this, and only on bind_code 0; login() treats both null
	 * and "0" as not yet bound.
	 */
	private String mChannelId = "0";//百度推送的channelId 当为0时，表示当前获取inChannelId失败，需要检查等待百度推送初始化
	/**
	 * Set by LoginSuccess before loginHx runs, because loginSucceed, loginFail and
	 * registerHxResponse all read it later and do not get the user data passed in.
	 */
	private UserInformation userInformationSuccess = null;
	/**
	 * Allows exactly one registration retry. The first loginFail registers and sets it true, a
	 * second loginFail reports LOGIN_FAIL and clears it, and loginSucceed also clears it.
	 */
	private boolean isRegisterLoginHX = false;
	private AccountInfo mAccountInfo;//用户帐户信息
	/**
	 * Comes from the newest saved account in initData, or from a row picked in the account popup;
	 * setLoginInformation reads it to fill both fields.
	 */
	private AccountInfo currentAccountInfo; // 当前登录的用户
	/**
	 * Counts logo taps. Taps one to four raise it to 4; the fifth tap sees 4, which is not below
	 * 4, so it resets to 0 and opens ChangeModeActivity.
	 */
	private int clickNum = 0; //点击Logo图片的次数
	//页面布局类
	private WebView mWebView;
	/**
	 * Starts false to match the hidden-text input; changePasswordMode flips it together with the
	 * transformation and the icon.
	 */
	private boolean isShowPassword = false;
	//百度推送的广播
	private PushMessageReceiver baiduPushMessageReceiver;
	private CustomProgressDialog dialog;
	/**
	 * Lets login() re-run initPush only once; it is never cleared, so a later press logs in even
	 * if the channel id is still "0".
	 */
	private boolean isReset = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// The token is initialised before push and saved-account setup run.
		TokenManager.newInstance(this.getApplicationContext()).initToken();
		// 第一步：初始化推送
		this.initPush();
		// initData must run before initView, because setLoginInformation (called from initView)
		// reads currentAccountInfo. The loading dialog is created last, so showProgressDialog
		// checks it for null.
		this.initData();
		this.initView();
		this.initLoadingDialog();
	}

	/**
	 * 初始化推送
	 */
	private void initPush() {
		//显示初始化推送的提示框
        CommUtils.showProgressDialogSelfTimeNone(this, 10000, false, "正在初始化推送资源，请等待..");
		//注册广播(百度的接口要用广播方式调用)，得到ChannelId
		this.reqisterBaiduPushMessageReceiver();
		//初始化百度推送
		PushMessageManager pushManager = PushMessageManager.newInstance(this.getApplicationContext());
		// The channel id arrives later as an "init_push_action" broadcast, which is why the
		// receiver is registered before this call and not after it.
		pushManager.initWithApiKey();
	}
	

	/**
	 * 初始化数据
	 */
	private void initData() {
		// 获取本地存放的用户信息，如果有就显示用户信息
		List<AccountInfo> accountInfo = getListAccount();
		// A null or empty list leaves currentAccountInfo null, so both input fields start empty.
		if (accountInfo != null && !accountInfo.isEmpty()) {
			currentAccountInfo = accountInfo.get(0);
		}

	}

	/**
	 * 获取所有用户列表
	 * 
	 * @return
	 */
	private List<AccountInfo> getListAccount() {
		ConfigDataManager configManager = ConfigDataManager.newInstance(this);
		String userId = configManager.getUserId();
		//用户id为空,不作处理
		if(TextUtils.isEmpty(userId)){
			// No user id is stored until saveConfig runs after a successful login; callers must
			// handle this null.
			return null;
		}
		
		AccountInfoManager manager = AccountInfoManager.newInstance(getApplicationContext());
		List<AccountInfo> accountInfo ;
		accountInfo = manager.getAllAccountInfo();
		
		// 多账号排序
		Collections.sort(accountInfo, new Comparator<AccountInfo>() {
			@Override
			public int compare(AccountInfo lhs, AccountInfo rhs) {
				// 按照accountInfo.getCreateTime()的值由大到小排序
				return lhs.getCreateTime() > rhs.getCreateTime() ? -1 : 1;
			}
		});
		return accountInfo;
	}

	private void initView() {
		this.initLoginLogo();
		this.initLoginBtn();
		this.initForgetPasswordBtn();
		this.initRegisterBtn();
		this.initEdt();
		this.rememberCheckBox = (CheckBox) this.findViewById(R.id.id_login_CheckBox);
		this.initShowPasswordBtn();
		this.initShowListBtn();
		// Runs last because it writes into accountEdt and passwordEdt, which initEdt assigns
		// above.
		this.setLoginInformation();
	}

	/**
	 * 初始化登陆Logo
	 */
	private void initLoginLogo() {
		this.loginLogo = (ImageView) this.findViewById(R.id.id_login_Logo);
		this.loginLogo.setOnClickListener(this);
	}

	/**
	 * 初始化输入框
	 */
	private void initEdt() {
		this.accountEdt = (EditText) this.findViewById(R.id.id_login_account_edt);
		this.accountEdt.setOnFocusChangeListener(this);
		accountEdt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				//若账号改变,设置密码设置为空
				if(passwordEdt.getText().length()>0){
					// This also fires on programmatic setText of the account, so any code that
					// fills both fields must set the account first and the password second, or the
					// password is wiped.
					passwordEdt.setText("");
				}
			}
		});
		this.passwordEdt = (EditText) this.findViewById(R.id.id_login_password_edt);
		this.passwordEdt.setOnFocusChangeListener(this);
	}

	/**
	 * 显示列表按钮
	 */
	private void initShowListBtn() {
		this.showListBtn = (ImageButton) this.findViewById(R.id.id_login_btn_show_account);
		this.showListBtn.setOnClickListener(this);
	}

	/**
	 * 显示密码按钮
	 */
	private void initShowPasswordBtn() {
		this.showPasswordBtn = (ImageButton) this.findViewById(R.id.id_login_btn_show_password);
		this.showPasswordBtn.setOnClickListener(this);
	}

	/**
	 * 注册按钮
	 */
	private void initRegisterBtn() {
		this.registerBtn = (TextView) this.findViewById(R.id.id_login_register);
		this.registerBtn.setOnClickListener(this);
	}

	/**
	 * 忘记密码按钮
	 */
	private void initForgetPasswordBtn() {
		this.forgetPasswordBtn = (TextView) this.findViewById(R.id.id_login_forget_password);
		this.forgetPasswordBtn.setOnClickListener(this);
	}

	/**
	 * 登陆按钮
	 */
	private void initLoginBtn() {
		this.loginButton = (Button) this.findViewById(R.id.id_login_button);
		this.loginButton.setOnClickListener(this);
	}

	/**
	 * 设置登陆信息
	 */
	private void setLoginInformation() {
		if (this.currentAccountInfo != null) {
			try {
				// 获取保存的用户名
				this.accountEdt.setText(this.currentAccountInfo.getAccount());

				// 获取保存的密码,若存在,解密后输出
				String keyString = this.currentAccountInfo.getKeyString();
				byte[] decrypt = null;
				// The stored password is Base64-decoded, then decrypted with the key string saved
				// in the same record. The account was already set above, because the account
				// watcher clears the password field. Any failure here is printed and leaves the
				// account filled with an empty password.
				decrypt = DESCoderTools.decrypt(Base64.decode(this.currentAccountInfo.getPassword(), Base64.DEFAULT), keyString);

				String rPassword = new String(decrypt);
				this.passwordEdt.setText(rPassword);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_login_btn_show_account:// 显示列表
			// Re-read on every tap so that rows deleted from the popup are not shown again; a null
			// or empty list opens nothing.
			List<AccountInfo> list = getListAccount();// 获取本地用户
			if (list != null && list.size() > 0) {
				//若列表存在,显示登陆的账户
				this.showUserList(list, (LinearLayout) v.getParent());
			}
			break;
		case R.id.id_login_Logo:

			if (clickNum < 4) {
				clickNum++;
				Logcat.i(TAG, "选择测试模式" + ":" + clickNum);
			} else {
				clickNum = 0;
				//进入模式选择界面
				Intent intent = new Intent(this, ChangeModeActivity.class);
				this.startActivity(intent);
			}
			
			break;
		case R.id.id_login_btn_show_password:// 显示密码
			this.changePasswordMode();
			break;
		case R.id.id_login_button:// 登陆
			// When isChangeMode opens the config list, the web login is skipped for that press.
			if(!isChangeMode()){
				this.login();
			}
			break;
		case R.id.id_login_forget_password:// 忘记密码
			this.startActivity(new Intent(this, ForgetPasswordActivity.class));
			break;
		case R.id.id_login_register:// 注册
			this.startActivityForResult(new Intent(this, RegisterActivity.class), 1);
			break;
		default:
			break;
		}

	}
	
	/**
	 * 切换模式
	 * @return
	 */
	private boolean isChangeMode(){
		boolean isChange = false;
		String password = this.passwordEdt.getText().toString();
		String modeString = SharedPreferencesUtils.getString(this,"config","mode");
		// True only when the password field holds one fixed value and a non-empty "mode" entry
		// exists in the "config" preferences.
		if((password==null||password.endsWith(""))&&password.equals("111")&&modeString!=null&&!modeString.equals("")){
			//进入配置列表
			Intent intent = new Intent(this, ConfigListActivity.class);
			this.startActivity(intent);
			isChange = true;
		}
		
		return isChange;
	}

	/**
	 * 登陆状态
	 */
	private void login() {
		this.mAccount = accountEdt.getText().toString();
		this.mPassword = passwordEdt.getText().toString();
		if (TextUtils.isEmpty(this.mAccount)) {
			MyToast.showToast(this, "账号不能为空");
		}else if(TextUtils.isEmpty(this.mPassword)){
			MyToast.showToast(this, "密码不能为空");
		} else {
			//判断mChannelId是否已获取,若未获取,则重新初始化推送
			if(mChannelId==null||mChannelId.equals("0")){
				if(!isReset){
					this.initPush();
					isReset = true;
					DisplayToast(this, "初始化推送资源失败，正在重新初始化，请稍后再试", false);
					return;
				}
			}
			
			String loginUrl = UrlManager.newInstance(this.getApplicationContext()).getTCMMemberUrl();
			Logcat.i(TAG, loginUrl);
			// The request is asynchronous. The progress dialog stays until failed, the handler or
			// the 30000 ms timeout of the dialog ends it.
			this.loginWeb(loginUrl, this.mAccount, this.mPassword,this.mChannelId);
			this.showProgressDialog(false, this.getResources().getString(R.string.loading_login));
		}

	}

	/**
	 * 跳转到主页面
	 * 
	 * @param userInformation
	 */
	private void goIntoMainActivity(UserInformation userInformation) {
		Intent intent = new Intent(this.getApplicationContext(), MainActivity.class);
		Bundle bundle = new Bundle();
		// MainActivity receives the user under key "data", inside a Bundle stored under the extra
		// name "Bundle".
		bundle.putSerializable("data", userInformation);
		//将数据传给主页面
		intent.putExtra("Bundle", bundle);
		this.startActivity(intent);
		//结束登陆页面
		this.finish();
	}

	/**
	 * 验证登陆成功时，保存用户信息到数据库
	 * @param account
	 * @param password
	 * @param userId
	 */
	private void saveAccountInformation(String account, String password,String userId) {
		try {
			this.mAccountInfo = new AccountInfo();
			// A new key string is generated on every save and stored next to the ciphertext;
			// setLoginInformation later needs both to decrypt.
			String keyString = DESCoderTools.getKeyString();
			this.mAccountInfo.setKeyString(keyString);
			byte[] encrypt = null;

			encrypt = DESCoderTools.encrypt(password.getBytes(), keyString);

			this.mAccountInfo.setPassword(encrypt);
			this.mAccountInfo.setAccount(account);
			this.mAccountInfo.setUserId(userId);
			//保存最后一次登录时间
			this.mAccountInfo.setCreateTime(System.currentTimeMillis());
			// The existing row for this userId is deleted before saving, so each user keeps one
			// row. The returned manager is reused for the save, and any exception is only printed.
			AccountInfoManager manager  = this.deleteAccountInformation(userId);
			
			manager.saveAccountInfo(mAccountInfo);
			Logcat.i(TAG, "saveAccountInfo");
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * 根据userId删除数据库用户信息
	 * @param userId
	 * @return
	 */
	private AccountInfoManager deleteAccountInformation(String userId) {
		AccountInfoManager manager = AccountInfoManager.newInstance(this.getApplicationContext());
		try {
			// A SQLException is printed and ignored, and the manager is still returned so the
			// caller can continue.
			manager.deleteAccountInfo(userId);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return manager;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			//退出提示
			showCloseDialog();
			// Returning true consumes the back key, so the activity only closes through the quit
			// dialog.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	/**
	 * 切换密码模式(明/暗)
	 */
	private void changePasswordMode() {
		if (!this.isShowPassword) {
			//设置 Transformation用于显示转换后的文本
			this.passwordEdt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());// 显示文本
			this.showPasswordBtn.setBackgroundResource(R.drawable.ic_password_display);
			this.isShowPassword = true;
		} else {
			this.passwordEdt.setTransformationMethod(PasswordTransformationMethod.getInstance());// 隐藏文本
			this.showPasswordBtn.setBackgroundResource(R.drawable.ic_password_conceal);
			this.isShowPassword = false;
		}
		// Puts the cursor at the end of the text after the toggle.
		this.passwordEdt.setSelection(this.passwordEdt.getText().toString().length());
	}

	/**
	 * 显示账号列表
	 * @param list	账号列表
	 * @param v	显示的位置
	 */
	private void showUserList(List<AccountInfo> list, View v) {
		//设置控件
		View contentView = this.getLayoutInflater().inflate(R.layout.user_list, null);
		ListView lv = (ListView) contentView.findViewById(R.id.id_user_list);
		// The popup is as wide as the anchor row, is focusable, and its height follows its
		// content.
		final PopupWindow mPop = new PopupWindow(contentView, v.getWidth(), LayoutParams.WRAP_CONTENT, true);
		mPop.setOnDismissListener(this);
		mPop.setBackgroundDrawable(this.getResources().getDrawable(R.color.bg_pop));
		AccountMsgAdapter adapter = new AccountMsgAdapter(this.getApplicationContext(), list, new AccountMsgAdapter.OnAccountListItemClickListener() {

			@Override
			public void onAccountListItemDeleteListener(View cick, AccountInfo item) {
				AccountInfoManager accountInfoManager = AccountInfoManager.newInstance(getApplicationContext());
				//删除该用户信息
				accountInfoManager.deleteAccountInfo(item);
				mPop.dismiss();
				//若该用户为当前登陆的用户,设置当前登陆的用户为空
				if (item.getAccount().equals(accountEdt.getText().toString())) {
					accountEdt.setText("");
					passwordEdt.setText("");
				}
			}

			@Override
			public void onAccountListItemClickListener(View cick, AccountInfo item) {
				// Picking a row makes it current and refills the account and decrypted password
				// through setLoginInformation.
				currentAccountInfo = item;
				setLoginInformation();
				mPop.dismiss();
			}
		});
		//显示列表
		lv.setAdapter(adapter);
		mPop.showAsDropDown(v);
	}

	@Override
	public void onDismiss() {

	}

	/**
	 * 休眠时间
	 * 
	 * @param time
	 */
	@SuppressWarnings("unused")
	private void threadSleep(long time) {
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 登陆号码成功后的处理
	 * 
	 * @param userInformation
	 */
	public void LoginSuccess(UserInformation userInformation) {
		// A null user or an empty user id both count as failure; the dialog is closed and an error
		// toast is shown.
		if (userInformation == null) {
			this.closeProgressDialog();
			Logcat.i(TAG, "LoginSuccess:userInformation==null");
			DisplayToast(this, "登录失败", false);
		} else if(TextUtils.isEmpty(userInformation.getUserId())){
			this.closeProgressDialog();
			Logcat.i(TAG, "LoginSuccess:userInformation==null");
			DisplayToast(this, "登录失败", false);
		}else {
			this.userInformationSuccess = userInformation;
			this.loginHx(userInformationSuccess, userInformation.getImId());
		}
	}

	private void loginHx(UserInformation userInformationSuccess, String imId) {
		// A non-empty imId logs into IM directly; an empty one registers the IM account first, and
		// registerHxResponse then logs in.
		if (!TextUtils.isEmpty(imId)) {
			HuanXinLogin huanXinLogin = HuanXinLogin.newInstance(this);
			huanXinLogin.initHx(imId, this);
		} else {
			Logcat.i(TAG, "H5登陆Success:" + userInformationSuccess.toString());
			this.registerHxAccount(userInformationSuccess);
		}
	}

	@Override
	public void loginSucceed(boolean loginResult) {
		Logcat.i(TAG, "loginSucceed hx");
		//保存配置数据
		this.saveConfig(userInformationSuccess);
		mHandler.sendEmptyMessage(LOGIN_SUCCESS);
		this.isRegisterLoginHX = false;
		//成功登陆进入主页面
		this.goIntoMainActivity(userInformationSuccess);
	}

	@Override
	public void loginFail(String msg) {
		Logcat.i(TAG, "loginFail hx:" + msg);
		// The first IM failure tries registration; a failure after that registration reports
		// LOGIN_FAIL.
		if (!this.isRegisterLoginHX) {
			// 环信登陆失败,需要注册环信
			this.registerHxAccount(userInformationSuccess);
			this.isRegisterLoginHX = true;
		} else {
			mHandler.sendEmptyMessage(LOGIN_FAIL);
			this.isRegisterLoginHX = false;
		}
	}

	/**
	 * 处理登陆Hx返回的消息
	 */
	private final int LOGIN_SUCCESS = 1;
	private final int LOGIN_FAIL = 2;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LOGIN_SUCCESS:
				// 登录成功
				closeProgressDialog();
				DisplayToast(LoginActivity.this, "登录成功", true);
				break;
			case LOGIN_FAIL:
				closeProgressDialog();
				DisplayToast(LoginActivity.this, "登录异常，请重试", false);
				break;
			}

		};
	};

	@Override
	public void registerHxResponse(boolean isSuccess) {
		if (isSuccess) {
			Logcat.i(TAG, "register hx success:");
			UserInformationManager manager = UserInformationManager.newInstance(getApplicationContext());
			// The IM id is built from the user id, so user id "1024" becomes "pat_1024". It is
			// saved before the IM login that uses it.
			userInformationSuccess.setImId("pat_" + userInformationSuccess.getUserId());
			manager.saveUserInformation(userInformationSuccess);
			// 注册成功,登录IM
			HuanXinLogin huanXinLogin = HuanXinLogin.newInstance(this);
			huanXinLogin.initHx(this.userInformationSuccess.getImId(), this);
		} else {
			Logcat.i(TAG, "loginFail hx fail");
			// A failed registration ends the attempt; loginFail is not invoked, so
			// isRegisterLoginHX keeps the value loginFail set.
			mHandler.sendEmptyMessage(LOGIN_FAIL);
		}
	}

	/**
	 * 注册环信
	 * 
	 * @param userInformationSuccess
	 */
	private void registerHxAccount(UserInformation userInformationSuccess) {
		RegisterHuanXinData registerHuanXinData = initRegisterHuanXinData(userInformationSuccess);
		RegisterHuanXinAccount registerHuanXinAccount = new RegisterHuanXinAccount(getApplicationContext());
		// The result comes back asynchronously through registerHxResponse on this activity.
		registerHuanXinAccount.register(registerHuanXinData, this);
	}

	private RegisterHuanXinData initRegisterHuanXinData(UserInformation info) {
		String memberUrl = UrlManager.newInstance(getApplicationContext()).getTCMIMAPI();
		// The endpoint is the IM API base from UrlManager with the register path appended.
		String url = memberUrl + "/im/TcmUser/Register";

		RegisterHuanXinData registerHuanXinData = new RegisterHuanXinData();
		registerHuanXinData.setUserId(info.getUserId());
		registerHuanXinData.setNickName(info.getNickName());
		// 患者
		registerHuanXinData.setUserType("0");
		registerHuanXinData.setUserName(info.getMemberAccount());
		registerHuanXinData.setRegisterUrl(url);
		return registerHuanXinData;
	}
	
	/**
	 * 验证登陆成功后保存用户信息
	 */
	private void saveConfig(UserInformation userInformation) {
		//若添加用户，保存用户信息
		UserInformationManager.newInstance(this.getApplicationContext()).saveUserInformation(userInformation);
		//保存用户id
		String userId = userInformation.getUserId();
		// Saving the user id is what later lets getListAccount return saved accounts instead of
		// null.
		ConfigDataManager.newInstance(this.getApplicationContext()).saveUserId(userId);
		// 判断是否保存用户信息
		if (this.rememberCheckBox.isChecked()) {
			this.saveAccountInformation(this.mAccount, this.mPassword,userId);
		} else {
			// With "remember" unchecked, any earlier saved password row for this user is removed.
			this.deleteAccountInformation(userId);
		}
	}
	/**
	 * 登陆失败后处理
	 * @param error 错误信息
	 */
	public void failed(String error){
		this.closeProgressDialog();
		// A null or empty server message falls back to a fixed text, so the toast is never blank.
		if(TextUtils.isEmpty(error)){
			DisplayToast(this, "登陆失败(err:null)", false);
		}else{
	    	DisplayToast(this, error, false);
		}
	}
	
    /**
     * 初始化加载框
     */
    private void initLoadingDialog(){
        // Created once per activity; if a shown dialog reaches 30000 ms, the listener shows the
        // URL timeout toast.
        dialog = CustomProgressDialog.createProgressDialog(this, R.style.loading_dialog, 30000, new CustomProgressDialog.OnTimeOutListener() {
            
            @Override
            public void onTimeOut(CustomProgressDialog dialog) {
            	DisplayToast(LoginActivity.this, LoginActivity.this.getResources().getString(R.string.loadurltimeout),
                        false);
            }
        });
    }

    /**
     * 显示加载框
     */
    private void showProgressDialog(boolean isCanCel, String msg) {
        // Skipped while finishing, so the dialog is not shown on an activity that is closing.
        if (!isFinishing()) {
            if (dialog != null)
                dialog.show(isCanCel, msg);
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver may still be registered if push never bound. The WebView is destroyed
        // because initWebView may have created one.
        this.unregisterBaiduPushMessageReceiver();
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }
    
    /**
     * 关闭加载框
     */
    private void closeProgressDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
    
	/**
	 * 页面跳转传参时会调用此方法
	 */
	@Override
	public void onActivityReenter(int resultCode, Intent data) {
		super.onActivityReenter(resultCode, data);
		// Fills both fields only for result code 1; the account is set first because the account
		// watcher clears the password.
		if (resultCode == 1) {
			String account = data.getStringExtra("account");
			this.accountEdt.setText(account);
			String password = data.getStringExtra("password");
			this.passwordEdt.setText(password);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 1 matches the RegisterActivity start in onClick. Only non-empty extras
		// overwrite the fields, and the account goes first so that its watcher does not wipe a
		// password set afterwards.
		if (requestCode == 1 && data != null) {
			String account = data.getStringExtra("account");
			if (!TextUtils.isEmpty(account)) {
				this.accountEdt.setText(account);
			}

			String password = data.getStringExtra("password");
			if (!TextUtils.isEmpty(password)) {
				this.passwordEdt.setText(password);
			}

		}
	}

	/**
	 * falg true uses the success layout and false the error layout. The text goes into the custom
	 * view, which replaces the default one. The duration ends up short even though the toast is
	 * created as long.
	 */
	public static void DisplayToast(Context context, String info, boolean falg) {
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		View myView = null;
		if (falg) {
			myView = layoutInflater.inflate(R.layout.page_toast, null);
			TextView myToast = (TextView) myView.findViewById(R.id.myToast);
			myToast.setText(info);
		} else {
			myView = layoutInflater.inflate(R.layout.page_toast_error, null);
			TextView myToast = (TextView) myView.findViewById(R.id.myToast_error);
			myToast.setText(info);
		}

		Toast myToastView = Toast.makeText(context, info, Toast.LENGTH_LONG);
		myToastView.setDuration(Toast.LENGTH_SHORT);// 显示的长短
		myToastView.setGravity(Gravity.CENTER, 0, 0);
		myToastView.setView(myView);
		myToastView.show();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// The focused field's parent must be a LinearLayout, since it is cast; its background
		// marks which input row is active.
		LinearLayout parent = (LinearLayout) v.getParent();
		
		if(hasFocus){
			parent.setBackgroundResource(R.drawable.shape_login_edt_selected);
		}else{
			parent.setBackgroundResource(R.drawable.shape_login_edt_default);
		}
	}
	

    /**
     * 初始化广播
     */
    private void reqisterBaiduPushMessageReceiver(){
        //获取百度推送的ChannelId
        unregisterBaiduPushMessageReceiver();
        baiduPushMessageReceiver = new PushMessageReceiver();
        IntentFilter intentFilter = new IntentFilter("init_push_action");
        this.registerReceiver(baiduPushMessageReceiver, intentFilter);
    }
    
    /**
     * 取消广播
     */
    private void unregisterBaiduPushMessageReceiver(){
        if(baiduPushMessageReceiver!=null){
            this.unregisterReceiver(baiduPushMessageReceiver);
            baiduPushMessageReceiver=null;
        }
    }
    
    /**
     * 得到百度的channelId
     */
    public class PushMessageReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
           //绑定结果
            int bindCode = intent.getIntExtra("bind_code", -1);
            Log.e("ivan", "Push:"+bindCode);
            if(bindCode==0){
                mChannelId = intent.getStringExtra("channelId");
                Logcat.i(TAG,"BaiduPushMessageReceiver 百度推送绑定成功 mChannelId:"+mChannelId);
                //关闭广播
                unregisterBaiduPushMessageReceiver();
                //关闭初始化推送的提示框
                CommUtils.closeProgressDialog();
            }else{
                Logcat.i(TAG,"BaiduPushMessageReceiver 百度推送绑定失败 mChannelId:"+mChannelId);
            }
             
        }
    }
    

	/**
	 * WebView加载URL，登陆
	 * 
	 * @param urlString
	 * @param account
	 * @param password
	 * @param channelId 
	 */
	public void loginWeb(String urlString, String account, String password, String channelId) {
		String form = null;
		String params;
		try {
			// A fresh WebView is built for every attempt, and any previous one is destroyed.
			initWebView(this);
			params = MemberTools.getURLEncoderParams(this, channelId);
			// Account and password are URL-encoded before formatting, so account "a&b" becomes
			// "a%26b" and cannot split into an extra form field.
			form = String.format(LOGIN_PARAMS, encodeParam(account), encodeParam(password), params);
			//提交登录表单，加载移动端Html页面
			mWebView.postUrl(urlString + LOGIN_POSTFIX, form.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// On an encoding error no request is sent, but login() still shows the progress
			// dialog, which then ends by its timeout.
			e.printStackTrace();
		}

	}

	/**
	 * 表单参数编码,避免账号或密码中的特殊字符破坏表单串
	 */
	private static String encodeParam(String value) throws UnsupportedEncodingException {
		// URLEncoder turns "a b&c" into "a+b%26c". A null value stays null, and String.format
		// would then write the text "null".
		return value == null ? null : URLEncoder.encode(value, "UTF-8");
	}

	/**
	 * 初始化WebView
	 * 
	 * @param activity
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void initWebView(FragmentActivity activity) {
		if (mWebView != null) {
			mWebView.destroy();
		}
		mWebView = new WebView(activity);
		// The WebView is only used to post the form and run the page script; it is created
		// invisible.
		mWebView.setVisibility(View.INVISIBLE);
		//获取Web视图当前的设置，更改任何设置
		WebSettings settings = mWebView.getSettings();
		// Setting a WebViewClient keeps the page's navigation inside this WebView instead of
		// handing it to a browser.
		mWebView.setWebViewClient(new MyWebViewClient());
		settings.setJavaScriptEnabled(true);
		//向页面注入JavaScript对象;这个类中供页面调用的方法需加注释@JavascriptInterface
		mWebView.addJavascriptInterface(activity, "android");
	}

	/**
	 * js函数 loginjsnotify
	 * @param result
	 */
	@JavascriptInterface
	public void LoginJsNotify(String result) {
		Log.e("ivan", "login success:"+result);
		// The expected reply is JSON with a ReturnMsg object holding ErrorCode and ErrorMsg, and a
		// ReturaData string. For example, ErrorCode 1 with ErrorMsg "x" leads to failed("x").
		if (result == null) {
			this.failed("登陆失败，请检查网络");
		} else {
			JSONObject dataObject = JSONObject.parseObject(result);
			JSONObject objectReturnMsg = dataObject.getJSONObject("ReturnMsg");
			String errorMsg = objectReturnMsg.getString("ErrorMsg");
			int errorCode = objectReturnMsg.getIntValue("ErrorCode");
			// Success needs both ErrorCode 0 and a non-empty ReturaData, which is parsed into
			// UserInformation and passed to LoginSuccess.
			if (errorCode == 0) {
				// 登陆成功
				String returaDataString = dataObject.getString("ReturaData");
				if (TextUtils.isEmpty(returaDataString)) {
					// 登陆失败
					this.failed(errorMsg);
				} else {
					// 得到用户信息
					UserInformation userInformation = JSONObject.parseObject(returaDataString, UserInformation.class);
					this.LoginSuccess(userInformation);
				}

			} else {
				// 登陆失败
				this.failed(errorMsg);
			}

		}
	}

	/**
	 * 设置验证错误信息处理
	 */
	public class MyWebViewClient extends WebViewClient {
		/**
		 * Every override only delegates to WebViewClient; load errors raise no callback here, so a
		 * failed page ends only by the dialog timeout.
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
			super.onReceivedLoginRequest(view, realm, account, args);
		}
	}

    /**
     * 显示退出提示框
     */
    private void showCloseDialog() {
        final DialogBox closeDialog = new DialogBox(LoginActivity.this, DialogBox.TYPE_DEFAILT);
        closeDialog.setTitle(getResources().getString(R.string.prompt));
        closeDialog.setMessage(getString(R.string.quit_tips));
        closeDialog.getClickedState(new DialogBox.OnStateListener() {
            @Override
            public void OnClick(String Which) {
                // Only the "PositiveButton" choice quits the app through MemberTools; any other
                // choice just closes the dialog.
                if (Which.equals("PositiveButton")) {

                    MemberTools.quitApp(getApplicationContext());
                } else {
                    closeDialog.Close();
                }
            }
        });

        // The neutral button is hidden, so the dialog shows two choices.
        closeDialog.setBtnVisible(DialogBox.INDEX_NEUTRAL, View.GONE);
        closeDialog.show();
    }
}
