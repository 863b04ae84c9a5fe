/*
 * Builds an AlertDialog whose view is a vertical stack, made in code, of a title row, a content
 * area and a row of up to three buttons. TYPE_DEFAILT sets up the three buttons with default
 * labels and a message-plus-icon content in the constructor. TYPE_CUSTOM has no view until
 * setButtons supplies one along with Btn entries keyed by the Key_ constants. setView then lays
 * everything out from the btns array and the pixel sizes from initTextSize. The row, title and
 * content setters need setView to have run, show applies any size from setWindowsize, and
 * setBtnVisible widens the row's side padding as buttons go GONE.
 */
package com.calvidor.tcm.member.view;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvidor.tcm.member.R;

import java.util.HashMap;

@SuppressWarnings("deprecation")
public class DialogBox extends AlertDialog{
	
	public final static int TYPE_DEFAILT = 0;//默认对话框
	
	public final static int TYPE_CUSTOM = 1;//自定义对话框

	public final static String Key_POSITIVE_BUTTON = "PositiveButton";//确定按钮

	public final static String Key_NEUTRAL_BUTTON = "NeutralButton";//返回按钮
	
	public final static String Key_NEGATIVE_BUTTON = "NegativeButton";//取消按钮

	/**
	 * These are indexes into btn and btns; negative is 1 and neutral 2, matching the order btnPos,
	 * btnNeg, btnNeu.
	 */
	public final static int INDEX_POSITIVE = 0; //确定按钮索引

	public final static int INDEX_NEUTRAL = 2; //返回按钮索引

	public final static int INDEX_NEGATIVE = 1;//取消按钮索引

	
	/**
	 * Only the click handlers built in initBtn call this listener.
	 */
	private OnStateListener stateListener = null;
	public  interface  OnStateListener{
		/**创建接口*/
		void OnClick(String buttonKey);
	}
	
	private LinearLayout titleLayout;	//title布局
	private LinearLayout contentLayout;	//content部分布局
	private LinearLayout buttonLayout;	//button布局
	private LinearLayout.LayoutParams buttonParams;	//button组件属性
	private Context mContext;
	/**
	 * btn holds the three Button views at the INDEX_ positions; btns holds the Btn descriptions
	 * that setView copies onto them, one entry per button to show.
	 */
	private Button btn[]; 
	private Button btnPos;	//定义按钮属性
	private Button btnNeg;		
	private Button btnNeu;
	private ImageView imgIcon;						//title中图标属性
	private TextView tvTitle;						//title属性	
	private ImageView messgageView;					//message图标属性
	private TextView message; 						//定义content消息栏属性
	private Btn[] btns;

	private int type;
	private OnKeyEvent keyevent=null;
	/**
	 * Number of buttons currently GONE through setBtnVisible(int, int); it selects how much
	 * padding to add or remove.
	 */
	private int count=0;
	/**
	 * Set by setWindowsize and read by show to decide which window dimensions to override.
	 */
	private boolean isChangedWidth;
private boolean isChangedHeight;
	private int height;
	private int width;
	private int titleLayoutMinHight;//title图层最小高度																				
	private int contentLayoutMinHight; 	//content图层最小高度																				
	private int buttonLayoutMinHight;	//button图层最小高度
	private int titleLayoutHight;		//title图层高度
	private int buttonLayoutHight;		//button图层高度
	private float btnTSize;				//按钮文字大小
	private int btnHight;				//按钮显示高度
	private int btnMargin;				//按钮左边界和右边界
	private float messageTSize;		//消息文字大小
	private int messageViewMarginR;		//图标右边界
	private int layoutPaddingLR;		//消息文字左边界和右边界
	private int layoutPaddingUD;		//消息文字上边界和下边界
	private int btnspaddingLR;
	private int bialogPadding;
	private int btnspaddingUD;
	private int titlespaddingLR;
	private int titlespaddingUD;
    private int btnspaddingChg;
    private int btnspaddingChg1;
    private float titleSize;
	private float density;
	/**
	 * 对话框构造函数
	 *
	 * @param context	上下文
	 * @param type		按钮类型
	 */
	public DialogBox(Context context,int type) {
		super(context);
		this.mContext = context;
		btnPos = new Button(mContext);
		btnNeg = new Button(mContext);
		btnNeu =new Button(mContext);
		imgIcon= new ImageView(mContext);
		tvTitle= new TextView(mContext);
		// Pixel sizes must exist before setView runs below for the default type.
		initTextSize();
		btn=new Button[]{btnPos,btnNeg,btnNeu};
		this.type=type;
			if(type==TYPE_DEFAILT){			
			btns = new Btn[3];
			// The raw map from initBtn is read back by key, putting each default Btn at its INDEX_
			// slot.
			HashMap map = initBtn();
			btns[INDEX_POSITIVE]=(Btn) map.get(DialogBox.Key_POSITIVE_BUTTON);
			btns[INDEX_NEUTRAL]=(Btn) map.get(DialogBox.Key_NEUTRAL_BUTTON);
			btns[INDEX_NEGATIVE]=(Btn) map.get(DialogBox.Key_NEGATIVE_BUTTON);
			// Only the default type gets a view here; a custom dialog's layouts stay null until
			// setButtons calls setView.
			this.setView(initMesssageView());//默认仅提供设置提示信息
		}
	}
	/**
	 * Converts dp sizes to pixels by multiplying by the display density and truncating; at density
	 * 2.0, titleLayoutHight becomes 88 and btnspaddingChg1 becomes 60. Text sizes stay unscaled
	 * because they are applied with COMPLEX_UNIT_DIP.
	 */
	private void initTextSize(){
		WindowManager WM = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
		//将DisplayMetrics类引用到相应的变量
		DisplayMetrics outMetrics = new DisplayMetrics();
		//去的像素信息
		WM.getDefaultDisplay().getMetrics(outMetrics);
		//获取一个单位占的像素的点数
		density = outMetrics.density;
		// With zero padding, super.setView places the stack flush against the dialog frame.
		bialogPadding=0;
		titleLayoutMinHight= (int) (40 * density);
		contentLayoutMinHight= (int) (80 * density);
		buttonLayoutMinHight= (int) (40 * density);
		
		titleLayoutHight = (int) (44 * density);
		buttonLayoutHight = (int) (46 * density);
		btnTSize = 15;
		btnHight = (int) (38 * density);
		btnMargin = (int) (2 * density);
		
		layoutPaddingLR= (int) (10 * density);
		layoutPaddingUD= (int) (2 * density);
		messageTSize=18f;
		messageViewMarginR= (int) (10 * density);
		
		btnspaddingLR= (int) (2 * density);
		btnspaddingUD= (int) (4 * density);
		titlespaddingLR=btnspaddingLR;
		titlespaddingUD=btnspaddingUD;
		btnspaddingChg= (int) (10 * density);
		btnspaddingChg1= (int) (30 * density);
		titleSize=20f;
	}
	
	@Override
	public void setView(View view) {
		// Each call makes new layouts and points the fields at them, so the background setters
		// affect the latest layouts.
		titleLayout = new LinearLayout(mContext);	//初始化title部分布局
		contentLayout = new LinearLayout(mContext);	//初始化content部分布局
		buttonLayout = new LinearLayout(mContext);	//初始化button部分布局

		//设置title布局
		titleLayout.setPadding(titlespaddingLR,titlespaddingUD,titlespaddingLR,titlespaddingUD);
		titleLayout.setGravity(Gravity.CENTER);
		titleLayout.setOrientation(LinearLayout.HORIZONTAL);
		titleLayout.setBackgroundResource(R.drawable.background_title);
		// This later call replaces the padding set above, leaving only 3 px at the bottom.
		titleLayout.setPadding(0, 0, 0, 3);
		titleLayout.setMinimumHeight(titleLayoutMinHight);
		setInitTitle();
		
		//设置消息栏基本属性
		contentLayout.setMinimumHeight(contentLayoutMinHight);
		contentLayout.setGravity(Gravity.CENTER);
		contentLayout.setOrientation(LinearLayout.HORIZONTAL);
		contentLayout.setBackgroundColor(Color.WHITE);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
				(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		contentLayout.addView(view,params);

		//将内容布局添加到buttonLayout中
		buttonLayout.setPadding(btnspaddingLR, btnspaddingUD, btnspaddingLR, btnspaddingUD);
		buttonLayout.setGravity(Gravity.CENTER);
		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
		buttonLayout.setBackgroundColor(Color.rgb(237, 237, 237));
		buttonLayout.setMinimumHeight(buttonLayoutMinHight);
		// lenth stays 0 when btns is null, as for a custom dialog given a null map, and then no
		// button row is added.
		int lenth=0;
		if(btns!=null)
			lenth = btns.length;
		for (int i = 0; i < lenth; i++) {
			btn[i].setId(i);//设置按钮编号为 i 的数值
			btn[i].setOnClickListener(btns[i].onClickListener);//添加监听
			btn[i].setText(btns[i].text);
			btn[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, btnTSize);
			btn[i].setTextColor(Color.BLACK);
			//添加按钮
			buttonParams = new LinearLayout.LayoutParams
					(LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
			btn[i].setBackgroundResource(btns[i].resourceId);
			buttonParams.weight = 1;
			buttonParams.height = btnHight;
			buttonParams.leftMargin = btnMargin;
			buttonParams.rightMargin = btnMargin;
			// With three buttons the row is built left to right as positive, neutral, negative:
			// pass 1 adds btn[2] and pass 2 adds btn[1], while each button still takes its text
			// and listener from its own btns slot.
			if(btns.length==3){
				if(i==1){
					buttonLayout.addView(btn[i+1], buttonParams);
				}else if(i==2){
					buttonLayout.addView(btn[i-1], buttonParams);
				}else{
					buttonLayout.addView(btn[i], buttonParams);
				}
			}else{
				buttonLayout.addView(btn[i], buttonParams);
			}
		}

		//对话框以线性布局显示
		LinearLayout v = new LinearLayout(mContext);
		v.setPadding(1, 1, 1, 1);
		contentLayout.setGravity(Gravity.CENTER);
		v.setOrientation(LinearLayout.VERTICAL);
		//增加titleLayout布局部分
		vParams = new LinearLayout.LayoutParams
				(LinearLayout.LayoutParams.MATCH_PARENT,
						titleLayoutHight);
		v.addView(titleLayout,vParams);
		vParams = new LinearLayout.LayoutParams
				(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
		// Weight 1 lets the content take whatever height the title and button rows leave.
		vParams.weight = 1;
		v.addView(contentLayout, vParams);
		// The button row is added only when there is at least one Btn.
		if(lenth!=0){
			vParams = new LinearLayout.LayoutParams
					(LinearLayout.LayoutParams.MATCH_PARENT, buttonLayoutHight);
			v.addView(buttonLayout,vParams);
		}
		v.setBackgroundColor(Color.WHITE);
		super.setView(v, bialogPadding,bialogPadding,bialogPadding,bialogPadding);
	}
	/**
	 * 设置按钮信息
	 *
	 * @param massageView  自定义的内容界面
	 * @param map_btns	包含了各个按钮属性的HashMap<key, value>,key是自己写好的，value是Btn对象
	 */
	public void setButtons(View massageView,HashMap<String, Btn> map_btns) {
		//选择自定义对话框
		if(type==TYPE_CUSTOM){
			// Reached only for TYPE_CUSTOM; with a null map btns stays as it was and setView still
			// runs with the given view.
			if(map_btns!=null){
				int length = map_btns.size();
				btns = new Btn[length];
				// Slots are filled by fixed key rather than by iterating the map, so its size
				// decides which keys are read; a two-entry map fills slots from the positive and
				// negative keys only.
				for (int i = 0; i < length; i++) {
					switch (i) {
					case 0:
						btns[i]= map_btns.get(DialogBox.Key_POSITIVE_BUTTON);
						break;
					case 1:
						btns[i]= map_btns.get(DialogBox.Key_NEGATIVE_BUTTON);
						break;
					case 2:
						btns[i]= map_btns.get(DialogBox.Key_NEUTRAL_BUTTON);
						break;
					default:
						break;
					}
				}
				 // Fewer buttons get more side padding; at density 2.0, starting from 4 px, one
				 // button gives 4 + (20 + 60) * 2 = 164 px per side and two buttons give 24.
				 if (length==1){
    					btnspaddingLR+=(btnspaddingChg+btnspaddingChg1)*2;
    				}else if (length==2){
    					btnspaddingLR+=btnspaddingChg;
    				}
			}
			// setView reads btns and btnspaddingLR, so it must follow the steps above.
			this.setView(massageView);
		}

	}

	public void setButtonsBackground(int resource) {
		// buttonLayout exists only after setView, so for a custom dialog call these setters after
		// setButtons.
		buttonLayout.setBackgroundResource(resource);
	}
	
	public void setMessageBackground(int resource) {
		contentLayout.setBackgroundResource(resource);
	}
	
	public void setTitleBackground(int resid) {
		titleLayout.setBackgroundResource(resid);
	}
	/**
	 * 初始化3个按钮的属性
	 *
	 */
	private HashMap initBtn() {
		// Each default button, when clicked, shows its own pressed background and white text,
		// reports its key to stateListener if one is set, then cancels the dialog.
		Btn btnPs = new Btn();
		btnPs.text = "确定";
		btnPs.resourceId = R.drawable.pf_dialog_bg;
		btnPs.onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnPos.setBackgroundResource(R.drawable.pf_dialog_press);
				btnPos.setTextColor(Color.WHITE);
				if (stateListener != null) {
					stateListener.OnClick(DialogBox.Key_POSITIVE_BUTTON);
				}
				DialogBox.this.cancel();
			}
		};

		Btn btnNu = new Btn();
		btnNu.text = "返回";
		btnNu.resourceId = R.drawable.pf_dialog_bg;
		btnNu.onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnNeu.setBackgroundResource(R.drawable.pf_dialog_press);
				btnNeu.setTextColor(Color.WHITE);
				if (stateListener != null) {
					stateListener.OnClick(DialogBox.Key_NEUTRAL_BUTTON);
				}
				DialogBox.this.cancel();
			}
		};

		Btn btnNg = new Btn();
		btnNg.text = "取消";
		btnNg.resourceId = R.drawable.pf_dialog_bg;
		btnNg.onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnNeg.setBackgroundResource(R.drawable.pf_dialog_press);
				btnNeg.setTextColor(Color.WHITE);
				if (stateListener != null) {
					
					stateListener.OnClick(DialogBox.Key_NEGATIVE_BUTTON);
				}
				DialogBox.this.cancel();
			}
		};
		HashMap map = new HashMap();
		map.put(DialogBox.Key_POSITIVE_BUTTON, btnPs);
		map.put(DialogBox.Key_NEUTRAL_BUTTON, btnNu);
		map.put(DialogBox.Key_NEGATIVE_BUTTON, btnNg);
		return map;
	}
	
	/**
	 * 初始化默认对话框内容栏界面
	 *
	 */

	 private View initMesssageView() {		
		LinearLayout vlayout = null;
		// Returns null for other types; the constructor calls this only for the default type.
		if (type==TYPE_DEFAILT) {
			vlayout = new LinearLayout(mContext);
			vlayout.setGravity(Gravity.CENTER);
			vlayout.setOrientation(LinearLayout.HORIZONTAL);
			vlayout.setPadding(layoutPaddingLR,layoutPaddingUD,layoutPaddingLR,layoutPaddingUD);
			messgageView = new ImageView(mContext);
			message = new TextView(mContext);
			message.setText("消息提示");
			message.setTextSize(TypedValue.COMPLEX_UNIT_DIP, messageTSize);
			message.setTextColor(Color.BLACK);
			LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams
					(LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
			messageParams.rightMargin = messageViewMarginR;
			// The icon stays empty until setMessageBtnResource sets an image.
			vlayout.addView(messgageView, messageParams);
			vlayout.addView(message);
		}
		return vlayout;
	}
	private LinearLayout.LayoutParams vParams;
	/**
	 * 初始化标题栏界面
	 */
	private void setInitTitle(){
		///初始化标题栏
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
				(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
		params.weight = 4;
		// With the icon GONE, the title text takes the whole row despite the 4 to 1 weights.
		imgIcon.setVisibility(View.GONE);//隐藏显示图标的地方
		titleLayout.addView(imgIcon,params);
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams
				(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
		params1.weight =1;
		titleLayout.addView(tvTitle,params1);
	}
	/**
	 * 设置消息栏的显示内容
	 *
	 * @param text	消息栏显示字符串
	 */
	public void setMessage(String text) {
		// message exists only for the default type, so custom dialogs skip this.
		if (type==TYPE_DEFAILT) {
			message.setText(text);
		}
	}
	/**
	 * 设置消息栏的显示图标
	 *
	 * @param resid	图标对应的资源ID
	 */
	public void setMessageBtnResource(int resid) {
		if (type==TYPE_DEFAILT) {
			messgageView.setImageResource(resid);
		}
	}
	/**
	 * GET监听,若点击确定或返回按钮时,会执行onclick方法
	 *
	 * @param onClick	GET监听对象
	 */
	public void getClickedState(OnStateListener onClick) {
		this.stateListener = onClick;
	}
	/**
	 * 关闭对话框
	 */
	public void Close(){
		this.cancel();
	}
	/**
	 * 设置按钮的显示隐藏属性
	 *
	 * @param id	按钮编号
	 * @param visibility	如：控件.GONE,控件.VISIBLE,控件.INVISIBLE
	 */
	public void setBtnVisible(int id,int visibility){
		// id indexes btn: 0 positive, 1 negative, 2 neutral. Remembering the old state lets
		// repeated calls with the same visibility leave count and padding unchanged.
		boolean wasGone = btn[id].getVisibility()==View.GONE;
		btn[id].setVisibility(visibility);		
		// count is the number of GONE buttons; only a button going GONE or coming back moves the
		// padding. The second GONE adds a further 30dp, and showing undoes the same steps.
		// INVISIBLE counts as shown.
		if(visibility==View.GONE && !wasGone){
	    	// At density 2.0, starting from 4 px, hiding one button gives 24, hiding a second
	    	// gives 104, and showing one again subtracts 20 and 60, back to 24.
	    	btnspaddingLR+=btnspaddingChg;
	    		if (count==1){
	    			btnspaddingLR+=btnspaddingChg1;
	    		}   		
	    	count++;
		}else if(visibility!=View.GONE && wasGone){
			btnspaddingLR-=btnspaddingChg;
			if (count==2){
    			btnspaddingLR-=btnspaddingChg1;
    		}
			if (count>0)
			count--;
		}
		 // The new padding applies at once, so buttonLayout must already exist.
		 buttonLayout.setPadding(btnspaddingLR, btnspaddingUD, btnspaddingLR, btnspaddingUD);
	}
	/**
	 * 设置标题栏的显示隐藏属性
	 *
	 * @param visibility	如：控件.GONE,控件.VISIBLE,控件.INVISIBLE
	 */
	public void setTitleVisible(int visibility){
		titleLayout.setVisibility(visibility);
	}
	/**
	 * 设置按钮栏的显示隐藏属性
	 *
	 * @param visibility	如：控件.GONE,控件.VISIBLE,控件.INVISIBLE
	 */
	public void setBtnVisible(int visibility){
		// Hides or shows the whole row without touching count or the padding.
		buttonLayout.setVisibility(visibility);
	}
	/**
	 * DIABOX重写监听
	 */
	public interface OnKeyEvent{
		void onKeyDown(int keyCode, KeyEvent event);
	}
	/**
	 * 设置onKeyDown监听
	 */
	public void setOnKeyEvent(OnKeyEvent event){
		this.keyevent=event;
	}
	/**
	 * DIABOX的重写方法
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The listener is only notified; it cannot consume the key, since the base handling runs
		// after it and its result is returned.
		if(keyevent!=null)
			keyevent.onKeyDown(keyCode, event);
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * 获得确定按钮
	 */
	public Button getBtnPos(){
		return btnPos;
	}
	/**
	 * 获得取消按钮
	 */
	public Button getBtnNeg(){
		return btnNeg;
	}
	/**
	 * 获得返回按钮
	 */
	public Button getBtnNeu(){
		return btnNeu;
	}
	/**
	 * 设置对话框显示的宽和高,小于200的值不生效
	 * @param width		宽
	 * @param height	高
	 */
	public void setWindowsize(int width,int height){
		// Both flags reset on every call, so setWindowsize(600, 100), for example, overrides only
		// the width and drops any height set before.
		isChangedWidth = false;
		isChangedHeight = false;
		if (width >= 200) {
			this.width=width;
			isChangedWidth = true;
		}
		if (height >= 200) {
			this.height=height;
			isChangedHeight = true;
		}
	}
	/**
	 * 用于设置DIABOX图标<br>
	 * 注意：该图标默认隐藏<br>
	 */
	@Override
	public void setIcon(int resId) {
		this.imgIcon.setImageResource(resId);
		imgIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
	}
	/**
	 * 用于设置DIALOG标题字符串<br>
	 * 注意：标题居中对齐，单行显示，超出部分将以省略号代替
	 */
	@Override
	public void setTitle(CharSequence title) {
		this.tvTitle.setEllipsize(TextUtils.TruncateAt.END);
		this.tvTitle.setSingleLine();
		// These params replace the weighted ones from setInitTitle.
		this.tvTitle.setLayoutParams(new LinearLayout.LayoutParams
				(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		this.tvTitle.setGravity(Gravity.CENTER);
		this.tvTitle.setText(title);
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP,titleSize); //大小为20dp
		tvTitle.setTextColor(Color.BLACK);
	}
	/**
	 * set返回,确定,取消等按钮文字大小
	 * @param btnTSize
	 */
	public void setBtnTSize(float btnTSize) {
		// The stored size is also what setView applies to buttons it sets up later.
		this.btnTSize = btnTSize;
		// A default-type dialog built its buttons already, so they take the size now.
		for (Button b : btn) {
			b.setTextSize(TypedValue.COMPLEX_UNIT_DIP, btnTSize);
		}
	}
	/**
	 * 显示对话框
	 */
	@Override
	public void show() {
		super.show();
		// Only the flagged dimensions are written back, as pixels, after the window has been
		// shown; the others keep the window's own values.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		if(isChangedWidth){
			params.width =width ;
		}
		if(isChangedHeight){
			params.height =height;
		}
		getWindow().setAttributes(params);
	}
	
	/**
	 * Plain description of one button that setView copies onto the matching Button; only the
	 * entries from initBtn notify stateListener and cancel the dialog, so custom listeners do
	 * their own closing.
	 */
	public static class Btn{
		/**
		 * 按钮文本
		 */
		public String text;
		/**
		 * 背景图片id
		 */
		public int resourceId;
		/**
		 * 按钮点击监听
		 */
		public View.OnClickListener onClickListener;
	}
	

}
