/*
 * Lists the user's stored station messages of type "3". Tapping a message marks it read and opens
 * its URL, and a long press offers to delete it. data is the one list shared by the adapter, the
 * push receiver, the sort runnable and the delete path. initData reloads it from
 * StationMessageManager, and sortMsgRunnable reorders it and asks the adapter to redraw. The
 * receiver is registered in onCreate and unregistered in onDestroy; on a matching push it reloads
 * data, and the Handler rebuilds the adapter and schedules a re-sort.
 */
package com.calvidor.tcm.member;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvidor.tcm.member.adapter.StationMessageAdapter;
import com.calvidor.tcm.member.base.BaseActivity;
import com.calvidor.tcm.member.bean.StationMessage;
import com.calvidor.tcm.member.log.Logcat;
import com.calvidor.tcm.member.manager.ConfigDataManager;
import com.calvidor.tcm.member.manager.MyFragmentActivityManager;
import com.calvidor.tcm.member.manager.StationMessageManager;
import com.calvidor.tcm.member.util.CommUtils;
import com.calvidor.tcm.member.util.MemberTools;
import com.calvidor.tcm.member.util.SortStationMsg;
import com.calvidor.tcm.member.view.CommonDialog;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class StationNewsActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
AdapterView.OnItemLongClickListener{
	private TextView title;
	private ImageView backButton;
	private ListView lv;
	private View ly_none_msg_bg;
	/** 站内消息*/
	private static final String MessageByType = "3";
	/**
	 * What codes the Handler switches on: REFRESH_CODE rebuilds the adapter, SORT_CODE only
	 * redraws it.
	 */
	private static final int REFRESH_CODE = 1000;
	private static final int SORT_CODE = 10001;
	/** 站内消息数据源*/
	private List<StationMessage> data;
	private String mUserId;
	private StationMessageAdapter myAdapter;
	private PushMsgBroadcastReceiver msgBroadcastReceiver;
	private static final String TAG = "StationNewsActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_station_news);
		registerPushMsgBroadcastReceiver();
		// initNoneMsgBg must run before initData, because initData shows or hides this empty-state
		// view.
		initNoneMsgBg();
		initData();
		initView();
		
	}

	
	private void initNoneMsgBg() {
		ly_none_msg_bg = findViewById(R.id.ly_none_msg_bg);
	}


	/**
	 * Three cases. A null result becomes an empty list and leaves the empty-state view as it is. A
	 * non-empty list hides that view and rewrites each message's createTime in place through
	 * MemberTools.parseDate. An empty list shows the view.
	 */
	private void initData() {
		mUserId = ConfigDataManager.newInstance(getApplicationContext()).getUserId();
		StationMessageManager messageManager = StationMessageManager.newInstance(getApplicationContext());
		data = messageManager.getAllMessageByType(MessageByType,mUserId);
		if(data == null) {
			data = new ArrayList<StationMessage>();
		}else if(!data.isEmpty()){
			ly_none_msg_bg.setVisibility(View.GONE);
			for (StationMessage stationMessage : data) {
				String createTime = stationMessage.getCreateTime();
				String parseDate = MemberTools.parseDate(createTime);
				stationMessage.setCreateTime(parseDate);
			}
		}else {
			ly_none_msg_bg.setVisibility(View.VISIBLE);
		}
	}

	private void initView() {
		/** 标题*/
		title = (TextView) findViewById(R.id.id_Title);
		title.setText(getResources().getString(R.string.station_news));
		/** 返回按钮*/
		backButton = (ImageView) findViewById(R.id.id_title_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		lv = (ListView) findViewById(R.id.id_station_news_list);
		refreshListView();
	}

	private void refreshListView() {
		// With no messages, no adapter is set and myAdapter stays null; onResume and the SORT_CODE
		// case both check for that null before using it.
		if(data!= null && data.size()>0) {
			myAdapter = new StationMessageAdapter(getApplicationContext(),data);
			lv.setAdapter(myAdapter);
			lv.setOnItemClickListener(this);
			// LongClick Delete
			lv.setOnItemLongClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_title_back:
			MyFragmentActivityManager.newInstance(this).popOneActivity(this);
			finish();
			break;

		default:
			break;
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The message is marked read and saved even when it has no URL; only the screen change
		// depends on the URL being non-empty.
		StationMessage stationMessage = myAdapter.getItem(position);
		// set isRead true
		stationMessage.setRead(true);
		String messageUrl = stationMessage.getMessageUrl();
		Intent intent = new Intent(this,TcmWebViewActivity.class);
		intent.putExtra("webUrl", messageUrl);
		updateMsg(stationMessage);
		if(!TextUtils.isEmpty(messageUrl)) {
			startActivity(intent);
			Logcat.i(TAG, "position::"+position+":"+stationMessage.toString());
		}
	
	}

	private void updateMsg(StationMessage stationMessage) {
		// A failed database write is only printed, while the in-memory read flag stays set, so the
		// list can show a message as read that storage does not.
		try {
			StationMessageManager messageManager = StationMessageManager.newInstance(getApplicationContext());
			messageManager.updateMessage(stationMessage);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
	}






	class PushMsgBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String msgType = intent.getStringExtra("push_msg_type");
			// Only pushes whose "push_msg_type" extra equals MessageByType cause a reload; any
			// other type is ignored.
			if(msgType.equals(MessageByType)) {
				initData();
				mHandler.sendEmptyMessage(REFRESH_CODE);
			}
		}
		
	}



	public void unregisterPushMsgBroadcastReceiver() {
		this.unregisterReceiver(msgBroadcastReceiver);
	}


	private void registerPushMsgBroadcastReceiver() {
		msgBroadcastReceiver = new PushMsgBroadcastReceiver();
		IntentFilter mFilter = new IntentFilter("push_msg_action");
		registerReceiver(msgBroadcastReceiver, mFilter);
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		// The zero-delay post makes the sort run after onResume returns, and only once a list
		// adapter exists.
		if(myAdapter != null && data != null ) {
			mHandler.postDelayed(sortMsgRunnable, 0);
		}
	}

	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// After a reload the adapter is rebuilt at once, and the sort is posted 100 ms later
			// to reorder the new list and redraw it.
			case REFRESH_CODE:
				refreshListView();
				mHandler.postDelayed(sortMsgRunnable, 100);
				break;
			case SORT_CODE:
				if(myAdapter != null) {
					myAdapter.notifyDataSetChanged();
				}
				break;
				
			default:
				break;
			}
			
		}
	};
	
	/**
	 * Orders data by time, newest first, through CommUtils, then applies SortStationMsg's ordering
	 * on top. The result is copied back into data with clear and addAll before SORT_CODE asks the
	 * adapter to redraw.
	 */
	private Runnable sortMsgRunnable = new Runnable() {
		@Override
		public void run() {
			data = CommUtils.listStationMsgDescByTime(data);
			List<StationMessage> sortData = SortStationMsg.newInstance().sortMsg(data);
			data.clear();
			data.addAll(sortData);
			mHandler.sendEmptyMessage(SORT_CODE);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the registration made in onCreate, so the receiver does not outlive the activity.
		unregisterPushMsgBroadcastReceiver();
	}


	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position,
			long id) {
		itemLongClickEvent(position);
		// Returning true consumes the long press, so onItemClick does not also fire for the same
		// touch.
		return true;
	}


	/**
	 * Builds the delete confirmation: the left button deletes the item at position and closes the
	 * dialog, and the right button only closes it.
	 */
	private void itemLongClickEvent(final int position) {
		final CommonDialog commonDialog = new CommonDialog(this);
		commonDialog.setContent("是否删除选中消息");
		commonDialog.setLeftButtonText("确定");
		commonDialog.setRightButtonText("取消");
		commonDialog.setLeftButtonOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteItemMsg(position);
				commonDialog.cancel();
			}
		});
		
		commonDialog.setRightButtonOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				commonDialog.cancel();
			}
		});
		
	}


	private void deleteItemMsg(int position) {
		// 获取item 删除
		StationMessage stationMessage = myAdapter.getItem(position);
		StationMessageManager messageManager = StationMessageManager.newInstance(getApplicationContext());
		messageManager.deleteMessage(stationMessage);
		data.remove(stationMessage);
		// 刷新myadapter
		myAdapter.notifyDataSetChanged();
		if(data.isEmpty()) {
			ly_none_msg_bg.setVisibility(View.VISIBLE);
		}
	}

}
