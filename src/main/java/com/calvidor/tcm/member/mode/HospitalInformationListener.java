/*
 * Receives the fetched hospital list, or null when the fetch yields nothing usable.
 */
package com.calvidor.tcm.member.mode;

import com.calvidor.tcm.member.bean.HospitalInfo;

import java.util.List;

public interface HospitalInformationListener {
    public void getHospitalInformationListener(List<HospitalInfo> listData);
}
