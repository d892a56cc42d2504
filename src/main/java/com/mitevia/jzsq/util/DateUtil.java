/*
 * Date helpers for the server's "/Date(ms+zone)/" strings and for plain calendar arithmetic.
 * Several methods take the 13 characters right after the first "(" as epoch milliseconds and
 * format them with SimpleDateFormat in the device's time zone; getCommonDate and getDDDate return
 * strings without "(" unchanged. The other methods give month lengths, shift dates, pad numbers
 * and turn a span into days, hours and minutes.
 */
package com.mitevia.jzsq.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.mitevia.jzsq.bean.StaticBean;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * 关于时间日期的类；
 *
 */
@SuppressLint("SimpleDateFormat")
public class DateUtil {

    /**
     * Shared formatters with minute precision and with month-day only.
     */
    static SimpleDateFormat minuteSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    static SimpleDateFormat daySdf = new SimpleDateFormat("MM-dd");

    @SuppressWarnings("deprecation")
    public static String getDateToMonth(Activity act, String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }

        if (str.length() < 14) {
            return str;
        }
        SimpleDateFormat sdf;
        if (StaticBean.CanYearPay) {
            sdf = new SimpleDateFormat("yyyy年");
        } else {
            sdf = new SimpleDateFormat("yyyy年MM月");
        }

        long l = getTimeValue(str);
        if (l <= 0) {
            return "";
        }
        String bTime = sdf.format(new Date(l));
        return bTime;
    }

    /**
     * 将JSON中的时间转换成long型
     *
     * @param str
     * @return
     */
    public static Long getTimeValue(String str) {
        // Exactly 13 characters are sliced, which fits millisecond times from 2001 to 2286; a
        // string too short for the slice throws before the try, while a parse failure is logged
        // and gives 0.
        String str1 = str.substring(str.indexOf("(") + 1, str.indexOf("(") + 14);
        long l;
        try {
            l = Long.parseLong(str1);
        } catch (Exception e) {
            Log.e("DateUtil", "出现异常：" + e.toString());
            e.printStackTrace();
            l = 0;
        }
        return l;
    }

    /**
     * The text from the first "-" on must be just "-MM", so "2023-02" gives "28" and "2024-02"
     * gives "29": February of a leap year has 29 days. Anything unmatched gives 28.
     */
    public static String getDate(String str) {
        String strDate = "31";
        // The year is parsed only when the month is "-02", because && stops early otherwise.
        String year = str.substring(0, str.indexOf("-"));
        str = str.substring(str.indexOf("-"), str.length());
        // The 31-day months keep the default.
        if (str.equals("-01") || str.equals("-03") || str.equals("-05") || str.equals("-07") || str.equals("-08")
                || str.equals("-10") || str.equals("-12")) {
        } else if (str.equals("-04") || str.equals("-06") || str.equals("-09") || str.equals("-11")) {
            strDate = "30";
        } else if (str.equals("-02") && new GregorianCalendar().isLeapYear(Integer.parseInt(year))) {
            strDate = "29";
        } else {
            strDate = "28";
        }
        return strDate;
    }

    /**
     * 得到新的时间
     *
     * @param str
     * @param dateType
     * @param intValue
     * @return
     */
    public static String getNewDate(String str, String dateType, int intValue, int intMon, int intDay) {

        Calendar cal2 = Calendar.getInstance();
        SimpleDateFormat formatter = new SimpleDateFormat(str);
        ParsePosition pos = new ParsePosition(0);
        Date strtodate = formatter.parse(dateType, pos);
        if (strtodate == null) {
            return null;
        }
        cal2.setTime(strtodate);
        if (intDay != 0) {
            cal2.add(Calendar.DAY_OF_MONTH, intDay);// 增值
        }
        if (intMon != 0) {
            cal2.add(Calendar.MONTH, intMon);// 增值
        }
        if (intValue != 0) {
            cal2.add(Calendar.YEAR, intValue);// 增值
        }
        return formatter.format(cal2.getTime());

    }

    /**
     * Pads a single digit to two characters: 7 gives "07", 12 gives "12".
     */
    public static String addZeroForSingleDigit(int digit) {
        if (digit < 10) {
            return "0" + String.valueOf(digit);
        }

        return digit + "";
    }

    public static String getCurrentFormatTime() {
        return minuteSdf.format(new Date());
    }

    /**
     * The same moment yesterday, at minute precision.
     */
    public static String getYesterdayCommonDate() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -1);
        return minuteSdf.format(new Date(c.getTimeInMillis()));
    }

    /**
     * Formats the millisecond value as month and day; a negative value gives "".
     */
    public static String getMonthAndDayDate(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        String str1 = str.substring(str.indexOf("(") + 1, str.indexOf("(") + 14);
        long l = Long.parseLong(str1);
        if (l < 0) {
            return "";
        }
        return daySdf.format(new Date(l));
    }

    /**
     * Example: "/Date(1700000000000+0800)/" yields 1700000000000, shown in the device zone, which
     * is 2023-11-14 22:13:20 in UTC. A negative value gives "".
     */
    public static String getCommonDate(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }

        if (str.indexOf("(") == -1) {
            return str;
        }

        String strDate = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String str1 = str.substring(str.indexOf("(") + 1, str.indexOf("(") + 14);
        long l = Long.parseLong(str1);
        if (l < 0) {
            return "";
        }
        String bTime = sdf.format(new Date(l));
        strDate = bTime;
        return strDate;
    }

    /**
     * Same reading as getCommonDate, formatted as date only.
     */
    public static String getDDDate(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }

        if (str.indexOf("(") == -1) {
            return str;
        }

        String strDate = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String str1 = str.substring(str.indexOf("(") + 1, str.indexOf("(") + 14);
        long l = Long.parseLong(str1);
        if (l < 0) {
            return "";
        }
        String bTime = sdf.format(new Date(l));
        strDate = bTime;
        return strDate;
    }

    /**
     * An empty begin time counts as now, so the not-started check then never fires. The end is
     * compared with the same moment yesterday, and the span is measured from there: an end two
     * hours from now gives "剩余:1天2小时0分".
     */
    public static String getRemainTime(String beginStr, String endStr) {
        long startTime = 0;
        if (!TextUtils.isEmpty(beginStr)) {
            String startStr_ = beginStr.substring(beginStr.indexOf("(") + 1, beginStr.indexOf("(") + 14);
            startTime = Long.parseLong(startStr_);
        }
        String endStr_ = endStr.substring(endStr.indexOf("(") + 1, endStr.indexOf("(") + 14);

        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -1);
        long yesterdayTime = cal.getTimeInMillis();


        long currentTime = new Date().getTime();
        long endTime = Long.parseLong(endStr_);


        if (startTime == 0) {
            startTime = currentTime;
        }
        System.out.println("currentTime=" + currentTime + ",endTime=" + endTime + ",remainTime="
                + ((endTime - currentTime)));

        if (currentTime < startTime) {
            return "报名还未开始";
        }
        if (yesterdayTime > endTime) {
            return "报名已结束";
        }
        long remainTime = endTime - yesterdayTime;
        String remainTimeStr = "剩余:" + getTwoDateMinus(remainTime);
        return remainTimeStr;
    }

    /**
     * 两个时间相差的时间戳转换成时间差；
     *
     * @param dateMs
     * @return
     */
    public static String getTwoDateMinus(long dateMs) {
        // Truncating division drops seconds: 90061000 ms gives "1天1小时1分".
        long dayTime = 1000 * 60 * 60 * 24;
        long hourTime = 1000 * 60 * 60;
        long minTime = 1000 * 60;

        long day = dateMs / dayTime;
        long tempDate = dateMs % dayTime;
        long hour = tempDate / hourTime;
        tempDate = tempDate % hourTime;
        long min = tempDate / minTime;
        String timeStr = day + "天" + hour + "小时" + min + "分";
        return timeStr;
    }
}
