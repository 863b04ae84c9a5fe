/*
 * Static helpers for the member app. The only shared input is the run mode read from the config
 * preferences: getConnectionUrl and getPushKey both branch on it. The screen launchers go through
 * one private startActivity, which adds the new-task flag when the caller is not an Activity. The
 * rest are standalone conversions: MD5 to lowercase hex, password and list checks, and turning
 * server timestamps into display text.
 */
package com.calvidor.tcm.member.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.calvidor.mhub.virtual.upgrade.utils.UpdateUtils;
import com.calvidor.tcm.member.TcmWebViewActivity;
import com.calvidor.tcm.member.bean.DoctorMessage;
import com.calvidor.tcm.member.hx.ChatActivity;
import com.calvidor.tcm.member.log.Logcat;
import com.calvidor.tcm.member.manager.MyFragmentActivityManager;
import com.calvidor.tcm.member.mode.ConfigConstants;
import com.calvidor.tcm.member.mode.Mode;
import com.easemob.easeui.EaseConstant;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 会员端常用工具
 */
public class MemberTools {

	private static final String TAG = "MemberTools";

	/** 站内信时间的显示格式(CommUtils按此格式排序) */
	private static final String STATION_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/** "/Date(1400000000000+0800)/" 形式的时间 */
	private static final Pattern JSON_DATE = Pattern.compile("^/Date\\((-?\\d+)([+-]\\d{4})?\\)/$");

	/**
	 * 服务器地址: 已保存的连接地址(config文件的connectUrl)，否则为所选模式的地址(无模式时为正式地址)
	 */
	public static String getConnectionUrl(Context context) {
		// A saved address always wins, so changing the mode has no effect while one is stored.
		String url = SharedPreferencesUtils.getString(context, ConfigConstants.CONFIG_FILE_NAME,
				ConfigConstants.CONFIG_KEY);
		if (!TextUtils.isEmpty(url)) {
			return url;
		}
		String mode = getMode(context);
		// Calling equals on the constant tolerates a missing mode, which falls through to the
		// official address.
		if (Mode.TEST.equals(mode)) {
			return ConfigConstants.TEST_SERVER_URL;
		} else if (Mode.TRYOUT.equals(mode)) {
			return ConfigConstants.TRY_OUT_SERVER_URL;
		}
		return ConfigConstants.OFFICIAL_SERVER_URL;
	}

	private static String getMode(Context context) {
		return SharedPreferencesUtils.getString(context, ConfigConstants.CONFIG_FILE_NAME, Mode.MODE);
	}

	/**
	 * 当前版本名称，取不到时为空串
	 */
	public static String getVersionName(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			// versionName may be unset in the package info, so null is mapped to the empty string,
			// the same as the error case.
			return name == null ? "" : name;
		} catch (Exception e) {
			Logcat.e(TAG, "getVersionName: " + e);
			return "";
		}
	}

	/**
	 * 推送的api key，按所选模式(与IM的appkey一样，无模式或其他值时为正式)
	 */
	public static String getPushKey(Context context) {
		String mode = getMode(context);
		if (Mode.TEST.equals(mode)) {
			return "your_push_api_key_test"; // 测试
		} else if (Mode.TRYOUT.equals(mode)) {
			return "your_push_api_key_tryout"; // 试用
		}
		return "your_push_api_key_official"; // 正式
	}

	/**
	 * 登录地址的clientinfo参数: URL编码后的JSON {"ChannelId":推送channelId,"DeviceType":"android","Version":版本名称}
	 */
	public static String getURLEncoderParams(Context context, String channelId)
			throws UnsupportedEncodingException {
		// Passing true keeps insertion order, so the JSON is always ChannelId, DeviceType,
		// Version. URLEncoder then escapes it for the query, e.g. braces become %7B and %7D.
		JSONObject info = new JSONObject(true);
		info.put("ChannelId", channelId);
		info.put("DeviceType", "android");
		info.put("Version", getVersionName(context));
		return URLEncoder.encode(info.toJSONString(), "UTF-8");
	}

	/**
	 * 字符串的MD5(32位小写)
	 */
	public static String getMD5Code(String str) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// A null str throws inside the try, so it also yields null.
			return toHex(digest.digest(str.getBytes("UTF-8")));
		} catch (Exception e) {
			Logcat.e(TAG, "getMD5Code: " + e);
			return null;
		}
	}

	/**
	 * 文件的MD5(32位小写)，读取失败时为null
	 */
	public static String getMd5ByFile(File file) {
		try {
			return UpdateUtils.fileMD5(file);
		} catch (Exception e) {
			Logcat.e(TAG, "getMd5ByFile: " + e);
			return null;
		}
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// Masking to 0..255 gives exactly two hex digits per byte, e.g. -1 gives "ff" and 10
			// gives "0a", so a 16-byte digest makes 32 characters.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	/**
	 * 密码规则: 长度大于6位并且包含有字母
	 */
	public static boolean verifyPassword(String password) {
		// The length must be at least 7, and one ASCII letter anywhere is enough: "abc1234"
		// passes, while "abc123" and "1234567" fail.
		return password != null && password.length() > 6
				&& Pattern.compile("[A-Za-z]").matcher(password).find();
	}

	/**
	 * 列表中是否已有该咨询消息(按DoctorMessage.equals比较)
	 */
	public static boolean isContain(DoctorMessage message, List<DoctorMessage> list) {
		// A null message or list gives false instead of throwing.
		return message != null && list != null && list.contains(message);
	}

	/**
	 * 站内信的CreateTime("/Date(毫秒+时区)/"或毫秒数)转为"yyyy-MM-dd HH:mm:ss"；无法解析时原样返回
	 */
	public static String parseDate(String createTime) {
		if (TextUtils.isEmpty(createTime)) {
			return createTime;
		}
		// Only the trimmed copy is parsed; on failure the untrimmed input is returned.
		String millis = createTime.trim();
		Matcher matcher = JSON_DATE.matcher(millis);
		if (matcher.matches()) {
			// Group 1 is the signed millisecond count. The optional offset group is ignored, so
			// the time is shown in the default zone, e.g. "/Date(1400000000000+0800)/" is
			// formatted from 1400000000000 alone.
			millis = matcher.group(1);
		}
		try {
			// Text that neither matches the pattern nor is a plain number, such as "yesterday",
			// fails parseLong and comes back unchanged.
			return new SimpleDateFormat(STATION_DATE_FORMAT, Locale.getDefault()).format(new Date(
					Long.parseLong(millis)));
		} catch (NumberFormatException e) {
			return createTime;
		}
	}

	/**
	 * 按格式输出日期，日期为空时为空串
	 */
	public static String formatDate(Date date, SimpleDateFormat format) {
		return date == null ? "" : format.format(date);
	}

	/**
	 * 打开网页界面
	 */
	public static void goToWebViewActivity(Context context, String url) {
		Intent intent = new Intent(context, TcmWebViewActivity.class);
		intent.putExtra("webUrl", url);
		startActivity(context, intent);
	}

	/**
	 * 打开与医生的聊天界面，参数为ChatFragment读取的arguments
	 */
	public static void goToChatActivity(Context context, DoctorMessage doctorMessage) {
		Intent intent = new Intent(context, ChatActivity.class);
		intent.putExtra(EaseConstant.EXTRA_CHAT_TYPE, EaseConstant.CHATTYPE_SINGLE);
		// 医生的环信账号(ChatFragment以"userId"读取)
		intent.putExtra(EaseConstant.EXTRA_USER_ID, doctorMessage.getHX_UserName());
		// 咨询状态: 0诊前咨询 1、2初诊 4、5复诊(2、5已结束)
		intent.putExtra("chat_type", doctorMessage.getType());
		intent.putExtra("user_nickname", doctorMessage.getDoctorName());
		intent.putExtra("MedicalTitle", doctorMessage.getMedicalTitle());
		intent.putExtra("MedicalRecordId", doctorMessage.getMedicalRecordId());
		intent.putExtra("Depart", doctorMessage.getDepart());
		intent.putExtra("ConsultId", doctorMessage.getConsultId());
		startActivity(context, intent);
	}

	/**
	 * 安装下载的apk
	 */
	public static void installApp(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// The new-task flag is set unconditionally here, and the context is called directly rather
		// than through the helper below.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 退出应用: 关闭所有打开的界面并结束进程
	 */
	public static void quitApp(Context context) {
		// Every screen the manager tracks is finished first, and only then is the own process
		// killed.
		MyFragmentActivityManager.newInstance(context).finishAllActivity();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	private static void startActivity(Context context, Intent intent) {
		// Starting an activity from a non-Activity context, such as the application, throws unless
		// the new-task flag is set. An Activity keeps its own task.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
