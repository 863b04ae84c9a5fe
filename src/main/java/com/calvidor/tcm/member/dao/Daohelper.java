/*
 * Concrete helper for the member.db database at version 1, naming five entity classes to create
 * and none to drop. Because the drop list is empty, raising DATABASE_VERSION only reruns creation,
 * which adds tables for newly listed classes but keeps existing ones as they are.
 */
package com.calvidor.tcm.member.dao;

import android.content.Context;

import com.calvidor.tcm.member.bean.AccountInfo;
import com.calvidor.tcm.member.bean.DoctorMessage;
import com.calvidor.tcm.member.bean.GeneralMessage;
import com.calvidor.tcm.member.bean.StationMessage;
import com.calvidor.tcm.member.bean.UserInformation;

import java.util.ArrayList;
import java.util.List;

public class Daohelper extends AbstractOrmLiteDataHelper {

	private static final String TAB_NAME = "member.db";
	/**
	 * Raising this makes onUpgrade run on devices holding a lower version.
	 */
	private static final int DATABASE_VERSION = 1;

	public Daohelper(Context context) {
		this(context, TAB_NAME, DATABASE_VERSION);
	}

	protected Daohelper(Context context, String tabName, int databaseVersion) {
		super(context, tabName, databaseVersion);
	}

	/**
	 * 请把创建数据库表的表名添加到此类集合里面,改变数据库版本可以使用
	 * 
	 * @return
	 */

	@Override
	protected List<Class<?>> getCreateTable() {

		List<Class<?>> list = new ArrayList<Class<?>>();
		list.add(AccountInfo.class);
		list.add(GeneralMessage.class);
		list.add(UserInformation.class);
		list.add(DoctorMessage.class);
		list.add(StationMessage.class);
		return list;
	}

	@Override
	protected List<Class<?>> getDleteTable() {

		// Empty, so an upgrade drops no tables and their rows survive.
		List<Class<?>> list = new ArrayList<Class<?>>();
		return list;
	}

}
