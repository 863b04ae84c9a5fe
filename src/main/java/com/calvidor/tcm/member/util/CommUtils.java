/*
 * Static UI helpers for hiding the soft keyboard, validating phone numbers with toast feedback, a
 * shared progress dialog, custom toasts, and sorting contact and station-message lists. The three
 * show methods each create a CustomProgressDialog into one static field, which closeProgressDialog
 * dismisses, so opening and closing are paired around one loading phase. listDescByTime first
 * fills each DoctorMessage's unread flag and start date from its chat conversation. It then sorts
 * by date and sorts again by that flag.
 */
package com.calvidor.tcm.member.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.calvidor.tcm.member.LoginActivity;
import com.calvidor.tcm.member.R;
import com.calvidor.tcm.member.bean.DoctorMessage;
import com.calvidor.tcm.member.bean.StationMessage;
import com.calvidor.tcm.member.view.CustomProgressDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommUtils {
	/**
	 * Holds only the most recently created dialog; a new show call replaces the reference without
	 * dismissing an earlier one.
	 */
	private static CustomProgressDialog dialog=null;

	/**
	 * Throws even when reached by reflection, so the class is used only through its static
	 * members.
	 */
	private CommUtils()

    {

        /* cannot be instantiated */
        throw new UnsupportedOperationException("cannot be instantiated");

    }
	
	/**
	 * 隐藏软键盘事件处理
	 * @param mContext
	 */
	public static void CloseinputMethod(Activity mContext){
    	// Nothing is hidden when no view has focus or the focused view has no window token.
    	if(mContext.getCurrentFocus()!=null && mContext.getCurrentFocus().getWindowToken()!=null){
			InputMethodManager inputmanager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanager.hideSoftInputFromWindow(mContext.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    	}
    }


	/**
	 * 对外接口，校验手机号码
	 * @param Mobile 手机号码
	 */
	public static boolean CheckMobile(Context context,String Mobile){
		// 电话号码不能为空
		boolean flag = false;
		// Returns true only for a non-empty number that passes isMobile; each kind of failure
		// shows its own error toast through LoginActivity.
		if (TextUtils.isEmpty(Mobile)) {
			LoginActivity.DisplayToast(context,"手机号不能为空",false);
		} else if (isMobile(Mobile) == false) {
			LoginActivity.DisplayToast(context,"请输入合法的手机号",false);
		} else {
			flag = true;
		}

		return flag;

	}

	/**
	 * 手机号码校验公有方法
	 */
	private static boolean isMobile(String str) {
		Pattern p = null;
		Matcher m = null;
		boolean b = false;

			// Accepts exactly 11 digits starting with 13, 15, 17 or 18; after 15 any digit but 4
			// is allowed, so 15000000000 passes and 15400000000 fails.
			p = Pattern
					.compile("^((13[0-9])|(15[^4,\\D])|(18[0-9])|(17[0-9]))\\d{8}$"); // 验证手机号
				m = p.matcher(str);
				b = m.matches();


		return b;
	}

	/**
	 * 显示进度条，用当前界面新建临时变量
	 * @param mContext 当前界面
	 * @param Cancelable 布尔值
	 * @param messageText 显示信息
	 */
	public static void showProgressDialog(final Activity mContext,boolean Cancelable,String messageText) {

		// The timeout is 30 * 1000, in the same unit as time in the other show methods; the
		// listener itself only shows a load-timeout toast.
		dialog = CustomProgressDialog.createProgressDialog(mContext, R.style.loading_dialog , 30 * 1000, new CustomProgressDialog.OnTimeOutListener() {
			@Override
			public void onTimeOut(CustomProgressDialog dialog) {
				// 在此处通知界面做超时处理即可
				CommUtils.DisplayToast(mContext, mContext.getResources().getString(R.string.loadurltimeout), false);

			}
		});

		// Skipped for a finishing activity so that no window is added for an activity that is
		// going away; the field still keeps the created dialog.
		if (mContext.isFinishing() == false && dialog != null)
			dialog.show(Cancelable, messageText);
	}
	/**
	 * 显示进度条，用当前界面新建临时变量,自己设置超时时间
	 * @param mContext 当前界面
	 * @param Cancelable 布尔值
	 * @param messageText 显示信息
	 */
	public static void showProgressDialogSelfTime(final Activity mContext,long time,boolean Cancelable,String messageText) {

		dialog = CustomProgressDialog.createProgressDialog(mContext, R.style.loading_dialog , time, new CustomProgressDialog.OnTimeOutListener() {
			@Override
			public void onTimeOut(CustomProgressDialog dialog) {
				// 在此处通知界面做超时处理即可
				CommUtils.DisplayToast(mContext, mContext.getResources().getString(R.string.loadurltimeout), false);

			}
		});
		if (mContext.isFinishing() == false && dialog != null)
			dialog.show(Cancelable, messageText);
	}


	/**
	 * 显示进度条，用当前界面新建临时变量,自己设置超时时间,不要触发超时
	 * @param mContext 当前界面
	 * @param Cancelable 布尔值
	 * @param messageText 显示信息
	 */
	public static void showProgressDialogSelfTimeNone(final Activity mContext,long time,boolean Cancelable,String messageText) {

		// Same as showProgressDialogSelfTime, except that the timeout listener does nothing.
		dialog = CustomProgressDialog.createProgressDialog(mContext, R.style.loading_dialog , time, new CustomProgressDialog.OnTimeOutListener() {
			@Override
			public void onTimeOut(CustomProgressDialog dialog) {
				// 超时不做处理
			}
		});
		if (mContext.isFinishing() == false && dialog != null)
			dialog.show(Cancelable, messageText);
	}


	public static void closeProgressDialog(){
		// The reference is cleared only when the dialog was showing; a dialog that was created but
		// never shown stays in the field.
		if(dialog != null && dialog.isShowing()){
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * 自定义Toast
	 *
	 * @param messageTxt
	 *            Toast显示文字内容
	 */
	public static void DisplayToast(Context context,String messageTxt,boolean falg) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = null;
		// falg true inflates the page_toast layout and false inflates the page_toast_error layout;
		// each has its own TextView id.
		if(falg){
			view = inflater.inflate(R.layout.page_toast, null);
			TextView myToast = (TextView) view.findViewById(R.id.myToast);
			myToast.setText(messageTxt);
		}else{
			view = inflater.inflate(R.layout.page_toast_error, null);
			TextView myToast = (TextView) view.findViewById(R.id.myToast_error);
			myToast.setText(messageTxt);
		}
		// makeText only supplies the Toast; its duration is then set to short, and its view is
		// replaced by the inflated layout, centered on screen.
		Toast toast = Toast.makeText(context, messageTxt,Toast.LENGTH_LONG);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setView(view);
		toast.show();
	}



	/**
	 * Day precision only, so two messages on the same day compare equal by time.
	 */
	private static SimpleDateFormat sdf_msg = new SimpleDateFormat("yyyy-MM-dd");



	/**
	 * 按开始时间进行降序排列
	 */
	private static java.util.Comparator<DoctorMessage> descMsgTime=new java.util.Comparator<DoctorMessage>() {

		@Override
		public int compare(DoctorMessage docl, DoctorMessage docr) {

			int cnt = 0;
			// Newer dates sort first: the result is -1 when the left date is later. If only one
			// side has a start time, the empty side sorts first; an unparsable date leaves cnt at
			// 0.
			if (!TextUtils.isEmpty(docl.getStartTime()) && !TextUtils.isEmpty(docr.getStartTime())) {
				try {
					String dstrr = docr.getStartTime();
					Date dater = sdf_msg.parse(dstrr);
					String dstrl = docl.getStartTime();
					Date datel = sdf_msg.parse(dstrl);
					if (datel.getTime() > dater.getTime()) {
						cnt = -1;
					} else if (datel.getTime() == dater.getTime()) {
						cnt = 0;
					} else {
						cnt = 1;
					}

				} catch (ParseException e) {
					e.printStackTrace();
				}
			} else if (!TextUtils.isEmpty(docl.getStartTime()) && TextUtils.isEmpty(docr.getStartTime())) {
				cnt = 1;
			} else  if (TextUtils.isEmpty(docl.getStartTime()) && !TextUtils.isEmpty(docr.getStartTime())) {
				cnt = -1;
			} else {
				cnt = 0;
			}
			return cnt;
		}

	};

	/**
	 * 有未读消息的置顶显示，无论时间比较结果如何
	 */
	private static java.util.Comparator<DoctorMessage> descMsgUnread=new java.util.Comparator<DoctorMessage>() {

		@Override
		public int compare(DoctorMessage docl, DoctorMessage docr) {

			int cnt = 0;
			// isRead here is the flag that listDescByTime sets when a conversation has unread
			// messages, so entries with it set sort before those without; equal flags compare as
			// 0.
			if (docl.isRead() == true ) {
				if (!docr.isRead() == true) {
					cnt = -1;
				} else {
					cnt = 0;
				}
			} else {
				if (docr.isRead() == true) {
					cnt =1;
				} else {
					cnt =0;
				}
			}

			return cnt;
		}

	};

	/**
	 * 对联系人的列表进行排序，先按最后一条消息的时间降序排列，再把有未读消息的提到前面，进行置顶展示
	 * @param listDoc 需要进行排序操作的对象
	 */
	public static List<DoctorMessage> listDescByTime(List<DoctorMessage> listDoc){
		for(DoctorMessage docInfo:listDoc){
			if(!TextUtils.isEmpty(docInfo.getHX_UserName())){
				// Looks up the chat conversation keyed by HX_UserName; entries with an empty name
				// keep their existing flag and start time.
				EMConversation conversation = EMChatManager.getInstance().getConversation(docInfo.getHX_UserName());
				EMMessage lastMessage = conversation.getLastMessage();
				if(conversation.getUnreadMsgCount()>0){
					// Only ever sets the flag; an entry that is already marked stays marked when
					// its unread count is 0.
					docInfo.setRead(true);//存在未读消息时做标记，用于置顶
				}
				if(lastMessage!=null){
					long time=lastMessage.getMsgTime();
					// The last message time is cut to its day, matching the pattern that
					// descMsgTime parses.
					SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
					Date dstr=new Date(time);
					String format = sdf.format(dstr);
					docInfo.setStartTime(format);
				}
			}
		}
		Collections.sort(listDoc,descMsgTime);
		// Collections.sort is stable, so the second sort groups flagged entries first while
		// keeping the date order within each group.
		Collections.sort(listDoc, descMsgUnread);
		// The input list is sorted in place as well; the caller gets a new list holding the same
		// entries.
		List<DoctorMessage> listMsg=new ArrayList<DoctorMessage>();
		listMsg.addAll(listDoc);
		return listMsg;
	}

	private static SimpleDateFormat sdf_station_msg = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


	/**
	 * 站内信息，时间进行降序排列
	 */
	private static java.util.Comparator<StationMessage> descStationMsgTime=new java.util.Comparator<StationMessage>() {

		@Override
		public int compare(StationMessage docl, StationMessage docr) {

			int cnt = 0;
			// Same rules as descMsgTime, but to the second: later times first, empty create times
			// first, unparsable pairs equal.
			if (!TextUtils.isEmpty(docl.getCreateTime()) && !TextUtils.isEmpty(docr.getCreateTime())) {
				try {
					String dstrr = docr.getCreateTime();
					Date dater = sdf_station_msg.parse(dstrr);
					String dstrl = docl.getCreateTime();
					Date datel = sdf_station_msg.parse(dstrl);
					if (datel.getTime() > dater.getTime()) {
						cnt = -1;
					} else if (datel.getTime() == dater.getTime()) {
						cnt = 0;
					} else {
						cnt = 1;
					}

				} catch (ParseException e) {
					e.printStackTrace();
				}
			} else if (!TextUtils.isEmpty(docl.getCreateTime()) && TextUtils.isEmpty(docr.getCreateTime())) {
				cnt = 1;
			} else  if (TextUtils.isEmpty(docl.getCreateTime()) && !TextUtils.isEmpty(docr.getCreateTime())) {
				cnt = -1;
			} else {
				cnt = 0;
			}
			return cnt;
		}

	};

	/**
	 * 对站内信息列表按创建时间降序排列
	 * @param listMsg 需要进行排序操作的对象
	 */
	public static List<StationMessage> listStationMsgDescByTime(List<StationMessage> listMsg){

		// Sorts the given list in place and returns that same list.
		Collections.sort(listMsg, descStationMsgTime);
		return listMsg;
	}
}
