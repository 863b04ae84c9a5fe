/*
 * Reorders station messages so that unread ones come first and read ones after, keeping the
 * original relative order within each group. newInstance creates one shared instance lazily on its
 * first call and returns that same object afterwards. sortMsg builds a new list for non-empty
 * input and returns the input unchanged when it is null or empty.
 */
package com.calvidor.tcm.member.util;

import com.calvidor.tcm.member.bean.StationMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 给站内信广播消息列表进行未读在前，已读在后的排序
 *
 */
public class SortStationMsg {
    public static SortStationMsg mSortStationMsg;

    public static SortStationMsg newInstance(){
        if(instanceIsNull()){
            mSortStationMsg = new SortStationMsg();
        }
        return mSortStationMsg;
    }

    private SortStationMsg(){

    }

    private static boolean instanceIsNull(){
        // Returns true only until the first newInstance call has stored an instance.
        return null == mSortStationMsg ? true : false;
    }

    public List<StationMessage> sortMsg(List<StationMessage> list){
        List<StationMessage> readList = new ArrayList<StationMessage>();
        List<StationMessage> unreadList = new ArrayList<StationMessage>();
        // result is the unread list itself, so appending the read list to it below produces the
        // returned list.
        List<StationMessage> result = unreadList;
        if(list != null && list.size() != 0){
            for(StationMessage stationMessage : list){
                // Example: [read A, unread B, read C] becomes [B, A, C].
                if(stationMessage.isRead()){
                    readList.add(stationMessage);
                }else{
                    unreadList.add(stationMessage);
                }
            }
            unreadList.addAll(readList);
        }else {
            // A null or empty input is returned as the same object, so a null input stays null.
            result = list;
        }
        return result;
    }

    @Deprecated
    private static StationMessage[] toArray(List<StationMessage> list){
        StationMessage[] array = null;
        if(list == null){
            return null;
        }else{
            array = new StationMessage[list.size()];
            for(int i = 0; i < list.size();i ++){
                array[i] = list.get(i);
            }
        }
        return array;
    }

    @Deprecated
    private List<StationMessage> array2List(StationMessage[] array){
        List<StationMessage> lists = new ArrayList<StationMessage>();
        for(StationMessage message : array){
            lists.add(message);
        }
        return lists;
    }

    @Deprecated
    private void changeValue(StationMessage[] array, int j){
        // Swaps the elements at j - 1 and j; j must be between 1 and array.length - 1.
        StationMessage info = array[j - 1];
        array[j - 1] = array[j];
        array[j] = info;
    }
}
