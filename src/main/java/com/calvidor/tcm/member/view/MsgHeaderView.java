/*
 * Builds and refreshes the message list's header row for station messages of type "3". It is not a
 * View itself: it inflates one in getMsgHeaderView and keeps references to its text fields.
 * refreshHeadView reads the current user's messages through StationMessageManager, sets the unread
 * badge and the title, then reports the count to the callback. Pushed titles come in through the
 * two-argument overload.
 */
package com.calvidor.tcm.member.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.calvidor.tcm.member.MessageFragmentCallBack;
import com.calvidor.tcm.member.R;
import com.calvidor.tcm.member.StationNewsActivity;
import com.calvidor.tcm.member.bean.StationMessage;
import com.calvidor.tcm.member.log.Logcat;
import com.calvidor.tcm.member.manager.ConfigDataManager;
import com.calvidor.tcm.member.manager.StationMessageManager;

import java.util.Collections;
import java.util.List;

/**
 * 消息列表的头部：站内消息入口，显示未读数和最新的推送标题
 */
public class MsgHeaderView implements View.OnClickListener {

	private static final String TAG = "MsgHeaderView";
	/** 站内消息 */
	private static final String STATION_MSG_TYPE = "3";

	private Context mContext;
	private MessageFragmentCallBack mCallBack;
	private View mHeaderView;
	private TextView mContentTv;
	private TextView mTagTv;
	/** 最近一条推送的标题 */
	private String mLastTitle;

	public MsgHeaderView(Context context) {
		mContext = context;
	}

	public View getMsgHeaderView(Context context, MessageFragmentCallBack callBack) {
		mContext = context;
		mCallBack = callBack;
		mHeaderView = LayoutInflater.from(context).inflate(R.layout.fragment_msg_header, null);
		View item = mHeaderView.findViewById(R.id.id_fragment_msg_header_item1);
		((TextView) item.findViewById(R.id.id_fragment_msg_header_title_tv)).setText(R.string.station_news);
		mContentTv = (TextView) item.findViewById(R.id.id_fragment_msg_header_content_tv);
		mTagTv = (TextView) item.findViewById(R.id.id_fragment_msg_header_tag_tv);
		item.setOnClickListener(this);
		refreshHeadView();
		return mHeaderView;
	}

	/**
	 * 按数据库中的站内消息刷新未读数与标题
	 */
	public void refreshHeadView() {
		// Until getMsgHeaderView has run there are no views to update, so refreshes are ignored
		// and the callback is not called.
		if (mHeaderView == null) {
			return;
		}
		String userId = ConfigDataManager.newInstance(mContext).getUserId();
		StationMessageManager manager = StationMessageManager.newInstance(mContext);
		List<StationMessage> unread = manager.getAllMessageByTypeAndReadState(STATION_MSG_TYPE, userId, false);
		int count = unread == null ? 0 : unread.size();
		// The database is asked for a title only while none is known; afterwards only a non-empty
		// pushed title replaces it. Collections.max picks the greatest message by StationMessage's
		// own ordering.
		if (TextUtils.isEmpty(mLastTitle)) {
			List<StationMessage> all = manager.getAllMessageByType(STATION_MSG_TYPE, userId);
			if (all != null && !all.isEmpty()) {
				mLastTitle = Collections.max(all).getMessageTitle();
			}
		}
		mContentTv.setText(TextUtils.isEmpty(mLastTitle) ? mContext.getString(R.string.messages_are_empty) : mLastTitle);
		if (count > 0) {
			// The badge is capped for display, e.g. 150 shows "99+", while the callback below
			// still gets 150. A count of zero hides the badge.
			mTagTv.setText(count > 99 ? "99+" : String.valueOf(count));
			mTagTv.setVisibility(View.VISIBLE);
		} else {
			mTagTv.setVisibility(View.GONE);
		}
		Logcat.i(TAG, "站内消息未读数:" + count);
		if (mCallBack != null) {
			mCallBack.unReadMsgCount(count);
		}
	}

	/**
	 * 收到推送后刷新：显示推送标题
	 */
	public void refreshHeadView(String type, String title) {
		// An empty title keeps the current one; type is only logged.
		if (!TextUtils.isEmpty(title)) {
			mLastTitle = title;
		}
		Logcat.i(TAG, "推送类型:" + type + " 标题:" + title);
		refreshHeadView();
	}

	@Override
	public void onClick(View v) {
		mContext.startActivity(new Intent(mContext, StationNewsActivity.class));
	}
}
