/*
 * Lists points of interest around a location fixed at construction, each row with a name, an
 * address and a distance label. Row 0 always describes the current location itself, using the
 * BDLocation's description and address, and ignores that row's PoiInfo. Every other row measures
 * from the current location to its PoiInfo's coordinates.
 */
package com.calvidor.tcm.member.adapter;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.utils.DistanceUtil;
import com.calvidor.tcm.member.R;
import com.calvidor.tcm.member.base.CommonAdapter;
import com.calvidor.tcm.member.base.ViewHolder;

import java.util.List;

public class PoiMessageAdapter extends CommonAdapter<PoiInfo> {

	/**
	 * Must be non-null: every row reads it, and row 0 takes all its text from it.
	 */
	private BDLocation currentLocation;

	public PoiMessageAdapter(Context context, List<PoiInfo> mDatas,
			BDLocation bdLocation) {
		super(context, mDatas);
		currentLocation = bdLocation;
	}

	@Override
	public void setView(ViewHolder holder, PoiInfo poiInfo, final int position) {

		if (position == 0) {
			String locationDescribe = currentLocation.getLocationDescribe();
			// The fixed prefix marks this row as the current position; its distance is always
			// shown as zero metres.
			locationDescribe = "(当前位置)" + locationDescribe;
			holder.setText(R.id.id_item_station_news_title, locationDescribe);

			String addrStr = currentLocation.getAddrStr();
			holder.setText(R.id.id_item_station_news_content, addrStr);

			holder.setText(R.id.id_item_station_news_distance, "距离0米");

		} else {
			LatLng llA = new LatLng(currentLocation.getLatitude(),
					currentLocation.getLongitude());
			LatLng llB = poiInfo.location;

			double distance = DistanceUtil.getDistance(llB, llA);
			// The distance is truncated to whole metres before a unit is chosen.
			int newDistance = (int) distance;

			String distanceString = "";
			if (newDistance >= 1000) {

				// Integer division drops the remainder, so 2750 metres shows as 2 kilometres,
				// while 999 stays in metres.
				distanceString = "距离" + newDistance / 1000 + "千米";
			} else {
				distanceString = "距离" + newDistance + "米";
			}
			String name = poiInfo.name;
			holder.setText(R.id.id_item_station_news_title, name);

			String address = poiInfo.address;
			holder.setText(R.id.id_item_station_news_content, address);

			holder.setText(R.id.id_item_station_news_distance, distanceString);
		}

	}

	@Override
	public int getItemLayoutId(int position) {
		return R.layout.item_poi;
	}

}
