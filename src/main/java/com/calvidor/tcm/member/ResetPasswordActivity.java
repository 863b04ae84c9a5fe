/*
 * Lets the signed-in user change their password. It looks up the account for the stored user id,
 * gives each of the three password fields a show/hide toggle, checks the input locally and sends
 * the old and new password to the server through ResetPassword. Every click goes through the one
 * onClick switch on view id. The confirm button runs resetPasswordEvent, then checkPassword, then
 * resetPassword, and the server's answer comes back through resetResponse, which closes the screen
 * on success.
 */
package com.calvidor.tcm.member;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvidor.tcm.member.base.BaseActivity;
import com.calvidor.tcm.member.bean.UserInformation;
import com.calvidor.tcm.member.manager.ConfigDataManager;
import com.calvidor.tcm.member.manager.MyFragmentActivityManager;
import com.calvidor.tcm.member.manager.UrlManager;
import com.calvidor.tcm.member.manager.UserInformationManager;
import com.calvidor.tcm.member.net.ResetPassword;
import com.calvidor.tcm.member.util.MemberTools;
import com.calvidor.tcm.member.view.LineEditText;

public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener, ResetPassword.ResetPasswordListener, View.OnFocusChangeListener{
	/** 原密码 */
	private LineEditText oldPasswordEdt;
	/** 新密码 */
	private LineEditText newPasswordEdt;
	/** 重复输入新密码 */
	private LineEditText repeatNewPasswordEdt;
	/** 标题 */
	private TextView title;
	private ImageView backButton;
	
	/** 确定 */
	private TextView sureButton;
	
	/** 重新设置密码账号*/
	private String mAccount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);
		// initData runs before initView, so mAccount is already resolved before any button exists
		// that could send it.
		initData();
		initView();
		
	}
	/**
	 * Reads the stored user id and looks up its UserInformation; when no record is found, mAccount
	 * stays null and that null is what resetPassword later passes to sendData.
	 */
	private void initData() {
		 String userId = ConfigDataManager.newInstance(this).getUserId();
		 UserInformation userInformationByUserId = UserInformationManager.newInstance(this).getUserInformationByUserId(userId);
		if (userInformationByUserId != null) {
			mAccount = userInformationByUserId.getMemberAccount();
		}
	}

	private void initView() {
		initTitle();
		intiBackBtn();
		initSureButton();
		initEdt();
		initImageBtn();
	}


	/**
	 * All three eye icons use this activity as their click listener; onClick tells them apart only
	 * by view id, so these ids must match the case labels there.
	 */
	private void initImageBtn() {
		imv1 = (ImageView) findViewById(R.id.id_reset_item1_imv);
		imv1.setOnClickListener(this);
		imv2 = (ImageView) findViewById(R.id.id_reset_item2_imv);
		imv2.setOnClickListener(this);
		imv3 = (ImageView) findViewById(R.id.id_reset_item3_imv);
		imv3.setOnClickListener(this);
		
	}
	private void initSureButton() {
		sureButton = ((TextView) findViewById(R.id.id_resetpassword_tv_sure));
		sureButton.setOnClickListener(this);
		
	}
	private void initEdt() {
		oldPasswordEdt = (LineEditText) findViewById(R.id.id_resetpassword_edt_old);
		newPasswordEdt = (LineEditText) findViewById(R.id.id_resetpassword_edt_new1);
		repeatNewPasswordEdt = (LineEditText) findViewById(R.id.id_resetpassword_edt_new2);
	}

	private void intiBackBtn() {
		backButton = (ImageView) findViewById(R.id.id_title_back);
		backButton.setVisibility(View.VISIBLE);
       backButton.setOnClickListener(this);
       
	}

	private void initTitle() {
		title = (TextView) findViewById(R.id.id_Title);
		title.setVisibility(View.VISIBLE);
		title.setText(getResources().getString(R.string.reset_password));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_reset_item1_imv:
			// changePasswordMode gets the flag's value from before the tap, and the flag is
			// flipped afterwards. Example: isHide1 starts true, so the first tap shows the old
			// password as plain text with the display icon and leaves isHide1 false, so the next
			// tap masks it again.
			changePasswordMode(isHide1,oldPasswordEdt,imv1);
			isHide1 = !isHide1;
			break;
		case R.id.id_reset_item2_imv:
			changePasswordMode(isHide2,newPasswordEdt,imv2);
			isHide2 = !isHide2;
			break;
		case R.id.id_reset_item3_imv:
			changePasswordMode(isHide3,repeatNewPasswordEdt,imv3);
			isHide3 = !isHide3;
			break;
		case R.id.id_resetpassword_tv_sure:
			resetPasswordEvent();
			break;
		case R.id.id_title_back:
			goBack();
			break;
		default:
			break;
		}
		
	}
	private void resetPasswordEvent() {
		
		// Reads all three fields as typed; nothing is trimmed, so surrounding spaces are part of
		// the password that gets checked and sent.
		String oldPassword = oldPasswordEdt.getText().toString();
		String newPassword = newPasswordEdt.getText().toString();
		String repeatNewPassword = repeatNewPasswordEdt.getText().toString();
		//检查输入信息
		boolean check = checkPassword(oldPassword,newPassword,repeatNewPassword);
		// The network request is sent only when every local check passed; otherwise checkPassword
		// has already shown a toast explaining why.
		if(check) {
			resetPassword(oldPassword, newPassword);
		}
		
	}

	/**
	 * Checks run in a fixed order, and only the first failure is reported: missing old password,
	 * then a missing new or repeated password, then a mismatch, and last the
	 * MemberTools.verifyPassword rule. Example: old "abc", new "abc123x", repeat "abc123y" passes
	 * the first two checks and stops with the mismatch toast, returning false. The result is true
	 * only when all four checks pass.
	 */
	private boolean checkPassword(String oldPassword, String newPassword,
			String repeatNewPassword) {
		boolean result = false;
		// TextUtils.isEmpty is true for null or a zero-length string; a field holding only spaces
		// counts as filled in.
		if(TextUtils.isEmpty(oldPassword)) {
			LoginActivity.DisplayToast(this, "请先输入原始密码", false);
		}else if(TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(repeatNewPassword)) {
			LoginActivity.DisplayToast(this, "请先输入新密码", false);
		}else {
			if(!newPassword.equals(repeatNewPassword)) {
				LoginActivity.DisplayToast(this, "你输入的密码前后不一致，请重新输入", false);
			}else {
				if(!MemberTools.verifyPassword(newPassword)) {
					LoginActivity.DisplayToast(this, "你输入的密码长度必须大于6位并且包含有字母", false);
				}else {
					result = true;
				}
			}
		}
		return result;
	}
	private void resetPassword(String oldPassword,String newPassword) {
		ResetPassword resetPassword = new ResetPassword(this);
		// The endpoint is the configured API base plus a fixed path. This activity is passed as
		// the listener, so the reply arrives in resetResponse.
		String url = UrlManager.newInstance(getApplicationContext()).getTCMIMAPI()+"/user/Patient/ModfiyPwd";
		resetPassword.sendData(url, mAccount, oldPassword, newPassword,this);
	}

	/**
	 * Removes this activity from the app's activity stack before finishing, so the stack and the
	 * real screen stay in step.
	 */
	private void goBack() {
		MyFragmentActivityManager.newInstance(this).popOneActivity(this);
		finish();
	}
	private ImageView imv1;
	private ImageView imv2;
	private ImageView imv3;
	/**
	 * Each flag starts true, meaning the next tap on that icon reveals its field.
	 */
	private  boolean isHide1 = true ,isHide2 = true,isHide3 = true;
	/**
	 * 切换输入框的密码样式，显示/隐藏
	 */
	private void changePasswordMode(boolean isHide ,LineEditText edt ,ImageView imageView){
		// A true isHide switches the field to plain text; false switches it back to dots.
		if (isHide) {
		      // 显示密码
			edt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		     } else {
		      // 隐藏密码
		    	edt.setTransformationMethod(PasswordTransformationMethod.getInstance());
		     }
			// Puts the cursor after the last character once the field is redrawn with the new
			// transformation.
			edt.setSelection(edt.getText().toString().length());
			
		     // 设置隐藏或显示图片
		     if (isHide) {
		      imageView.setBackgroundResource(R.drawable.ic_password_display);
		     } else {
		      imageView.setBackgroundResource(R.drawable.ic_password_conceal);
		     }
	}
	



	@Override
	public void resetResponse(int errorCode, String errorMsg) {
		// Error code 0 means success: the server's own message is shown and the screen closes. Any
		// other code shows a fixed failure text, and errorMsg is not shown.
		if(errorCode == 0) {
			LoginActivity.DisplayToast(this, errorMsg, true);
			goBack();
		}else {
			LoginActivity.DisplayToast(this, "修改密码失败，请重试", false);
		}
	}


	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		
	}
}
