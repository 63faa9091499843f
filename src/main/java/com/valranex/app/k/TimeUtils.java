/*
 * Turns epoch-millisecond timestamps into display strings using the default locale and time zone:
 * fixed date and time patterns, Chinese relative labels, and Chinese month-day phrases. It also
 * turns a count of seconds into a clock-style duration. Each formatter builds a new
 * SimpleDateFormat on every call, so calls share no formatter state. The relative formatters
 * measure the gap from the current clock against the MILLIS_PER_* thresholds. Times older than
 * those thresholds fall back to a full date for earlier years, or month-day for the current year.
 */
package com.valranex.app.k;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class TimeUtils
{
    /**
     * The Long argument is unboxed when the Date is built, so a null argument throws
     * NullPointerException.
     */
    public static String formatSlashDateTime(Long timeMillisecond)
    {
        SimpleDateFormat dateFormat = new SimpleDateFormat();
        // HH is the 24-hour field, so a time of 2:07 p.m. prints as 14:07.
        dateFormat.applyPattern("yyyy/MM/dd HH:mm");
        return dateFormat.format(new Date(timeMillisecond));
    }

    public static String formatDateTime(Long timeMillisecond)
    {
        SimpleDateFormat dateFormat = new SimpleDateFormat();
        dateFormat.applyPattern("yyyy-MM-dd HH:mm:ss");
        return dateFormat.format(new Date(timeMillisecond));
    }

    public static String formatDateMinute(long timeMillisecond)
    {
        Date date = new Date(timeMillisecond);
        SimpleDateFormat format = new SimpleDateFormat();
        format.applyPattern("yyyy-MM-dd HH:mm");
        return format.format(date);
    }

    /**
     * 毫秒转为日期格式
     */
    public static String formatDate(Long timeMillisecond)
    {
        SimpleDateFormat dateFormat = new SimpleDateFormat();
        dateFormat.applyPattern("yyyy-MM-dd");
        return dateFormat.format(new Date(timeMillisecond));
    }

    /**
     * 毫秒转为日期格式
     */
    public static String formatMonthDay(Long timeMillisecond)
    {
        SimpleDateFormat dateFormat = new SimpleDateFormat();
        dateFormat.applyPattern("MM-dd");
        return dateFormat.format(new Date(timeMillisecond));
    }


    /**
     * 毫秒转为时间格式
     */
    public static String formatHourMinute(Long timeMillisecond)
    {
        SimpleDateFormat dateFormat = new SimpleDateFormat();
        // The hour and minute are joined with a hyphen rather than a colon, so 9:05 prints as
        // 09-05.
        dateFormat.applyPattern("HH-mm");
        return dateFormat.format(new Date(timeMillisecond));
    }

    /**
     * 毫秒转为相对时间格式
     */
    public static String formatRelativeTime(Long timeMillisecond)
    {
        long curMillisecond = System.currentTimeMillis();
        // A timestamp in the future gives a negative diff, which falls into the first branch.
        long diff = curMillisecond - timeMillisecond;
        // Integer division truncates: a diff of 150000 ms gives 150000/60000 = 2 minutes, and 5.5
        // hours gives 5 hours.
        if(diff < MILLIS_PER_MINUTE)
            return "刚刚";
        else if(diff < MILLIS_PER_HOUR)
            return String.format("%d分钟前",diff/MILLIS_PER_MINUTE);
        else if(diff < MILLIS_PER_DAY)
        {
            return String.format("%d小时前", diff/MILLIS_PER_HOUR);
        }
        else
        {
            Date date = new Date(timeMillisecond);
            Date now = new Date(System.currentTimeMillis());
            // The years are compared in the default time zone. Any earlier year shows the full
            // date, and the same or a later year shows only month and day.
            if(now.getYear() > date.getYear())
            {
                SimpleDateFormat dateFormat = new SimpleDateFormat();
                dateFormat.applyPattern("yyyy-MM-dd");
                return dateFormat.format(date);
            }
            else
            {
                SimpleDateFormat dateFormat = new SimpleDateFormat();
                dateFormat.applyPattern("MM-dd");
                return dateFormat.format(date);
            }
        }
    }

    public static String formatRelativeTimeYesterday(Long timeMillisecond)
    {
        long curTime = System.currentTimeMillis();
        long diff = curTime - timeMillisecond;
        if(diff < MILLIS_PER_MINUTE)
            return "刚刚";
        else if(diff < MILLIS_PER_HOUR)
            return String.format("%d分钟前",diff/MILLIS_PER_MINUTE);


        // Floors the current time to local midnight. Adding the raw offset (for example 28800000
        // for UTC+8) shifts the clock to local time, and the divide-multiply drops the time of
        // day. Subtracting the offset afterwards turns the result back into an epoch instant. The
        // raw offset excludes daylight saving.
        long fullTime = ((curTime + TimeZone.getDefault().getRawOffset()) / MILLIS_PER_DAY) * MILLIS_PER_DAY;
        fullTime -= TimeZone.getDefault().getRawOffset();

        // Timestamps in the 24 hours before today's local midnight are labelled yesterday,
        // whatever their hour gap.
        if(fullTime > timeMillisecond && fullTime - timeMillisecond < MILLIS_PER_DAY)
            return "昨天";

        // This is reached only when diff is at least an hour. A timestamp since midnight then
        // shows whole hours ago.
        if(fullTime <= timeMillisecond)
            return String.format("%d小时前", diff/MILLIS_PER_HOUR);


        // Only timestamps from before yesterday reach this point.
        Date date = new Date(timeMillisecond);
        Date now = new Date(System.currentTimeMillis());
        if(now.getYear() > date.getYear())
        {
            SimpleDateFormat dateFormat = new SimpleDateFormat();
            dateFormat.applyPattern("yyyy-MM-dd");
            return dateFormat.format(date);
        }
        else
        {
            SimpleDateFormat dateFormat = new SimpleDateFormat();
            dateFormat.applyPattern("MM-dd");
            return dateFormat.format(date);
        }
    }


    public static String formatDateOrMonthDay(long timeMillisecond) {
        Date date = new Date(timeMillisecond);
        Date now = new Date(System.currentTimeMillis());
        if (now.getYear() > date.getYear()) {
            SimpleDateFormat dateFormat = new SimpleDateFormat();
            dateFormat.applyPattern("yyyy-MM-dd");
            return dateFormat.format(date);
        } else {
            SimpleDateFormat dateFormat = new SimpleDateFormat();
            dateFormat.applyPattern("MM-dd");
            return dateFormat.format(date);
        }
    }

    /**seconds to time length**/
    public static String formatDuration(long duration, boolean force)
    {
        // Without force, durations under an hour omit the hour field: 125 gives 02:05. With force,
        // or from 3600 up, 3725 gives 01:02:05.
        if(!force && duration < 3600)
            return String.format("%02d:%02d", duration/60, duration%60);
        else
            return String.format("%02d:%02d:%02d", duration/3600, duration/60%60, duration%60);
    }


    public static final long MILLIS_PER_SECOND = 1000;
    public static final long MILLIS_PER_MINUTE = 1000 * 60;
    public static final long MILLIS_PER_HOUR = 1000 * 60 * 60;
    /**
     * The product is computed in int and then widened. 86,400,000 fits within the int range.
     */
    public static final long MILLIS_PER_DAY = 1000 * 60 * 60 * 24;


    public static String formatTestStartDate(long startTime)
    {
        Date firstDay = new Date(startTime);
        // getMonth is zero-based, hence the +1. getDate returns the day of the month.
        return String.format("%s月%s日开测", firstDay.getMonth()+1, firstDay.getDate());
    }

    /**
     * The annotation silences the deprecation warnings on Date.getMonth and Date.getDate.
     */
    @SuppressWarnings("deprecation")
    public static String formatTestEndDate(long endTime)
    {
        Date lastDay = new Date(endTime);
        return String.format("%s月%s日截止测试", lastDay.getMonth() + 1, lastDay.getDate());
    }

    public static String formatChineseDate(long time)
    {
        SimpleDateFormat dateFormat = new SimpleDateFormat();
        // The Chinese characters are not pattern letters, so they print literally between the
        // numeric fields.
        dateFormat.applyPattern("yyyy年MM月dd日");
        return dateFormat.format(new Date(time));
    }
}
