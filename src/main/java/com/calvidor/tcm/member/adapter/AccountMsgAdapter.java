/*
 * Binds each AccountInfo to an item_list_account row, showing its account text and passing taps to
 * a single callback supplied at construction. Tapping the text calls the click method and tapping
 * the delete button calls the delete method, each with the tapped view and that row's item.
 */
package com.calvidor.tcm.member.adapter;

import android.content.Context;
import android.view.View;

import com.calvidor.tcm.member.R;
import com.calvidor.tcm.member.base.CommonAdapter;
import com.calvidor.tcm.member.base.ViewHolder;
import com.calvidor.tcm.member.bean.AccountInfo;

import java.util.List;

public class AccountMsgAdapter extends CommonAdapter<AccountInfo> {
	/**
	 * Set only in the constructor and called from both click handlers with no null check, so
	 * callers must pass a non-null listener.
	 */
	private OnAccountListItemClickListener mOnAccountListItemClickListener;

	public AccountMsgAdapter(Context context, List<AccountInfo> mDatas,
			OnAccountListItemClickListener onAccountListItemClickListener) {
		super(context, mDatas);
		this.mOnAccountListItemClickListener = onAccountListItemClickListener;
	}

	public interface OnAccountListItemClickListener {
		void onAccountListItemClickListener(View v, AccountInfo item);
		void onAccountListItemDeleteListener(View v,AccountInfo item);
	}

	@Override
	public void setView(ViewHolder holder, final AccountInfo item,
			final int position) {
		holder.setText(R.id.id_item_list_config_text, item.getAccount());
		holder.setOnCommonListetener(R.id.id_item_list_config_text,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mOnAccountListItemClickListener.onAccountListItemClickListener(v, item);

					}
				});
		// The delete tap only reports the item to the callback; this adapter never changes its own
		// list, so any removal is up to the callback.
		holder.setOnCommonListetener(R.id.id_account_list_delete_btn,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mOnAccountListItemClickListener.onAccountListItemDeleteListener(v, item);

					}
				});
	}

	@Override
	public int getItemLayoutId(int position) {
		return R.layout.item_list_account;
	}
}
