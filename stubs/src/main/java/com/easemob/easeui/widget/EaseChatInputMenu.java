/*
 * Inflates its layout and wires the emoticon menu, send button and toggles in the constructor, so
 * extend items can be registered at any time; the chat UI library's EaseChatInputMenu builds its
 * menus in init(), and items must be registered before that call.
 */
package com.easemob.easeui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvidor.tcm.member.R;
import com.easemob.easeui.widget.emojicon.EaseEmojiconMenu;

/**
 * Stand-in for the chat UI library's input menu: text box, emoticon and "more" toggles, send button,
 * and the extend menu (items registered by the chat screen, each clickable).
 */
public class EaseChatInputMenu extends LinearLayout {

	public interface ChatInputMenuListener {
		void onSendMessage(String content);
	}

	public interface EaseChatExtendMenuItemClickListener {
		void onClick(int itemId, View view);
	}

	private final EditText editText;
	private final View extendContainer, emojiconContainer;
	private final ViewGroup extendMenu;
	private final EaseEmojiconMenu emojiconMenu;
	private ChatInputMenuListener listener;

	public EaseChatInputMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.ease_widget_chat_input_menu, this);
		editText = (EditText) findViewById(R.id.et_sendmessage);
		extendContainer = findViewById(R.id.extend_menu_container);
		extendMenu = (ViewGroup) findViewById(R.id.extend_menu);
		emojiconContainer = findViewById(R.id.emojicon_menu_container);
		emojiconMenu = (EaseEmojiconMenu) findViewById(R.id.emojicon);
		emojiconMenu.setEmojiconMenuListener(new EaseEmojiconMenu.EaseEmojiconMenuListener() {
			@Override
			public void onExpressionClicked(String emojicon) {
				editText.append(emojicon);
			}
		});
		findViewById(R.id.btn_send).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = editText.getText().toString();
				if (content.trim().length() > 0 && listener != null) {
					editText.setText("");
					listener.onSendMessage(content);
				}
			}
		});
		findViewById(R.id.btn_more).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				emojiconContainer.setVisibility(GONE);
				extendContainer.setVisibility(extendContainer.getVisibility() == VISIBLE ? GONE : VISIBLE);
			}
		});
		findViewById(R.id.iv_face_normal).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				extendContainer.setVisibility(GONE);
				emojiconContainer.setVisibility(emojiconContainer.getVisibility() == VISIBLE ? GONE : VISIBLE);
			}
		});
	}

	public void setChatInputMenuListener(ChatInputMenuListener listener) {
		this.listener = listener;
	}

	public EaseEmojiconMenu getEmojiconMenu() {
		return emojiconMenu;
	}

	/** adds an item (name, icon) to the extend menu; a click calls listener.onClick(itemId, view) */
	public void registerExtendMenuItem(int nameRes, int drawableRes, final int itemId,
			final EaseChatExtendMenuItemClickListener listener) {
		View item = LayoutInflater.from(getContext()).inflate(R.layout.ease_chat_menu_item, extendMenu, false);
		((ImageView) item.findViewById(R.id.image)).setImageResource(drawableRes);
		((TextView) item.findViewById(R.id.text)).setText(nameRes);
		item.setTag(itemId);
		item.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(itemId, v);
			}
		});
		extendMenu.addView(item);
	}

	public void addMenuItem(int nameRes, int drawableRes, int itemId, EaseChatExtendMenuItemClickListener listener) {
		registerExtendMenuItem(nameRes, drawableRes, itemId, listener);
	}

	public void removeMenuItem(int[] itemIds) {
		for (int id : itemIds) {
			View item = extendMenu.findViewWithTag(id);
			if (item != null) {
				extendMenu.removeView(item);
			}
		}
	}

	public void hideExtendMenuContainer() {
		extendContainer.setVisibility(GONE);
		emojiconContainer.setVisibility(GONE);
	}
}
