package com.easemob.easeui;

/**
 * Stand-in for the chat UI library's constants: the chat screen's argument names and chat types.
 */
public class EaseConstant {
	/** argument: the user name of the other party */
	public static final String EXTRA_USER_ID = "userId";
	/** argument: the chat type, {@link #CHATTYPE_SINGLE} when absent */
	public static final String EXTRA_CHAT_TYPE = "chatType";

	public static final int CHATTYPE_SINGLE = 1;
}
