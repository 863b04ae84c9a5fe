/*
 * Hosts the main "see the doctor" web page in a WebView inside MainActivity and sends links that
 * leave it to other screens. The start URL comes from UrlManager. MyWebViewClient records each
 * finished page in mCurrentUrl, and onResume reloads the start URL whenever that differs.
 * filterUrl decides each navigation: chat links load in place, doctor-list links go through
 * FilterUrlAction, whose filterStart and filterFinish callbacks show and close the loading dialog,
 * and all other links open in TcmWebViewActivity.
 */
package com.calvidor.tcm.member;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.calvidor.tcm.member.log.Logcat;
import com.calvidor.tcm.member.manager.UrlManager;
import com.calvidor.tcm.member.net.FilterUrlAction;
import com.calvidor.tcm.member.view.CustomProgressDialog;

@SuppressLint("SetJavaScriptEnabled")
public class TCMFragment extends Fragment implements CustomProgressDialog.OnTimeOutListener,FilterUrlAction.FilterActionListener{
	
	private TextView title;
	private String mWebUrl;
	private WebView mWebView;
	private MainActivity parent; 
	/** 加载url超时dialog*/
	private CustomProgressDialog dialog;
	private static final String TAG = "TCMFragment";
	private WebSettings settings;
	
	/** 聊天界面标志 */
	private static final String CHAT_TAG1 = "medical/GoTalkByMedicalId";
	/** 聊天界面标志 */
	private static final String CHAT_TAG2 = "medical/gotalk";
	/** 医生列表界面标志 */
	private static final String CHAT_ACTION = "/medical/chat";
	
	public static TCMFragment newInstance(int position) {
		TCMFragment fragment = new TCMFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("bundle", position);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_web, container, false);
	}

	
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// initData must run first, because initView loads mWebUrl straight away; the dialog is
		// created last.
		initData();
		initView(view);	 
		initLoadingDialog();
		
	}

	private void initData() {
		mWebUrl = UrlManager.newInstance(getActivity()).getTCMMemberUrl();
		// The cast requires the host activity to be a MainActivity, otherwise a ClassCastException
		// is thrown here.
		parent = (MainActivity) getActivity();
		
	}

	private void initLoadingDialog() {
		// The loading dialog times out after 30000 ms, that is 30 seconds, and then calls
		// onTimeOut on this fragment.
		dialog = CustomProgressDialog.createProgressDialog(getActivity(), R.style.loading_dialog, 30000L, this);
	}


	public void initView(View view) {
		title = (TextView) view.findViewById(R.id.id_Title);
		title.setText(getResources().getString(R.string.see_the_doctor));
		mWebView = (WebView) view.findViewById(R.id.id_webview);
		// Before KitKat, images are held back until the page finishes, and onPageFinished turns
		// them back on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// load images right away
			mWebView.getSettings().setLoadsImagesAutomatically(true);
		} else {
			// older android version, load images after the page has finished
			mWebView.getSettings().setLoadsImagesAutomatically(false);
		}
		settings = mWebView.getSettings();
		settings.setSupportZoom(true);          //支持缩放
		settings.supportMultipleWindows();
		settings.setBuiltInZoomControls(false);  //设置内置的缩放控件。若为false，则该WebView不可缩放
		settings.setAllowFileAccess(true);      //设置可以访问文件
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);// 支持内容重新布局

		settings.setUseWideViewPort(false);
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);// 滚动条风格，滚动条覆盖在网页上
		mWebView.setHorizontalScrollbarOverlay(true);
		mWebView.setHorizontalScrollBarEnabled(true);
		mWebView.requestFocus();
		settings.setJavaScriptEnabled(true);
	    //设置 缓存模式
	    mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
	    // 开启 DOM storage API 功能
	    mWebView.getSettings().setDomStorageEnabled(true);
	    //开启 database storage API 功能
	    mWebView.getSettings().setDatabaseEnabled(true);
	    //开启 Application Caches 功能
	    mWebView.getSettings().setAppCacheEnabled(true);
	    // The client is set before the first loadUrl, so links on the very first page already go
	    // through filterUrl.
	    mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.loadUrl(mWebUrl);
	}

	@Override
	public void onResume() {
		super.onResume();
		// On the first resume mCurrentUrl is still null, so the start URL is loaded here too;
		// later it reloads only when the last finished page is not the start page.
		if (!mWebUrl.equals(mCurrentUrl)) {
			mWebView.loadUrl(mWebUrl);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mWebView != null) {
			mWebView.destroy();
		}
	}

	private void showProgressDialog(boolean Cancelable, String messageText) {
		// Does nothing when the host activity is finishing, so no dialog is attached to a closing
		// window.
		if(parent.isFinishing())
			return;
		if(dialog != null){
			dialog.show(Cancelable, messageText);
		}
	}

	private void closeProgressDialog(){
		if(dialog != null && dialog.isShowing()){
			dialog.dismiss();
		}
	}
	/**
	 * The URL of the last page that finished loading; it stays null until the first page finishes.
	 */
	private String mCurrentUrl;
	@SuppressLint("NewApi")
	class MyWebViewClient extends WebViewClient {


		@Override
		public void onPageFinished(WebView view, String url) {
        	Log.i("Test", "url "+url);
        	// Turns image loading back on for the older devices where initView switched it off.
        	if (!mWebView.getSettings().getLoadsImagesAutomatically()) {
        		mWebView.getSettings().setLoadsImagesAutomatically(true);
        	}
        	mCurrentUrl = url;	
        	closeProgressDialog();
        	super.onPageFinished(view, url);
        }

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true tells the WebView the link was handled here and must not be loaded;
			// false lets the WebView load it itself.
			if (filterUrl(url)) {
				return true;
			} 
			return super.shouldOverrideUrlLoading(view, url);
		}
		
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}
		@SuppressLint("NewApi")
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view,
				WebResourceRequest request) {
			return super.shouldInterceptRequest(view, request);
		}

	}
	
	/**
	 * 过滤URL
	 * @return true 表示符合过滤条件，执行相应操作。
	 */
	@SuppressLint("DefaultLocale") 
	private boolean filterUrl(String url) {
		boolean ruselt = false;
		if (url != null && !TextUtils.isEmpty(url)) {
			// 聊天界面的链接不做拦截
			if (!url.toLowerCase().contains(CHAT_TAG1.toLowerCase()) && !url.toLowerCase().contains(CHAT_TAG2.toLowerCase())) {
				if (url.toLowerCase().contains(CHAT_ACTION.toLowerCase())) {
					// 跳转医生列表界面 
					FilterUrlAction filterUrlAction = new FilterUrlAction(getActivity());
					filterUrlAction.filter(url, this);
				} else {
					Intent intent = new Intent(getActivity(),TcmWebViewActivity.class);
					intent.putExtra("webUrl", url);
					getActivity().startActivity(intent);
				}
				Logcat.i(TAG, url);
				ruselt = true;
			}
		} else {
			mWebView.loadUrl(mWebUrl);
		}
		
		return ruselt;
	}
	/**
	 * 计时时间到回调函数
	 * 参数:dialog 加载对话框
	 */
	@Override
	public void onTimeOut(CustomProgressDialog dialog) {
		// Closes the dialog that timed out and shows the timeout text as a long toast centred on
		// the screen.
		dialog.dismiss();
		Toast toast = Toast.makeText(getActivity(), getResources().getString(R.string.loadurltimeout), Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
	}
	@Override
	public void filterFinish() {
		Logcat.i(TAG, "filterFinish");
		// Ends the loading dialog that filterStart opened while FilterUrlAction was working.
		closeProgressDialog();
	}
	@Override
	public void filterStart() {
		Logcat.i(TAG, "filterStart");
		// Opens the loading dialog without a cancel option, and its 30-second timeout applies.
		showProgressDialog(false, "正在加载，请稍后！");
	}
}
