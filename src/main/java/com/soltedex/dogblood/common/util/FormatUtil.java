/*
 * Static helpers that format money with digit grouping and convert between strings, dates,
 * timestamps and milliseconds. They also render an int IPv4 address and convert sp to dp. Every
 * date helper builds a new SimpleDateFormat per call, so no formatter is shared between threads.
 */
package com.soltedex.dogblood.common.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.DisplayMetrics;

import java.text.DecimalFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class FormatUtil {

    // 显示精确到小数点后两位
    public static <T> String formatMoney2(T value) {
        DecimalFormat df = new DecimalFormat("##,###,###,###,##0.00");
        // The value's toString must parse as a double, or NumberFormatException is thrown.
        // Example: 1234567.891 gives "1,234,567.89" under DecimalFormat's half-even rounding.
        String s = df.format(Double.valueOf(value.toString())).toString();
        // Small negatives such as -0.001 round to "-0.00", which is shown as "0.00".
        if (s.equals("-0.00")) {
            s = "0.00";
        }
        return s;
    }

    // 显示精确到个位
    public static <T> String formatMoney(T value) {
        DecimalFormat df = new DecimalFormat("##,###,###,###,##0");
        String s = df.format(Double.valueOf(value.toString())).toString();
        // Same for whole numbers: -0.4 formats as "-0" and is shown as "0".
        if (s.equals("-0")) {
            s = "0";
        }
        return s;
    }

    public static Date parseDate(String dateString) {
        return parseDateWithPattern(dateString, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * 将UNIX时间戳转换成日期
     */
    public static String formatTimestamp(String timeStampStr) {

        String date;
        try {
            long timeStamp = Long.parseLong(timeStampStr);
            // A 10-digit value is taken as seconds and scaled to milliseconds; any other length is
            // used as milliseconds.
            if(timeStampStr.length() == 10){
                timeStamp *= 1000;
            }

            Date d = new Date(timeStamp);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            date = sdf.format(d);
        }catch (Exception ex){
            // On a parse error it returns the current time in Date.toString's format, not in the
            // pattern above.
            Date d = new Date();
            date = d.toString();
        }
        return date;
    }

    /**
     * 将UNIX时间戳转换成日期
     */
    public static String formatShortTimestamp(String timeStampStr) {

        String date;
        try {
            long timeStamp = Long.parseLong(timeStampStr);
            // Same seconds-versus-milliseconds rule as formatTimestamp.
            if(timeStampStr.length() == 10){
                timeStamp *= 1000;
            }

            Date d = new Date(timeStamp);
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
            date = sdf.format(d);
        }catch (Exception ex){
            Date d = new Date();
            date = d.toString();
        }
        return date;
    }

    public static Date parseDateWithPattern(String dateString, String pattern) {
        SimpleDateFormat formatter = new SimpleDateFormat(pattern);
        // The ParsePosition overload returns null on a bad string instead of throwing
        // ParseException.
        return formatter.parse(dateString, new ParsePosition(0));
    }

    public static String formatDate(Date dateValue) {
        return formatDateWithPattern(dateValue, "yyyy-MM-dd");
    }

    public static String formatDateWithPattern(Date dateValue, String pattern) {
        SimpleDateFormat formatter = new SimpleDateFormat(pattern);
        return formatter.format(dateValue);
    }

    public static String formatIp(int ip) {
        // Prints the lowest byte first: 0x0100A8C0 gives 192.168.0.1.
        return new StringBuilder().append(ip & 0xFF).append(".").append((ip >> 8) & 0xFF).append(".").append((ip >> 16) & 0xFF)
                .append(".").append((ip >> 24) & 0xFF).toString();
    }

    public static String formatMillis(long millis) {
        return formatMillisWithPattern(millis, "yyyy-MM-dd HH:mm:ss");
    }

    public static String formatMillisWithPattern(long millis, String pattern) {
        SimpleDateFormat formatter = new SimpleDateFormat(pattern);
        return formatter.format(new Date(millis));
    }

    public static int spToDp(Context context, float spValue) {
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        // Converts sp to px with a rounding half added, then divides by density and truncates.
        // Example: scaledDensity 3, density 2, 14sp gives 42.5px, then 21.25, then 21.
        float pxValue = (spValue * scale + 0.5f);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return (int) (pxValue / dm.density);
    }

}
