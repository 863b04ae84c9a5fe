/*
 * Screen that sends a suggestion or complaint to the server. onCreate first resolves the member
 * account and the feedback URL, then wires the views. The send button reads the text and type,
 * validates them and hands them to Feedback. Its feedbackResponse callback clears the in-flight
 * flag and closes the screen on success. The time and isRespond fields are shared between
 * sendSuggestEvent and the response callback, so only one request is pending at a time.
 */
package com.calvidor.tcm.member;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.calvidor.tcm.member.base.BaseActivity;
import com.calvidor.tcm.member.bean.UserInformation;
import com.calvidor.tcm.member.manager.ConfigDataManager;
import com.calvidor.tcm.member.manager.MyFragmentActivityManager;
import com.calvidor.tcm.member.manager.UrlManager;
import com.calvidor.tcm.member.manager.UserInformationManager;
import com.calvidor.tcm.member.net.Feedback;
import com.calvidor.tcm.member.util.MyToast;

/**
 * 发送用户建议或者投诉给服务器
 * 
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener,
		Feedback.FeedbackListener {
	/**
	 * Appended to the TCMIMAPI base URL in initData to form fbUrl.
	 */
	private static final String FEEDBACK_POSTFIX = "/user/Patient/Feedback";
	private String fbUrl;
	private String mAccount;
	private TextView title;
	private ImageView backButton;
	private Button sendButton;
	private RadioButton suggestButton;
	private RadioButton complaintButton;
	private EditText suggestMessageEdt;
	//typeCode标志反馈的类型   0为建议  1为投诉
	private int typeCode;
	// 标志位，标志上一个请求是否已经响应
	private boolean isRespond = true;
	private long time = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		initData();
		initView();
	}

	private void initData() {
		// 获取用户账号
		String userId = ConfigDataManager.newInstance(this).getUserId();
		UserInformation userInfo = UserInformationManager.newInstance(this)
				.getUserInformationByUserId(userId);
		// If no stored record matches the user id, mAccount stays null and is passed on as null
		// with the feedback.
		if (userInfo != null) {
			mAccount = userInfo.getMemberAccount();
		}
		fbUrl = UrlManager.newInstance(getApplicationContext()).getTCMIMAPI()
				+ FEEDBACK_POSTFIX;
	}

	private void initView() {
		initTitle();
		intiButton();
		intiSuggestMessageEdt();
	}

	private void intiButton() {

		intiBackButton();
		initSuggestButton();
		initComplaintButton();
		initSendButton();

	}

	private void intiSuggestMessageEdt() {
		suggestMessageEdt = (EditText) findViewById(R.id.et_suggestMessage);
	}

	private void initSendButton() {
		sendButton = (Button) findViewById(R.id.btn_sendSuggest);
		sendButton.setOnClickListener(this);
	}

	private void initComplaintButton() {
		complaintButton = (RadioButton) findViewById(R.id.rb_complaint);
		complaintButton.setOnClickListener(this);
	}

	private void initSuggestButton() {
		suggestButton = (RadioButton) findViewById(R.id.rb_suggest);
		suggestButton.setOnClickListener(this);
	}

	private void intiBackButton() {
		backButton = (ImageView) findViewById(R.id.id_title_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
	}

	private void initTitle() {
		title = (TextView) findViewById(R.id.id_Title);
		title.setText(R.string.feedback);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 标志反馈类型
		case R.id.rb_suggest:
			// Both radio buttons are set by hand, so exactly one is checked after either tap.
			// getFeedBackTypeCode reads only the suggest button's state.
			suggestButton.setChecked(true);
			complaintButton.setChecked(false);
			break;
		case R.id.rb_complaint:
			suggestButton.setChecked(false);
			complaintButton.setChecked(true);
			break;
		case R.id.btn_sendSuggest:
			sendSuggestEvent();
			break;
		case R.id.id_title_back:
			// 返回键
			close();
			break;
		default:
			break;
		}
	}

	private void sendSuggestEvent() {
		if (System.currentTimeMillis() - time < 500 // 防止用户连续多次点击发送键，延迟0.5秒
				|| isRespond == false) { // 防止用户连续发送多个请求，必须上一个请求响应结束后方可执行操作
			return;
		}
		// time is stamped only after both checks pass, so a dropped tap does not restart the 500
		// ms window. For example, taps at 0, 300 and 600 ms send at 0 and 600 ms, provided the
		// first request has already responded.
		time = System.currentTimeMillis();
		String suggestMessage = suggestMessageEdt.getText().toString();
		// The type is read before validation so that checkData can word its empty-message toast
		// for a suggestion or a complaint.
		typeCode = getFeedBackTypeCode();
		if (checkData(suggestMessage)) {
			sendData(suggestMessage);
		}
	}

	private boolean checkData(String suggestMessage) {
		boolean ok = false;
		if (TextUtils.isEmpty(suggestMessage)) {
			// 判断将要发送的消息是否为空，如果为空提示用户输入
			if (typeCode == 0) {
				Toast.makeText(this, "发送的建议不能为空！", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "发送的投诉不能为空！", Toast.LENGTH_SHORT).show();
			}
		} else {
			ok = true;
		}
		return ok;
	}

	private void sendData(String suggestMessage) {
		if (isRespond) {
			// Cleared before the request goes out, so later taps are rejected until
			// feedbackResponse sets it back to true.
			isRespond = false;
			Feedback feedback = new Feedback(this);
			String userId = ConfigDataManager.newInstance(this).getUserId();
			feedback.sendFeedBackData(fbUrl, userId, mAccount, typeCode,
					suggestMessage, this);
		} else{
			tosat("你已经提交发送请求，请稍后再试！");
		}
			
	}

	
	private void close() {
		// Removes this activity from MyFragmentActivityManager's records, then finishes it. Both
		// the back button and a successful send leave through here.
		MyFragmentActivityManager.newInstance(getApplicationContext())
				.popOneActivity(this);
		finish();
	}

	/**
	 * Any state other than the suggest button being checked, including neither being checked,
	 * yields 1, a complaint.
	 */
	private int getFeedBackTypeCode() {
		int tpCode;
		// 如果按下“建议”键则为0，按下投诉键则为1
		if (suggestButton.isChecked()) {
			tpCode = 0;
		} else {
			tpCode = 1;
		}
		return tpCode;
	}

	@Override
	public void feedbackResponse(int ErrorCode, String msg) {
		// 客户端对返回数据做相应的响应
		isRespond = true;
		// 判断成功还是失败
		if (ErrorCode == 0) {
			tosat("发送成功！");
			// 返回上一视图
			threadSleep(500);
			close();
		} else {
			// 发送失败
			tosat("发送失败，请重试！");
		}
	}

	private void tosat(String msg) {
		MyToast.showToast(this, msg);
	}

	private void threadSleep(long time) {
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
