package com.easemob.chat;

/**
 * Stand-in for the IM SDK's chat options (notification and call settings the app sets).
 */
public class EMChatOptions {
	/**
	 * The stub only stores these flags; the SDK acts on them.
	 */
	boolean notifyBySoundAndVibrate, noticeBySound, noticedByVibrate, useSpeaker, showNotificationInBackground,
			acceptInvitationAlways = true;

	public void setNotifyBySoundAndVibrate(boolean value) {
		notifyBySoundAndVibrate = value;
	}

	public void setNoticeBySound(boolean value) {
		noticeBySound = value;
	}

	public void setNoticedByVibrate(boolean value) {
		noticedByVibrate = value;
	}

	public void setUseSpeaker(boolean value) {
		useSpeaker = value;
	}

	public void setShowNotificationInBackgroud(boolean value) {
		showNotificationInBackground = value;
	}

	public void setAcceptInvitationAlways(boolean value) {
		acceptInvitationAlways = value;
	}
}
