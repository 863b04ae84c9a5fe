package com.easemob.chatuidemo.domain;

/**
 * Stand-in for the chat UI demo's example emoticon group: plain emoticon characters.
 */
public class EmojiconExampleGroupData {
	public static String[] getData() {
		return new String[] { "☺", "☹", "♥", "★", "☀", "☂", "✌", "✔" };
	}
}
