/*
 * Calendar arithmetic counted from 1 January 1900. It gives day counts per month and per year, the
 * weekday of a month's first day, a console month grid, and a month index in which January 1900 is
 * 1. getWeek and printCalendar add whole years through getYearDays and earlier months through
 * getMonthDays, then take the total modulo 7. An invalid month throws InvalidNumberException.
 * Years before 1900 also throw wherever getYearDays is used, but printCalendar prints a message
 * for them instead.
 */
package com.calvidor.tcm.member.util;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CalendarUtils {

    private static final String TAG = "DateUtils";

	/**
	 * 按指定格式返回当前日期
	 */
	public static String getCurrentDate(String style) {
		SimpleDateFormat sdf = new SimpleDateFormat(style, Locale.getDefault());
		String  formatDate= sdf.format(new Date());
		return formatDate;
	}

	/**
	 * 计算某一年某一月一共多少天
	 * @param year 年份
	 * @param month 月份
	 * @return days
	 * @throws InvalidNumberException 月份不存在
	 */

	public static int getMonthDays(int year, int month)
			throws InvalidNumberException {
		// The year is not range-checked here, so any int year works; only the month must be 1 to
		// 12.
		int days = 0;
		boolean isR = false;//是否是闰年
		// 跟据年，来判断这个月份的天数
		if (isLeapYear(year)) {
			isR = true;
		}
		if (month > 12 || month < 1) {
			throw new InvalidNumberException();
		} else {
			switch (month) {
			case 1:
			case 3:
			case 5:
			case 7:
			case 8:
			case 10:
			case 12:
				days = 31;
				break;
			case 4:
			case 6:
			case 9:
			case 11:
				days = 30;
				break;
			case 2: // 判断是否为闰年
				if (isR) {
					days = 29;
				} else {
					days = 28;
				}
				break;
			default:
				break;
			}
		}

		return days;

	}//end fun getMonthDays

	/**
	 *
	 * @param year 某一年一共多少天
	 * @return 天数
	 * @throws InvalidNumberException 年份不存在
	 */
	public static int getYearDays(int year) throws InvalidNumberException {
		int days = 365;
		if (year < 1900) {
			throw new InvalidNumberException();
		} else {
			// Gregorian rule, the same as isLeapYear: 2000 has 366 days, 1900 has 365.
			if ((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0)) {
				days = 366;
			}

		}
		return days;

	}


	/**
	 * 打印某年某月的日历，以1900年1月为基准
	 * @param year 不小于1900的年份
	 * @param month 月份
	 * @throws InvalidNumberException
	 */
	public static void printCalendar(int year, int month)
			throws InvalidNumberException {

		int totalDay = 0;// 1900年到上一年的总天数
		int after = 0; // 本年1月到上个月的总天数
		int week = 0;
		int days = 0;
		if (year < 1900) {
			System.out.println("你输入的年份必须大于1900");
		} else {
			// Sums every whole year from 1900 up to, but not including, year; for 1901 that is
			// 365.
			for (int i = 1900; i < year; i++) {
				totalDay += getYearDays(i);
			}
			if (month > 12 || month <= 0) {
				System.out.println("你输入的月份不合法");

			} else {
				// 求出了这个年份所有到当前月的总天数
				for (int i = 1; i < month; i++) {

					after += getMonthDays(year, i);

				}
			}

			// 月份不合法时，下面的getMonthDays会抛出InvalidNumberException
			// 当前月的一号星期几
			week = (after + totalDay) % 7 +1;
			// For January the preceding month is taken as month 12 of the same year, which has 31
			// days, just as the previous December does.
			int lastMonth = month == 1 ? 12 : month - 1;
			days = getMonthDays(year, lastMonth);
			int currentdays = getMonthDays(year, month);

			System.out.println("本月是" + month + "月");
			System.out.println("本月一号是星期" + week);
			System.out.println(totalDay + ":" + after);
			System.out.println("日\t一\t二\t三\t四\t五\t六");
			for (int i = 1; i <= currentdays; i++) {

				if (i == 1) // 是该月的1号时，打印上个月的后几天来对齐
				{
					if (week != 7) {
						// When the 1st is not a Sunday (week 7), week trailing days of the
						// previous month fill the columns before it; for week 3 and a 31-day
						// previous month these are 29, 30 and 31.
						for (int m = 1; m <= week; m++) {
							// 先打印它的上个月的后几天
							System.out.print((days - week + m) + "\t");
						}
					}

					System.out.print(i);
				} else if ((i - 1+ week) % 7 == 0) {

					// (i - 1 + week) is a multiple of 7 exactly when day i falls on a Sunday,
					// which starts a new row; with week 1 that is day 7.
					System.out.println();
					System.out.print(i);
				} else {
					System.out.print("\t" + i);
				}
			}
		}// end else

	}// end prinitCalendar

	/**
	 * 返回1900年到某年之前的总天数
	 *
	 * @param year
	 *            ，1900，参照基准
	 * @return 总的天数
	 * @throws InvalidNumberException
	 */
	public static int getSumDaysForYear(int year) throws InvalidNumberException {
		int sum = 0;
		if (year < 1900) {
			throw new InvalidNumberException();
		} else {
			for (int i = 1900; i < year; i++) {
				sum = sum + getYearDays(i);
			}

		}
		return sum;

	}// end getSumDays

	/**
	 *
	 * @param year
	 * @param month
	 * @return 该年1月到当前月份之前的总天数
	 * @throws InvalidNumberException
	 */
	public static int getSumDaysForMonth(int year, int month)
			throws InvalidNumberException {
		int sum = 0;
		if (month > 12 || month < 1) {
			throw new InvalidNumberException();
		} else {
			for (int i = 1; i < month; i++) {
				sum = sum + getMonthDays(year, i);
			}
		}
		Log.i(TAG,month+":月份总天数" + sum);

		return sum;
	}// end getSumDays

	/**
	 * 判读某一年是否为闰年
	 * @param year
	 * @return 是否为闰年
	 */
	public static boolean isLeapYear(int year) {
		boolean leapYear = false;
		if ((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0)) {
			leapYear = true;
		}
		return leapYear;

	}


	/**
	 * 计算某年某月的一号是星期几
	 * @param year
	 * @param month
	 * @return 星期几，1到7
	 * @throws InvalidNumberException
	 */
	public static int getWeek(int year,int month) throws InvalidNumberException{

		int weeks=0;

		int days=0;
		int sumDaysForYear=getSumDaysForYear(year);
		int sumDaysForMonth=getSumDaysForMonth(year,month);
		days=(sumDaysForYear+sumDaysForMonth);
		Log.i(TAG,String.valueOf(days));
		// 1 January 1900 was a Monday, so a total of 0 days gives 1, and the result runs from 1
		// for Monday to 7 for Sunday.
		weeks=(sumDaysForYear+sumDaysForMonth)%7+1;
		return weeks;
	}


	/**
	 * 取得系统当前日期是1900年第多少个月
	 * @return n个月
	 */
	public static int getCurrentMonthNum(){

		// Formats the current date as year_month and splits on the underscore to get both numbers.
		String str=getCurrentDate("yyyy_MM");
		String[] s=str.split("_");
		int year=Integer.parseInt(s[0]);
		int month=Integer.parseInt(s[1]);
		int monthNum=getTheDateMonths(year,month);
		return monthNum;
	}
	/**
	 * 输入年份，月份判断这是1900年第多少个月份
	 * @param year
	 * @param month
	 * @return n个月
	 */
	public static int getTheDateMonths(int year,int month){
		// For example, year 1901 and month 2 give 12 + 2 = 14.
		int monthNum=(year-1900)*12+month;
		Log.d(TAG,"距离1900年是第"+monthNum+"个月");
		return monthNum;
	}

	/**
	 * 根据第几个月，返回是准确的哪一年哪一月
	 * @param MonthNum
	 * @return 年份和月份
	 */
	public static int[] getYearAndMonthNumber(int MonthNum){
		int[] yearAndMonth= new int[2] ;
		// Inverts getTheDateMonths. An index that is a multiple of 12 is December of year index/12
		// + 1900 - 1, so 12 gives December 1900 and 13 gives January 1901.
		int month=MonthNum%12==0?12:MonthNum%12;
		Log.i(TAG, "月份是：" + month);
		int year=month==12?MonthNum/12+1900-1:MonthNum/12+1900;
		yearAndMonth[0]=year;
		yearAndMonth[1]=month;
		Log.i(TAG, "年份是：" + year);
		return yearAndMonth;

	}



}
