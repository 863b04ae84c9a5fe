/*
 * Orders Baidu map POI results by straight-line distance from a stored current location, using
 * DistanceUtil.getDistance. The location is set in the constructor and can be replaced through
 * setSortPoiInfo, and it must be non-null before either sort runs. Each sort copies the list into
 * an array, reorders the array with nested swap loops, and returns a new ArrayList, so the
 * caller's list keeps its own order.
 */
package com.calvidor.tcm.member.util;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 通过百度地理位置提供的地理位置信息给周围POI点按距离进行排序的工具类
 *
 */
public class SortPoiInfo {
    private static final String TAG = "SortPoiInfo";
    private BDLocation currentLocation;

    public SortPoiInfo(BDLocation location){
        currentLocation = location;
    }

    public void setSortPoiInfo(BDLocation location){
        currentLocation = location;
    }

    /**
     * 通过当前位置的经纬度和每个POI的经纬度，用百度提供的距离量算方法计算两者之间的距离，
     * 将索引i所对应的POI与索引j-1所对应的POI的距离进行比较，
     * 如果前者小于后者，则交换两者所在的位置
     * @param lists
     * @return
     */
    public List<PoiInfo> sortedFromSmallToBig(List<PoiInfo> lists){
        PoiInfo[] array = list2Array(lists);
        if(array != null){
            // The current position is read once per call and compared against every POI's location
            // field.
            LatLng llA = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
            // Each element at i (1 to length - 1) is compared with every element at j - 1 and
            // swapped whenever it is nearer.
            for(int i = 1;i < array.length ; i ++){
                for(int j = 1; j < array.length; j++){
                    // Both distances are recomputed on each inner pass, so n POIs cost 2(n-1)^2
                    // distance calls, for example 8 calls for three POIs.
                    double distance = DistanceUtil.getDistance(array[i].location,llA);
                    double distancePre = DistanceUtil.getDistance(array[j-1].location,llA);
                    // Trace with distances [3,1,2]: i=1, j=1 swaps to [1,3,2]; i=2, j=2 swaps to
                    // [1,2,3]. Equal distances are never swapped because the test is strict.
                    if(distance < distancePre){
                        PoiInfo info = array[j-1];
                        array[j-1] = array[i];
                        array[i] = info;
                    }
                }
            }
        }
        return array2List(array);
    }

    /**
     * 简单排序方法，将POI列表按从大到小排序
     * @param list
     * @return
     */
    @Deprecated
    public List<PoiInfo> sortedFromBigToSmall(List<PoiInfo> list){
        PoiInfo[] array = list2Array(list);
        // Unlike the ascending sort there is no null check here, so a null list fails at
        // array.length.
        LatLng llA = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
        for(int i = 1; i < array.length; i ++){
            for(int j= 1; j < array.length; j++){
                double distance = DistanceUtil.getDistance(array[i].location,llA);
                double distancePre = DistanceUtil.getDistance(array[j-1].location,llA);
                // The same loop as the ascending sort with the comparison reversed, so a farther
                // POI moves toward the front.
                if(distance > distancePre){
                    PoiInfo info = array[j-1];
                    array[j-1] = array[i];
                    array[i] = info;
                }
            }
        }
        return array2List(array);
    }

    /**
     * 将POI数组转换成POI列表
     * @return
     */
    private List<PoiInfo> array2List(PoiInfo[] array){
        List<PoiInfo> lists = null;
        // A null array gives a null list, so a null input to sortedFromSmallToBig comes back as
        // null.
        if(array == null){
            return lists;
        }
        lists = new ArrayList<PoiInfo>();
        for(int i = 0;i < array.length ;i++){
            lists.add(array[i]);
        }
        return lists;
    }

    /**
     * 将POI列表转换成POI数组
     * @param list
     * @return
     */
    private PoiInfo[] list2Array(List<PoiInfo> list){
        PoiInfo[] array = null;
        if(list == null){
            return null;
        }
        // Copies the element references into a new array, so swapping inside the array does not
        // reorder the caller's list.
        array = new  PoiInfo[list.size()];
        for(int i = 0;i < list.size();i ++){
            array[i] = list.get(i);
        }
        return array;
    }
}
