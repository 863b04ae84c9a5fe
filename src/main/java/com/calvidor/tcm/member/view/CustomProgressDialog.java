/*
 * A progress dialog that loads its own layout for the message and can close itself after a delay.
 * setTimeOut or createProgressDialog stores the delay and listener. onStart then schedules a Timer
 * task, which posts to mHandler so the listener and dismiss run on the thread that built the
 * dialog, and onStop cancels the timer. The message text can only be set once onCreate has found
 * its TextView, which happens when the dialog is first shown.
 */
package com.calvidor.tcm.member.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.calvidor.tcm.member.R;

import java.util.Timer;
import java.util.TimerTask;

public class CustomProgressDialog extends ProgressDialog {
 public static final String TAG = "CustomProgressDialog";
	
	public  final static long initTimout = 30000;
	
	private TextView text;
	private long mTimeOut = 0;
	private OnTimeOutListener mTimeOutListener = null;
	private Timer mTimer = null;
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// With no listener the timeout message is ignored and the dialog stays open.
			if(mTimeOutListener != null) {
				mTimeOutListener.onTimeOut(CustomProgressDialog.this);
				dismiss();
			}
		}
	};
	
	/**
	 * 由 setTimeOut 或 createProgressDialog 实例化对象时
	 * 实现该接口以在操作超时时响应事件
	 */
	public interface OnTimeOutListener{
		void onTimeOut(CustomProgressDialog dialog);
	}
	
	public CustomProgressDialog(Context context) {
		super(context);
	}
	
	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}
	
	/**
	 * A delay of 0 disables the timer, and a null listener keeps the previous one.
	 */
	public void setTimeOut(long t,OnTimeOutListener timeOutListener){
		mTimeOut = t;
		if(timeOutListener != null){
			mTimeOutListener = timeOutListener;
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if(mTimer != null){
			mTimer.cancel();
			mTimer = null;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		if(mTimeOut != 0){
			mTimer= new Timer();
			TimerTask timerTast = new TimerTask(){
				public void run(){
					Message msg = mHandler.obtainMessage();
					mHandler.sendMessage(msg);
				}
			};
			mTimer.schedule(timerTast, mTimeOut);
		}
	}
	
	public static CustomProgressDialog createProgressDialog(Context context,int theme,long time,OnTimeOutListener listener){
		CustomProgressDialog progressDialog = new CustomProgressDialog(context, theme);
		if(time != 0){
			progressDialog.setTimeOut(time, listener);
		}
		return progressDialog;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_progressdialog);
		// Until this runs, text is null, so setTextString works only after the dialog has been
		// shown.
		text=(TextView) findViewById(R.id.txt_msg);

	}
	
	public  void show(boolean interrupt){
		super.show();
		setCancelable(interrupt);
	}
	
	public  void show(boolean interrupt,String text){
		show(interrupt);
		setTextString(text);
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}
	public void setTextString(String txtmsg){
		text.setText(txtmsg);
	}
}
