/*
 * Shows a member's basic profile as a form of labelled rows, filled from a UserInfo object.
 * onCreate must call initData before initiUI, because initiUI reads the userInfo field that
 * initData builds. Each row's label is set from a string resource, and its input is pre-filled
 * only when the matching value is present. The sex and birth-date rows are clickable: onClick
 * opens a choice dialog or a date picker for them. Those choices only change the text on screen;
 * userInfo keeps its original values.
 */
package com.calvidor.tcm.member;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvidor.tcm.member.base.BaseActivity;
import com.calvidor.tcm.member.bean.UserInfo;
import com.calvidor.tcm.member.manager.MyFragmentActivityManager;
import com.calvidor.tcm.member.util.MemberTools;
import com.calvidor.tcm.member.view.DateAndTimePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint({"NewApi", "SimpleDateFormat"})
@Deprecated
public class TheBasicInformationActivity extends BaseActivity implements View.OnClickListener{

	/**日志标识**/
	private final String TAG="TheBasicInformationActivity"; 
	
    private static final int CODE_SEND_SUCCESS = 0;//获取认证码成功
    private static final int CODE_USERID_PHONE_ERROR = 1;//获取认证码-用户ID和手机号不匹配
    private static final int CODE_MSG_ERROR = 2;//获取认证码-短信发送错误
    private static final int CODE_GET_AUTHCODE_SPACE_SHORT = 3;//获取认证码-获取太频繁
    private static final int CODE_VERIFY_SUCCESS = 4;//验证认证码-验证通过
    private static final int CODE_VERIFY_FAIL = 5;//验证认证码-验证不通过
    private static final int CODE_TIME_OUT = 6;//验证认证码-认证码超时失效
    private static final int CODE_VERIFY_USERID_PHONE_ERROR = 7;//验证认证码-用户ID和手机号不匹配
    private static final int CODE_SYSTEM_ERROR = 8;//获取认证码-发生未知错误
    private static final int FUNCODE_CHANGE_GET_AUTHCODE = 0x5e1;//获取可重新绑定到手机上的验证码接口码
    private static final int FUNCODE_CHANGE_VERIFY_AUTHCODE = 0x5e2;//验证可重新绑定到手机上的验证码接口码
	
	/**上下文**/
	private Context context;
	
	// Label of the sex row; its value is shown separately in tSex1.
	private TextView TSex;
	
	/**返回键**/
	private ImageView back;
	
	/**标题**/
	private TextView title;
	
	/**保存**/
	private TextView save;
	
	/**姓名**/
	private TextView tName;
	/**姓名（用户输入）**/
	private EditText eName;
	
	/**昵称**/
	private TextView tNickName;
	/**昵称（用户输入）**/
	private EditText eNickName;
	
	/**性别**/
	private TextView tSex1;
	// Clickable sex row; onClick routes taps on it to choiceSexDialog.
	private LinearLayout sexLayout;
	/**性别（用户输入）**/
	private EditText eSex;
	
	/**身份证**/
	private TextView tID;
	/**身份证（用户输入）**/
	private EditText eID;
	
	/**出生年月日**/
	private TextView birthTitle;
	/**出生年月日**/
	private TextView birthContent;
	
	// Clickable birth-date row; onClick routes taps on it to showDatePickerDialog.
	private LinearLayout layoutBirthDate;
	
	/**出生年月日（用户输入）**/
	private EditText eBirthText;
	
	
	/**手机号码**/
	private TextView tMobilePhoneNumber;
	/**手机号码（用户输入）**/
	private EditText eMobilePhoneNumber;
	
	/**E_mall**/
	private TextView tE_mail;
	/**E_mall（用户输入）**/
	private EditText eE_mail;
	
	/**联系电话**/
	private TextView tTelephone;
	/**联系电话（用户输入）**/
	private EditText eTelephone;
	
	/**联系地址**/
	private TextView tAddress;
	/**联系地址（用户输入）**/
	private EditText eAddress;
	/**紧急联系人**/
	private TextView tLinkman;
	/**紧急联系人（用户输入）**/
	private EditText eLinkman;
	/**紧急联系电话**/
	private TextView tContactTelephone;
	/**紧急联系电话（用户输入）**/
	private EditText eContactTelephone;
	
	// Built by initData and only read afterwards; it stays null until initData runs, so any
	// earlier read would throw.
	private UserInfo userInfo =null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_the_basic_information);
		initData();
		initiUI();
	}

	// Fills a new UserInfo with fixed values through its setters. initiUI copies these into the
	// form.
	private void initData() {
		userInfo = new UserInfo();
		userInfo.setAddress("北京");
		userInfo.setAutoLoad(0);
		userInfo.setEMail("member@mail.example");
		userInfo.setUserID(851);
		userInfo.setPhone("13000000000");
		userInfo.setPidCode("452782465164816441");
		userInfo.setEmergencyPhone("12345678");
		userInfo.setEmergencyContact("123456789");
		userInfo.setStrMemberAccount("本拉登");
		userInfo.setSexCode(0);
		userInfo.setMemberName("小白菜");
		userInfo.setBirthday(new Date());
		userInfo.setNickName("小二哥");
	}

	// Looks up every row, sets its label and input type, copies the matching userInfo value into
	// it, and wires the two clickable rows to this activity.
	private void initiUI() {
		context =this;
		
		/**初始化返回键**/
		back =(ImageView) findViewById(R.id.id_title_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		/**标题**/
		title =(TextView) findViewById(R.id.id_title);
		title.setText(getString(R.string.baseMsg));
		
		/**姓名**/
		tName = (TextView) findViewById(R.id.id_item1).findViewById(R.id.id_item_the_information_menu_text);
		tName.setText(getResources().getString(R.string.per_loadname));
		// Each row includes the same item layout, so the shared child IDs repeat. Searching inside
		// the row container (id_item1 here) picks the right label and field.
		eName = (EditText) findViewById(R.id.id_item1).findViewById(R.id.id_item_the_information_menu_edittext);
		// An empty or null name leaves the field showing whatever the layout defines.
		if (!TextUtils.isEmpty(userInfo.getMemberName())) {
			eName.setText(userInfo.getMemberName());
		}
		
		/**昵称*/
		tNickName= (TextView) findViewById(R.id.id_item10).findViewById(R.id.id_item_the_information_menu_text);
		tNickName.setText(getResources().getString(R.string.nickName));
		eNickName = (EditText) findViewById(R.id.id_item10).findViewById(R.id.id_item_the_information_menu_edittext);
		// Input is cut at 10 characters; this also applies to text set in code.
		eNickName.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) }); // 设置输入长度不超过10
		String nickName= userInfo.getNickName();
		// A value equal to the literal text "null" is treated as missing, like a null or empty
		// one.
		if (null != nickName
				&& !TextUtils.isEmpty(nickName)&&!nickName.equals("null")) {
			eNickName.setText(nickName);
		}
		
		/**
		 * 设置性别
		 */
		tSex1= (TextView) findViewById(R.id.id_item4).findViewById(R.id.id_item_the_information_menu_text2);
		// Found from the activity root, not inside id_item4, so its ID must be unique in the whole
		// layout.
		sexLayout= (LinearLayout) findViewById(R.id.id_item_the_basic_imformation_sex_linerlayout);
		TSex=(TextView) findViewById(R.id.id_item4).findViewById(R.id.id_item_the_information_menu_text);
		TSex.setText(getResources().getString(R.string.sex));
		eSex = (EditText) findViewById(R.id.id_item4).findViewById(R.id.id_item_the_information_menu_edittext);
		// The sex value is shown as read-only text in tSex1; the edit field is hidden.
		eSex .setVisibility(View.GONE);
		eSex.setFocusable(true);
		eSex.setCursorVisible(true);
		
		tSex1.setVisibility(View.VISIBLE);
		// Code 0 leaves tSex1 with its layout text, 1 shows man, 2 shows woman, and any other
		// value such as 3 shows unknown. initData sets 0, so no text is set here.
		if (userInfo.getSexCode() != 0) {
			if (userInfo.getSexCode() == 1) {
				tSex1.setText(getResources().getString(R.string.per_man));
			} else if (userInfo.getSexCode() == 2) {
				tSex1.setText(getResources().getString(R.string.per_woman));
			}else {
				tSex1.setText(getResources().getString(R.string.per_unkonw));
			}
		}
		sexLayout.setOnClickListener(this);
		
		/**身份证**/
		tID= (TextView) findViewById(R.id.id_item2).findViewById(R.id.id_item_the_information_menu_text);
		tID.setText(getResources().getString(R.string.identity_card));
		eID = (EditText) findViewById(R.id.id_item2).findViewById(R.id.id_item_the_information_menu_edittext);
		String strPidCode = userInfo.getPidCode();
		// equalsIgnoreCase also skips "NULL" or "Null". The null check after isEmpty adds nothing,
		// since isEmpty already returns true for null.
		if (!TextUtils.isEmpty(strPidCode)&&strPidCode != null&&!strPidCode.equalsIgnoreCase("null")) {
			eID.setText(strPidCode);
		}
		// Plain text input, so ID numbers that contain letters can be typed.
		eID.setInputType(InputType.TYPE_CLASS_TEXT);
		
		/**手机号码赫*/
		tMobilePhoneNumber = (TextView) findViewById(R.id.id_item3).findViewById(R.id.id_item_the_information_menu_text);
		tMobilePhoneNumber.setText(getResources().getString(R.string.cell_phone_number));
		eMobilePhoneNumber = (EditText) findViewById(R.id.id_item3).findViewById(R.id.id_item_the_information_menu_edittext);
		String strPhone = userInfo.getPhone();
		if (null != strPhone && !TextUtils.isEmpty(strPhone)&&!strPhone.equals("null")) {
			eMobilePhoneNumber.setText(strPhone);
		}
		eMobilePhoneNumber.setInputType(InputType.TYPE_CLASS_PHONE);// 电话号码
		
		//联系电话
		tTelephone = (TextView) findViewById(R.id.id_item11).findViewById(R.id.id_item_the_information_menu_text);
		tTelephone.setText(getResources().getString(R.string.contact_telephone_number));
		eTelephone = (EditText) findViewById(R.id.id_item11).findViewById(R.id.id_item_the_information_menu_edittext);
		// This contact number comes from getUserPhone, which is separate from getPhone used for
		// the mobile row.
		String userPhone= userInfo.getUserPhone();
		if (null != userPhone && !TextUtils.isEmpty(userPhone)&&!userPhone.equals("null")) {
			eTelephone.setText(userPhone);
		}
		eTelephone.setInputType(InputType.TYPE_CLASS_PHONE);// 电话号码
		
		/**E_mall*/
		tE_mail = (TextView) findViewById(R.id.id_item6).findViewById(R.id.id_item_the_information_menu_text);
		tE_mail.setText(getResources().getString(R.string.contact_Emall));
		eE_mail = (EditText) findViewById(R.id.id_item6).findViewById(R.id.id_item_the_information_menu_edittext);
		String strEMail = userInfo.getEMail();
		if (null != strEMail && !TextUtils.isEmpty(strEMail)&&!strEMail.equals("null")) {
			eE_mail.setText(strEMail);
		}
		eE_mail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		
		/**联系地址*/
		tAddress = (TextView) findViewById(R.id.id_item7).findViewById(R.id.id_item_the_information_menu_text);
		tAddress.setText(getResources().getString(R.string.contact_addres));
		eAddress = (EditText) findViewById(R.id.id_item7).findViewById(R.id.id_item_the_information_menu_edittext);
		String address = userInfo.getAddress();
		// TextUtils.isEmpty returns true for null, so equals is only reached on a non-null
		// address.
		if (!TextUtils.isEmpty(address)&&!address.equals("null"))
			eAddress.setText(userInfo.getAddress());
		
		/**紧急联系人**/
		tLinkman = (TextView) findViewById(R.id.id_item8).findViewById(R.id.id_item_the_information_menu_text);
		tLinkman.setText(getResources().getString(R.string.tLinkman));
		eLinkman = (EditText) findViewById(R.id.id_item8).findViewById(R.id.id_item_the_information_menu_edittext);
		String strEmergencyContact = userInfo.getEmergencyContact();
		if (!TextUtils.isEmpty(strEmergencyContact)&&!strEmergencyContact.equals("null"))
			eLinkman.setText(strEmergencyContact);

		/**紧急联系电话*/
		tContactTelephone= (TextView) findViewById(R.id.id_item9).findViewById(R.id.id_item_the_information_menu_text);
		tContactTelephone.setText(getResources().getString(R.string.tContactTelephone));
		
		eContactTelephone = (EditText) findViewById(R.id.id_item9).findViewById(R.id.id_item_the_information_menu_edittext);
		String strEmergencyPhone = userInfo.getEmergencyPhone();
		if (null != strEmergencyPhone && !TextUtils.isEmpty(strEmergencyPhone)&&!strEmergencyPhone.equals("null")) {
			eContactTelephone.setText(strEmergencyPhone);
		}
		eContactTelephone.setInputType(InputType.TYPE_CLASS_PHONE);
		
		
		/**
		 * 出生年月日
		 */
		birthTitle =(TextView) findViewById(R.id.id_item5).findViewById(R.id.id_item_the_information_menu_text);
		birthTitle.setText(getResources().getString(R.string.birth_date));
		eBirthText = (EditText) findViewById(R.id.id_item5).findViewById(R.id.id_item_the_information_menu_edittext);
		// The birth date is shown in text2 as read-only text instead of the edit field; a date is
		// picked through the row click, not typed.
		eBirthText.setCursorVisible(false);
		eBirthText.setVisibility(View.GONE);
		birthContent = (TextView) findViewById(R.id.id_item5).findViewById(R.id.id_item_the_information_menu_text2);
		birthContent.setVisibility(View.VISIBLE);
		Date birthDate= userInfo.getBirthday();
		// The pattern gives a four-digit year, then a two-digit month and a two-digit day, joined
		// by hyphens.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String formatDate = MemberTools.formatDate(birthDate, dateFormat);
		birthContent.setText(formatDate);
		
		layoutBirthDate= (LinearLayout) findViewById(R.id.id_layout_birth_date);
		layoutBirthDate.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the sex row, the birth-date row and the back button are registered here. Any other
		// ID falls through and does nothing.
		switch (v.getId()) {
		case R.id.id_item_the_basic_imformation_sex_linerlayout:
			choiceSexDialog();
			break;
		case R.id.id_layout_birth_date:
			showDatePickerDialog();
			break;
		case R.id.id_title_back:
			// Removes this activity from the manager's record before finishing, so that record and
			// the back stack stay in step.
			MyFragmentActivityManager myFragmentActivityManager = MyFragmentActivityManager.newInstance(getApplicationContext());
			myFragmentActivityManager.popOneActivity(this);
			this.finish();	
			break;
		}
	}
	
	private void choiceSexDialog(){
		// show() runs before setContentView because AlertDialog installs its own content when
		// first shown. Setting the window content afterwards replaces it with the dialog_sex
		// layout.
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_sex);

		TextView m=(TextView) window.findViewById(R.id.id_sex_man);
		TextView wm=(TextView) window.findViewById(R.id.id_sex_woman);
		TextView un=(TextView) window.findViewById(R.id.id_sex_unknow);
    	// Each choice writes its label into tSex1 and cancels the dialog. userInfo's sex code is
    	// not changed.
    	m.setOnClickListener(new View.OnClickListener() {  			
			@Override
			public void onClick(View v) {
				tSex1.setText(getResources().getString(R.string.per_man));
				dialog.cancel();
			}
		});
		wm.setOnClickListener(new View.OnClickListener() {  			
			@Override
			public void onClick(View v) {
				tSex1.setText(getResources().getString(R.string.per_woman));
				dialog.cancel();
			}
		});
		un.setOnClickListener(new View.OnClickListener() {  			
			@Override
			public void onClick(View v) {
				tSex1.setText(getResources().getString(R.string.per_unkonw));
				dialog.cancel();
			}
		});
		
	}
	
	
	private void showDatePickerDialog() {
		// Builds a picker and attaches a single button listener. That listener copies the picked
		// string into birthContent.
		final DateAndTimePickerDialog pickerDialog = new DateAndTimePickerDialog(this, null);
		pickerDialog.setButtonOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String dateString = pickerDialog.getThePickerString();
				// A null or empty picker string keeps the old text and shows a tip toast instead.
				if (dateString != null && !dateString.equals("")) {
					birthContent.setText(dateString);
				} else {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.dialog_date_picker_tips),
							Toast.LENGTH_SHORT).show();
				}
				// The picker is cancelled whether or not a date was taken.
				pickerDialog.cancel();
			}
		});
	}
}
