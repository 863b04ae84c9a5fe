/*
 * Turns a chat link into an open chat screen. filter extracts the consult id and asks
 * ObtainDoctorInformation for the doctor behind it, and this object receives the answer as its
 * listener. A usable answer becomes a DoctorMessage passed to MemberTools.goToChatActivity. Every
 * shown path calls filterFinish, and failures also pass a message to LoginActivity.DisplayToast.
 */
package com.calvidor.tcm.member.net;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.calvidor.tcm.member.LoginActivity;
import com.calvidor.tcm.member.bean.DoctorInformation;
import com.calvidor.tcm.member.bean.DoctorMessage;
import com.calvidor.tcm.member.log.Logcat;
import com.calvidor.tcm.member.manager.UrlManager;
import com.calvidor.tcm.member.util.MemberTools;

/**
 * 处理网页中的 "/medical/chat" 链接：从链接取出咨询id(参数id，或最后一段路径)，
 * 获取该咨询的医生信息，然后打开与该医生的聊天界面。
 * 开始时回调 filterStart，结束(成功或失败)时回调 filterFinish。
 */
public class FilterUrlAction implements ObtainDoctorInformation.ObtainDoctorInformationListener {

	private static final String TAG = "FilterUrlAction";

	private Context mContext;

	/**
	 * Set on each filter call and read by the asynchronous callback, so one instance should handle
	 * only one link at a time.
	 */
	private FilterActionListener mFilterActionListener;

	public FilterUrlAction(Context context) {
		mContext = context;
	}

	public void filter(String url, FilterActionListener listener) {
		mFilterActionListener = listener;
		mFilterActionListener.filterStart();
		String consultId = getConsultId(url);
		Logcat.i(TAG, "consultId:" + consultId);
		if (TextUtils.isEmpty(consultId)) {
			fail("获取咨询信息失败");
			return;
		}
		String apiUrl = UrlManager.newInstance(mContext).getTCMIMAPI();
		new ObtainDoctorInformation(mContext).obtain(apiUrl, consultId, this);
	}

	/**
	 * Example: /medical/chat?id=42 gives 42, /medical/chat/42 gives 42, and /medical/chat gives
	 * null, because a last segment equal to chat in any letter case is not treated as an id.
	 */
	private String getConsultId(String url) {
		// Uri.parse does not validate its text, but a null url makes it throw.
		Uri uri = Uri.parse(url);
		String id = uri.getQueryParameter("id");
		if (TextUtils.isEmpty(id)) {
			String last = uri.getLastPathSegment();
			id = (last == null || last.equalsIgnoreCase("chat")) ? null : last;
		}
		return id;
	}

	@Override
	public void obtainDoctorInformationRespond(DoctorInformation info) {
		if (info == null) {
			fail("获取医生信息失败");
		} else if (TextUtils.isEmpty(info.getHxId())) {
			fail("环信账号为空");
		} else {
			// filterFinish runs before the chat screen is launched.
			mFilterActionListener.filterFinish();
			MemberTools.goToChatActivity(mContext, toDoctorMessage(info));
		}
	}

	private DoctorMessage toDoctorMessage(DoctorInformation info) {
		DoctorMessage msg = new DoctorMessage();
		msg.setHX_UserName(info.getHxId());
		msg.setConsultId(info.getConsultId());
		msg.setDoctorID(info.getDoctorId());
		msg.setDoctorName(info.getDoctorName());
		msg.setDepart(info.getDepart());
		msg.setDoctorHeaderUrl(info.getHeadImg());
		// A non-numeric status leaves setType uncalled and is only logged, and the chat still
		// opens.
		try {
			msg.setType(Integer.parseInt(info.getStatus()));
		} catch (NumberFormatException e) {
			Logcat.i(TAG, "Status:" + info.getStatus());
		}
		return msg;
	}

	/**
	 * Calls filterFinish first, then passes msg to LoginActivity.DisplayToast.
	 */
	private void fail(String msg) {
		mFilterActionListener.filterFinish();
		LoginActivity.DisplayToast(mContext, msg, false);
	}

	public interface FilterActionListener {
		void filterStart();

		void filterFinish();
	}
}
