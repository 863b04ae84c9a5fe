/*
 * Binds each StationMessage to an item_station_news row, setting its title, creation time, content
 * and a read-state marker. setView calls the four setters in a fixed order, but each writes only
 * its own views, so the order does not change the result. Only setReaPoint depends on the item's
 * state: unread messages get a visible red dot and the unread title colour, while read ones hide
 * the dot and use the read colour.
 */
package com.calvidor.tcm.member.adapter;

import android.content.Context;
import android.view.View;

import com.calvidor.tcm.member.R;
import com.calvidor.tcm.member.base.CommonAdapter;
import com.calvidor.tcm.member.base.ViewHolder;
import com.calvidor.tcm.member.bean.StationMessage;

import java.util.List;

public class StationMessageAdapter extends CommonAdapter<StationMessage> {

	public StationMessageAdapter(Context context, List<StationMessage> mDatas) {
		super(context, mDatas);
	}

	@Override
	public void setView(ViewHolder holder, StationMessage item,
			final int position) {
		setTitle(holder, item);
		setCreateTime(holder, item);
		setContent(holder, item);
		setReaPoint(holder, item);
	}

	private void setContent(ViewHolder holder, StationMessage item) {
		// The content is shown as stored, with no truncation, unlike the doctor list's condition
		// titles.
		holder.setText(R.id.id_item_station_news_content, item.getContent());
	}

	private void setTitle(ViewHolder holder, StationMessage item) {
		holder.setText(R.id.id_item_station_news_title,
				item.getMessageTitle());
	}

	private void setReaPoint(ViewHolder holder, StationMessage item) {
		// Both branches set visibility and colour so no earlier bind's state remains.
		// View.INVISIBLE keeps the dot's space, so the title does not shift.
		if (item.isRead()) {
			holder.setVisibility(R.id.id_item_station_news_red_point, View.INVISIBLE);
			holder.setTextColor(R.id.id_item_station_news_title, mContext
					.getResources().getColor(R.color.station_message_title_read));
		} else {
			holder.setVisibility(R.id.id_item_station_news_red_point, View.VISIBLE);
			// The red dot image is set on every unread bind rather than relying on what the row
			// held before.
			holder.setImageResource(R.id.id_item_station_news_red_point,
					R.drawable.red_point);
			holder.setTextColor(R.id.id_item_station_news_title, mContext
					.getResources()
					.getColor(R.color.station_message_title_unread));
		}

	}

	private void setCreateTime(ViewHolder holder, StationMessage item) {
		// The creation time is shown as stored, with no date formatting applied here.
		holder.setText(R.id.id_item_station_news_time, item.getCreateTime());

	}

	@Override
	public int getItemLayoutId(int position) {
		return R.layout.item_station_news;
	}

}
