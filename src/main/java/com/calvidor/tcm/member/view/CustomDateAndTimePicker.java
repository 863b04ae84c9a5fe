/*
 * A three-column numeric picker shows either year-month-day or hour-minute-second. Each column has
 * an up button, an editable number, a label and a down button. initPickerView records the current
 * date, inflates the columns and wires the buttons to showUp and showDown. Those methods step and
 * wrap a value, and getUpdateForLimited then caps dates at the recorded day. Typed input goes
 * through the TextWatchers from setInputLimit, which clamp values, show a toast and cascade: a
 * year change calls initMonth and a month change calls initDate. The getters, getPickerString and
 * setDate read and write the fields, so initPickerView must have run first; the constructors call
 * it.
 */
package com.calvidor.tcm.member.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.calvidor.tcm.member.R;
import com.calvidor.tcm.member.util.CalendarUtils;
import com.calvidor.tcm.member.util.InvalidNumberException;

import java.util.Calendar;

/**
 * The date caps follow cYear, cMonth and cDay as recorded by the latest initPickerView call, so
 * they stay fixed while the view lives unless it is initialised again.
 */
@SuppressLint("InflateParams") public class CustomDateAndTimePicker extends FrameLayout {
    /**
     * Kept for toasts and for reading string resources in the watchers.
     */
    private Context context;

    private ImageButton up1, up2, up3;
    private ImageButton down1, down2, down3;
    private EditText ed1, ed2, ed3;
    /**
     * The year upper bound in initPickerView reads this calendar, so it equals cYear.
     */
    private Calendar cal;
    public static final String DATE = "date";
    public static final String TIME = "time";

    private int cYear; //當前的年
    private int cMonth;  // 當前月份
    private int cDay;  // 當前天
    /**
     * Written both by initPickerView and by the day watcher, each time from CalendarUtils for the
     * year and month in the fields at that moment.
     */
    private int monthDays;

    private final String TAG = "CustomDateAndTimePicker";
    /**
     * Only ever set to the DATE or TIME constant, which is why the == comparisons against TIME in
     * this class hold.
     */
    private String pickerStyle = DATE;  //顯示樣式
    private TextView tv1, tv2, tv3;

    private Handler mHandler = new Handler();

    public CustomDateAndTimePicker(Context context) {
        this(context, null);
    }

    @SuppressLint("InlinedApi") public CustomDateAndTimePicker(Context context, AttributeSet attrs) {
        // The platform datePickerStyle attribute serves as the default style attribute.
        this(context, attrs, android.R.attr.datePickerStyle);
    }

    public CustomDateAndTimePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // pickerStyle is still DATE here, so every new view starts as a date picker; a caller
        // switches it with initPickerView(context, TIME).
        initPickerView(context, pickerStyle);
    }

    /**
     * @param style : 顯示的樣式：時間date：年月日，time:時分秒
     */
    public void initPickerView(Context context, String style) {
        // This snapshot of now is the reference for every "not after today" check in the class.
        cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        cYear = cal.get(Calendar.YEAR); // 取得系統日期：年
        cMonth = cal.get(Calendar.MONTH) + 1; // 取得系統日期：月
        cDay = cal.get(Calendar.DAY_OF_MONTH); // 取得系統日期：日

        // style is compared by reference, so only the TIME constant gives the time layout; null or
        // any other value gives the date layout.
        if (style != null && style == TIME) {
            pickerStyle = TIME;
        } else {
            pickerStyle = DATE;
        }
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A second call replaces the layout of the first, with its fields and their watchers.
        removeAllViews();
        // With this view as root the layout is attached to it, so view is this picker and each
        // column is found by its item id.
        View view = inflater.inflate(R.layout.layout_custom_date_picker, this);

        // 三個向上鍵
        up1 = (ImageButton) view.findViewById(R.id.id_datepicker_item_1).findViewById(R.id.id_date_item_img_up);
        up2 = (ImageButton) view.findViewById(R.id.id_datepicker_item_2).findViewById(R.id.id_date_item_img_up);
        up3 = (ImageButton) view.findViewById(R.id.id_datepicker_item_3).findViewById(R.id.id_date_item_img_up);

        // 三個 EditText
        ed1 = (EditText) view.findViewById(R.id.id_datepicker_item_1).findViewById(R.id.id_date_item_text);
        ed2 = (EditText) view.findViewById(R.id.id_datepicker_item_2).findViewById(R.id.id_date_item_text);
        ed3 = (EditText) view.findViewById(R.id.id_datepicker_item_3).findViewById(R.id.id_date_item_text);

        // 三個 TextView
        tv1 = (TextView) view.findViewById(R.id.id_datepicker_item_1).findViewById(R.id.id_date_item_text_tips);
        tv2 = (TextView) view.findViewById(R.id.id_datepicker_item_2).findViewById(R.id.id_date_item_text_tips);
        tv3 = (TextView) view.findViewById(R.id.id_datepicker_item_3).findViewById(R.id.id_date_item_text_tips);

        // 三個向下鍵
        down1 = (ImageButton) view.findViewById(R.id.id_datepicker_item_1).findViewById(R.id.id_date_item_img_down);
        down2 = (ImageButton) view.findViewById(R.id.id_datepicker_item_2).findViewById(R.id.id_date_item_img_down);
        down3 = (ImageButton) view.findViewById(R.id.id_datepicker_item_3).findViewById(R.id.id_date_item_img_down);

        // Only a numeric keypad is requested; the fields are still read with Integer.parseInt
        // elsewhere.
        ed1.setInputType(InputType.TYPE_CLASS_NUMBER);
        ed2.setInputType(InputType.TYPE_CLASS_NUMBER);
        ed3.setInputType(InputType.TYPE_CLASS_NUMBER);

        if (pickerStyle.equals(TIME)) {
            tv1.setText("时");
            tv2.setText("分");
            tv3.setText("秒");
            // The values are not zero-padded, so 09:05 shows as "9" and "5".
            ed1.setText(String.valueOf(cal.get(Calendar.HOUR_OF_DAY)));
            ed2.setText(String.valueOf(cal.get(Calendar.MINUTE)));
            ed3.setText(String.valueOf(cal.get(Calendar.SECOND)));
        } else {
            ed1.setText(String.valueOf(cYear));
            ed2.setText(String.valueOf(cMonth));
            ed3.setText(String.valueOf(cDay));
            tv1.setText(getResources().getString(R.string.year));
            tv2.setText(getResources().getString(R.string.month));
            tv3.setText(getResources().getString(R.string.week7));
        }

        // 設置向上鍵的點擊事件
        up1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showUp(ed1);
            }
        });

        up2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showUp(ed2);
            }
        });

        up3.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showUp(ed3);
            }
        });

        //設置向下鍵的點擊事件
        down1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showDown(ed1);
            }
        });

        down2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showDown(ed2);
            }
        });

        down3.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showDown(ed3);
            }
        });

        // The length filters and watchers are installed after the initial setText calls, so the
        // starting values are not run through the limits.
        if (pickerStyle.equals(TIME)) {
            ed1.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
            ed2.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
            ed3.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
            // Hours, minutes and seconds are limited to 0..23 and 0..59, matching the wrap in
            // showUp and showDown.
            setInputLimit(ed1, 0, 23);
            setInputLimit(ed2, 0, 59);
            setInputLimit(ed3, 0, 59);
        } else {
            setInputLimit(ed1, 1900, cal.get(Calendar.YEAR));// 限制年輸入的值：大於等於1900,小於等於當前年
            ed1.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
            ed2.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
            ed3.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
            // The month watcher applies cMonth instead of 12 when the year is the current one.
            setInputLimit(ed2, 1, 12);//每年的月份數

            try {
                // The day range comes from the starting year and month. If CalendarUtils throws,
                // ed3 gets no watcher at all.
                monthDays = CalendarUtils.getMonthDays(getIntFromeEditText(ed1), getIntFromeEditText(ed2));

                setInputLimit(ed3, 1, monthDays); //每個月份的天數
            } catch (InvalidNumberException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Splits on "-" in either style. Parsing drops leading zeros, so "2020-03-05" fills 2020, 3
     * and 5. Fields are written in order, so the month and day watchers see the new year.
     * Non-numeric parts throw NumberFormatException, and fewer than three parts throw
     * ArrayIndexOutOfBoundsException.
     */
    public void setDate(String date) {
        String[] dates = date.split("-");
        ed1.setText(String.valueOf(Integer.parseInt(dates[0])));
        ed2.setText(String.valueOf(Integer.parseInt(dates[1])));
        ed3.setText(String.valueOf(Integer.parseInt(dates[2])));

    }

    /**
     * @param ed
     * 點擊向上按鍵的事件
     */
    private void showUp(EditText ed) {
        int type = 0;
        type = getType(ed, type);
        String value = ed.getText().toString();
        // An empty field reads as -1; pressing up on an empty hour gives getUpDate(-1, 24) = 0.
        int intDate = -1;
        if (value != null && !value.equals("")) {
            intDate = Integer.parseInt(value);
        }
        String limiType = "year";
        switch (type) {
            case 1: //Year
                if (pickerStyle == null || pickerStyle.equals(TIME)) {
                    limiType = "hour";
                    // getUpDate wraps to 1 and never reaches 0, so % 24 maps 23 → 24 → 0, giving
                    // hours 0..23.
                    intDate = getUpDate(intDate, 24) % 24;
                } else {
                    limiType = "year";
                    // At the current year the toast shows and the value stays. An empty year goes
                    // -1 → 0 and is then clamped to 1900.
                    if (intDate == cal.get(Calendar.YEAR)) {
                        Toast.makeText(context, "最多只能选择到当前年", Toast.LENGTH_SHORT).show();
                    } else {
                        intDate++;
                    }
                }
                break;
            case 2: // months
                if (pickerStyle == null || pickerStyle.equals(TIME)) {
                    limiType = "minute";
                    intDate = getUpDate(intDate, 60) % 60;
                } else {
                    limiType = "month";
                    // 12 wraps to 1. In the current year getUpdateForLimited then caps anything at
                    // or past cMonth.
                    intDate = getUpDate(intDate, 12);
                }
                break;
            case 3: //days
                if (pickerStyle == null || pickerStyle.equals(TIME)) { //秒
                    limiType = "second";
                    intDate = getUpDate(intDate, 60) % 60;
                } else { //天
                    limiType = "day";
                    String year = ed1.getText().toString();
                    // An empty year falls back to 1900 for the month-length lookup, while an empty
                    // month goes to CalendarUtils as -1.
                    int intYear = 1900;
                    if (year != null && !year.equals("")) {
                        intYear = Integer.parseInt(year);
                    }

                    int intMonth = getIntFromeEditText(ed2);

                    try {
                        // If getMonthDays returns 30, day 30 wraps to 1. If it throws, intDate is
                        // left unchanged.
                        intDate = getUpDate(intDate, CalendarUtils.getMonthDays(intYear, intMonth));
                    } catch (InvalidNumberException e) {
                        e.printStackTrace();
                    }

                }
                break;
            default:
                break;

        }
        // For the hour, minute and second limit types getUpdateForLimited returns the value
        // unchanged.
        int date = getUpdateForLimited(intDate, limiType);
        ed.setText(String.valueOf(date));
    }

    /**
     * Views are matched by identity. If none of the three fields matches, the passed-in type is
     * returned as is.
     */
    private int getType(EditText ed, int type) {
        if (ed.equals(ed1)) {
            type = 1;
        } else if (ed.equals(ed2)) {
            type = 2;
        } else if (ed.equals(ed3)) {
            type = 3;
        }
        return type;
    }

    /**
     * Empty text gives -1, which callers treat as unset; a year of -1 is below cYear, so no month
     * or day cap applies.
     */
    private int getIntFromeEditText(EditText et) {
        String value = et.getText().toString();
        int result = -1;
        if (value != null && !value.equals("")) {
            result = Integer.parseInt(value);
        }
        return result;
    }

    /**
     * Wraps to 1, not 0. For example (12, 12) → 1, (11, 12) → 12 and (-1, n) → 0.
     */
    private int getUpDate(int intDate, int max) {
        int nextDate;
        if (intDate >= max) {
            nextDate = 1;
        } else {
            nextDate = intDate + 1;
        }
        return nextDate;
    }

    /**
     * Year is clamped to 1900..cYear. Month is capped at cMonth only from the current year on. Day
     * is capped at cDay only in the current year and month. An empty ed1 or ed2 reads as -1.
     */
    private int getUpdateForLimited(int intDate, String type) {
        if (type.equalsIgnoreCase("year")) {
            if (intDate >= cYear) {
                intDate = cYear;
            } else if (intDate <= 1900) {
                intDate = 1900;
            }
        } else if (type.equalsIgnoreCase("month")) {
            // With cYear 2024 and cMonth 5, month 6 in 2024 becomes 5, while in 2023 it stays 6.
            if (intDate >= cMonth && getIntFromeEditText(ed1) >= cYear) {
                intDate = cMonth;
            }
        } else if (type.equalsIgnoreCase("day")) {
            // The day cap needs the month to equal cMonth exactly. With today 2024-5-10, day 15 in
            // 2024-5 becomes 10, while 2024-4-15 is left alone.
            if (intDate >= cDay && getIntFromeEditText(ed2) == cMonth && getIntFromeEditText(ed1) >= cYear) {
                intDate = cDay;
            }
        }
        return intDate;
    }

    /**
     * Static because it uses only its arguments. The context must supply INPUT_METHOD_SERVICE.
     */
    public static void openKeybord(EditText mEditText, Context mContext) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    //點擊向下鍵的事件
    private void showDown(EditText ed) {
        int type = 0;
        type = getType(ed, type);
        String value = ed.getText().toString();
        int intDate = -1;

        if (value != null && !value.equals("")) {
            intDate = Integer.parseInt(value);
        }

        String limiType = "year";

        switch (type) {
            case 1:
                if (pickerStyle == null || pickerStyle.equals(TIME)) { //當type為時分秒的時候
                    limiType = "hour";
                    // An empty hour (-1) also lands here and becomes 23.
                    if (intDate <= 0) {//當輸入為0時，再減時變為23
                        intDate = 23;
                    } else {
                        intDate--;
                    }
                } else {    //當type為年月日的時候

                    limiType = "year";
                    // The year has no wrap here; stepping down from 1900 gives 1899, which
                    // getUpdateForLimited clamps back to 1900.
                    intDate--;//年每次執行之間減少一年
                }
                break;
            case 2:
                if (pickerStyle == null || pickerStyle.equals(TIME)) { //分鐘
                    limiType = "minute";
                    if (intDate <= 0) {//當分到0時，再減一時變為59
                        intDate = 59;
                    } else {
                        intDate--;
                    }
                } else {   //月份
                    limiType = "month";//用作限制月份的輸入
                    if (intDate <= 1) {
                        // 1 wraps to 12. In the current year the limiter then pulls 12 back to
                        // cMonth, for example 5.
                        intDate = 12;
                    } else {
                        intDate--;
                    }
                }

                break;
            case 3:
                if (pickerStyle == null || pickerStyle.equals(TIME)) {
                    limiType = "second";
                    if (intDate <= 0) {//當秒到0時，再減一時變為59
                        intDate = 59;
                    } else {
                        intDate--;
                    }
                } else {
                    limiType = "day";
                    // Day 1 wraps to the month's last day, such as 31 for a 31-day month. If
                    // CalendarUtils throws, the value is left as it was.
                    if (intDate <= 1) {
                        String year = ed1.getText().toString();
                        int intYear = 1900;
                        if (year != null && !year.equals("")) {
                            intYear = Integer.parseInt(year);
                        }

                        int intMonth = getIntFromeEditText(ed2);

                        try {
                            intDate = CalendarUtils.getMonthDays(intYear, intMonth);
                        } catch (InvalidNumberException e) {
                            e.printStackTrace();
                        }
                    } else {
                        intDate--;
                    }
                }

                break;
            default:
                break;

        }

        // The same limiter as in showUp, so both directions keep dates on or before today.
        int date = getUpdateForLimited(intDate, limiType);
        ed.setText(String.valueOf(date));
    }

    public String getYear() {
        String year = null;
        // Each getter clears focus on its field first. It returns null when the picker is in the
        // other style or the field is empty.
        if (pickerStyle != null && !pickerStyle.equals(TIME)) {
            ed1.clearFocus();
            year = ed1.getText().toString();
            if (year.equals("") || year == null) {
                year = null;
            }
        }
        return year;
    }

    public String getHours() {
        String hour = null;
        if (pickerStyle != null && pickerStyle.equals(TIME)) {
            ed1.clearFocus();
            hour = ed1.getText().toString();
            if (hour.equals("") || hour == null) {
                hour = null;
            }
        }
        return hour;
    }

    public String getMonth() {
        String month = null;
        if (pickerStyle != null && !pickerStyle.equals(TIME)) {
            ed2.clearFocus();
            month = ed2.getText().toString();
            if (month.equals("") || month == null) {
                month = null;
            }
        }
        return month;
    }

    public String getMinute() {
        String minute = null;
        if (pickerStyle != null && pickerStyle.equals(TIME)) {
            ed2.clearFocus();
            minute = ed2.getText().toString();
            if (minute.equals("") || minute == null) {
                minute = null;
            }
        }
        return minute;
    }

    public String getDay() {
        String day = null;
        if (pickerStyle != null && !pickerStyle.equals(TIME)) {
            ed3.clearFocus();
            day = ed3.getText().toString();
            if (day.equals("") || day == null) {
                day = null;
            }
        }
        return day;
    }

    public String getSecond() {
        String second = null;
        if (pickerStyle != null && pickerStyle.equals(TIME)) {
            ed3.clearFocus();
            second = ed3.getText().toString();
            if (second.equals("") || second == null) {
                second = null;
            }
        }
        return second;
    }

    /**
     * Only the three fields lose focus; the FrameLayout's own clearFocus is not called.
     */
    @Override
    public void clearFocus() {
        ed1.clearFocus();
        ed2.clearFocus();
        ed3.clearFocus();
    }

    /**
     * @return 
     * 返回顯示的字符串
     */
    public String getPickerString() {
        String pickerString = null;
        // Focus is cleared on all fields before any of them is read.
        this.clearFocus();
        if (pickerStyle == TIME) {
            if (getHours() == null || getMinute() == null || getSecond() == null) {
                pickerString = null;
            } else {
                // Parts are not padded, so 9:05:30 comes out as "9:5:30".
                pickerString = getHours() + ":" + getMinute() + ":" + getSecond();
            }
        } else {
            // A year below 1900 gives null even when month and day are filled.
            if (getYear() != null && !getYear().equals("") && Integer.parseInt(getYear()) < 1900) {
                pickerString = null;
            } else {
                if (getYear() == null || getMonth() == null || getDay() == null) {
                    pickerString = null;
                } else {
                    // This gives a form such as "2023-3-5", which setDate can read back.
                    pickerString = getYear() + "-" + getMonth() + "-" + getDay();
                }
            }
        }
        return pickerString;
    }

    /**
     * @param et
     * @param min 表示最小值
     * @param max 表示最大值
     * 给年月日时分秒设置输入限制
     */
    private void setInputLimit(EditText et, final int min, final int max) {

        // Each call adds one more watcher. initPickerView calls this once per field, and
        // removeAllViews drops the old fields on re-initialisation.
        et.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only edits that begin at the third character or later are checked, such as the
                // last two digits of a year. A partial year like "19" is therefore not capped
                // while being typed.
                if (start > 1 && min != -1 && max != -1) {
                    int num = Integer.parseInt(s.toString());
                    if (et.equals(ed1)) {
                        if (!pickerStyle.equals(TIME)) {
                            setMax(et, max, num);
                        } else {
                            setMax(et, max, num);
                        }
                    }
                    if (et.equals(ed2)) {
                        if (!pickerStyle.equals(TIME)) {
                            // In the current year a typed month is capped at cMonth instead of 12.
                            if (getIntFromeEditText(ed1) == cYear) {
                                setMax(et, cMonth, num);
                            } else {
                                setMax(et, 12, num);
                            }
                        } else {
                            setMax(et, max, num);
                        }
                    }

                    if (et.equals(ed3)) {
                        if (!pickerStyle.equals(TIME)) {
                            // This is the overridden clearFocus, so all three fields lose focus.
                            clearFocus();
                            if (getIntFromeEditText(ed1) == cYear &&
                                getIntFromeEditText(ed2) == cMonth) {
                                setMax(et, cDay, num);
                            } else {
                                try {
                                    monthDays =
                                            CalendarUtils.getMonthDays(getIntFromeEditText(ed1), getIntFromeEditText(ed2));
                                    setMax(et, monthDays, num);
                                } catch (InvalidNumberException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            setMax(et, max, num);
                        }
                    }

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (pickerStyle.equals(TIME)) {

                } else {

                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && !s.toString().equals("") && !s.toString().equals("  ")) {

                }
                // A bound of -1 turns off every check below.
                if (min != -1 && max != -1) {
                    // Empty or unparsable text reads as 1 here, unlike the -1 from
                    // getIntFromeEditText, so an emptied month or day passes the min check.
                    int inputValue = getIntFromEditor(s);

                    if (!pickerStyle.equals(TIME)) { //年
                        if (et.equals(ed1)) {
                            // The ≥ 1000 test lets shorter entries through while typing. A
                            // finished "1850" becomes 1900.
                            if (inputValue < min && inputValue >= 1000 && inputValue < min) { //輸入的年份不小於1000並且小於最小值時
                                Toast.makeText(context, getDateErrorTips(), Toast.LENGTH_SHORT).show();
                                et.setText(String.valueOf(min));
                                return;
                            } else if (inputValue > max) { //輸入的年份大於最大值時
                                Toast.makeText(context, getDateErrorTips(), Toast.LENGTH_SHORT).show();
                                Log.i(TAG, String.valueOf(max));
                                // setText runs this watcher again with the new year, and that
                                // second pass calls initMonth as well.
                                et.setText(String.valueOf(max));
                                initMonth();
                                return;
                            }
                            // Reaching the current year forces the month to cMonth through
                            // initMonth.
                            if (inputValue == cYear) {
                                initMonth();
                            }
                        }
                    }

                    if (et.equals(ed2)) { //月
                        int year = getIntFromeEditText(ed1);

                        // A typed "0" month becomes 1.
                        if (inputValue < min) {
                            Toast.makeText(context, getDateErrorTips(), Toast.LENGTH_SHORT).show();
                            et.setText(String.valueOf(min));
                            return;
                        } else if (year == cYear && inputValue > cMonth) {
                            Log.i(TAG, inputValue + "");

                            Toast.makeText(context, getDateErrorTips(), Toast.LENGTH_SHORT).show();
                            et.setText(String.valueOf(cMonth));
                            return;
                        } else if (year != cYear) {
                            Log.i(TAG, year + "");

                            // For example, month 13 in 2023 becomes 12.
                            if (inputValue > max) {
                                Log.i(TAG, ed2.getText().toString() + "dasdasdasdasda");
                                Toast.makeText(context, getDateErrorTips(), Toast.LENGTH_SHORT).show();
                                et.setText(String.valueOf(max));
                                return;
                            }
                        }
                        // After a month change the day is trimmed to the new month's length, e.g.
                        // day 31 becomes 30 when the month becomes 4. A minute change keeps the seconds.
                        if (!pickerStyle.equals(TIME)) {
                            // The early returns above still reach this step, because their setText
                            // runs the watcher again and the second pass arrives here.
                            initDate();
                        }
                    }

                    if (et.equals(ed3)) { //天
                        // Seconds are limited to max. Days fall back to 30 if CalendarUtils cannot
                        // resolve the year and month.
                        int maxDay = 30;

                        try {
                            maxDay = pickerStyle.equals(TIME) ? max
                                    : CalendarUtils.getMonthDays(getIntFromeEditText(ed1), getIntFromeEditText(ed2));
                        } catch (InvalidNumberException e) {
                            e.printStackTrace();
                        }

                        // A typed "0" day or second becomes min.
                        if (inputValue < min) {
                            Toast.makeText(context, getDateErrorTips(), Toast.LENGTH_SHORT).show();
                            et.setText(String.valueOf(min));
                        } else if (getIntFromeEditText(ed1) == cYear && cMonth == getIntFromeEditText(ed2)) {
                            if (inputValue > cDay) {
                                Toast.makeText(context, getDateErrorTips(), Toast.LENGTH_SHORT).show();
                                et.setText(String.valueOf(cDay));
                            }
                        } else if (inputValue > maxDay && inputValue > maxDay) {
                            Toast.makeText(context, getDateErrorTips(), Toast.LENGTH_SHORT).show();
                            et.setText(String.valueOf(maxDay));
                        }
                    }
                }
                // Puts the cursor at the end after any rewrite. The early returns skip this, but
                // the pass that their setText starts does reach it.
                setTextSelection(et);
            }
        });
    }

    private String getDateErrorTips() {
        return context.getResources().getString(R.string.date_tips);
    }

    private int getIntFromEditor(Editable s) {
        // 1 is the default when the text cannot be parsed, including empty text.
        int inputValueNumber = 1;
        try{
            inputValueNumber = Integer.parseInt(s.toString());
        } catch (NumberFormatException e){

        }
        return inputValueNumber;
    }

    /**
     * A value equal to max is also rewritten, so typing 2024 with max 2024 sets the same text
     * again and moves the cursor to the end.
     */
    private void setMax(EditText et, int max, int num) {
        if (num < max) {

        } else {
            CharSequence s = String.valueOf(max);
            et.setText(s);
            setTextSelection(et);
        }
    }

    /**
     * When the year is cYear, the month is set to cMonth whatever it was; month 2 becomes 5 if
     * cMonth is 5. That setText runs the month watcher, which in turn trims the day.
     */
    private void initMonth() {
        int initYear = getIntFromeEditText(ed1);
        int initMonth = getIntFromeEditText(ed2);
        if (initYear == cYear) {
            ed2.setText(String.valueOf(cMonth));
            if (initMonth >= cMonth) {

            } else {

            }
        }
    }

    /**
     * Lowers the day to the month's length and never raises it. An empty day (-1) and a
     * CalendarUtils failure both leave ed3 unchanged.
     */
    private void initDate() {
        int initYear = getIntFromeEditText(ed1);
        int initMonth = getIntFromeEditText(ed2);

        try {
            int initDay = CalendarUtils.getMonthDays(initYear, initMonth);
            if (getIntFromeEditText(ed3) > initDay) {
                ed3.setText(String.valueOf(initDay));
            }
        } catch (InvalidNumberException e) {
            e.printStackTrace();
        }
    }

    // 將光標移到文字末尾
    private void setTextSelection(EditText edt) {
        CharSequence text = edt.getText();
        // An EditText's text is Editable and so Spannable; this check only protects the cast.
        if (text instanceof Spannable) {
            Spannable spantext = (Spannable) text;
            Selection.setSelection(spantext, spantext.length());
        }
    }

    /**
     * TextView.setTextSize(float) reads the value as scaled pixels (sp).
     */
    public void setContentNameTextSise(float size) {
        tv1.setTextSize(size);
        tv2.setTextSize(size);
        tv3.setTextSize(size);
    }

    /**
     * color is a packed ARGB int, not a resource id.
     */
    public void setContentNameTextColor(int color) {
        tv1.setTextColor(color);
        tv2.setTextColor(color);
        tv3.setTextColor(color);
    }

}
