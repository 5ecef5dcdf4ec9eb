/*
 * Turns a past Date into a relative Chinese time label, or into a yyyy-MM-dd date once it is three
 * days old or more.
 */
package com.pelredex.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    /**
     * 将时间按照相应的提示格式化返回成字符串
     */
    public static String formatDate(Date date) {
        Date now = new Date();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        // Elapsed seconds; a future date goes negative and gives 刚刚.
        long time = (now.getTime() - date.getTime()) / 1000;
        // 1小时内
        if (time < 60 * 60) {
            long minute = time / 60;
            if (minute < 1) {
                return "刚刚";
            } else {
                return minute + "分钟前";
            }
        }
        // 1天内
        else if (time < 60 * 60 * 24) {
            // getDate compares only the day of the month, so 23:00 yesterday seen at 01:00 gives
            // 1天前.
            if (now.getDate() != date.getDate()) {
                return "1天前";
            } else {
                return time / (60 * 60) + "小时前";
            }
        }
        // 3日内
        else if (time < 60 * 60 * 24 * 3) {

            // Integer division, so 30 hours gives 1 and 60 hours gives 2.
            return time / (60 * 60) / 24 + "天前";
        }
        return df.format(date);
    }

}
