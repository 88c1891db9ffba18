/*
 * Formats epoch-millisecond times with SimpleDateFormat patterns and builds Chinese date and
 * weekday labels. It also describes elapsed time since a timestamp and reads whether the device
 * uses 24-hour time. The overloads without a format argument funnel into getTime(long,
 * SimpleDateFormat) with the yyyy-MM-dd HH:mm:ss formatter.
 */
package com.sybevex.usersinglebike.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class TimeUtils {
    private static final String FORMAT_DEFAULT = "yyyy-MM-dd HH:mm:ss";
    private static final String FORMAT_DEFAULT_TIME = "yyyy-MM-dd HH:mm";
    private static final String FORMAT_YMD = "yyyy-MM-dd";

    /**
     * Every overload without a format argument formats through this one shared instance, so
     * changing its pattern changes them all.
     */
    public static SimpleDateFormat DATE_FORMAT_DEFAULT = new SimpleDateFormat(
            FORMAT_DEFAULT);
    public static SimpleDateFormat DATE_FORMAT_YMD = new SimpleDateFormat(
            FORMAT_YMD);

    public static String getTime(long timeInLong, SimpleDateFormat sdf) {
        return sdf.format(new Date(timeInLong));
    }

    public static String getTime(long timeInLong) {
        return getTime(timeInLong, DATE_FORMAT_DEFAULT);
    }

    public static long getCurrentTimeInLong() {
        return System.currentTimeMillis();
    }
    /**
     * Returns epoch milliseconds as a plain decimal string, not a formatted date like the
     * overloads above.
     */
    public static String getTime() {
        Calendar calendar = Calendar.getInstance();
        long mills = calendar.getTimeInMillis();
        return mills + "";
    }
    public static String getCurrentTimeInString() {
        return getTime(getCurrentTimeInLong());
    }

    public static String getCurrentTimeInString(SimpleDateFormat sdf) {
        return getTime(getCurrentTimeInLong(), sdf);
    }
    public static String getCurrentDateStr() {
        String mDate= "";
        Date d = new Date();
        Calendar c = Calendar.getInstance();

        c.setTime(d);

        String[] weekDays={"星期日","星期一","星期二","星期三","星期四","星期五","星期六"};
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes weekDays
        // from zero.
        int w=c.get(Calendar.DAY_OF_WEEK)-1;
        if(w<0)
            w=0;

        // Calendar months are zero-based, hence the +1. The result reads year年month月day日, then two
        // spaces, then the weekday name.
        mDate = c.get(Calendar.YEAR)+"年"+(c.get(Calendar.MONTH)+1)+"月"+c.get(Calendar.DAY_OF_MONTH)+"日"+"  "+weekDays[w];
        return mDate;
    }

    /**
     * An instance method, unlike the rest. If pTime does not parse as yyyy-MM-dd, the stack trace
     * is printed and c keeps the current time, so today's weekday character is returned.
     */
    public String getWeek(String pTime) {
        String Week = "";

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(format.parse(pTime));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (c.get(Calendar.DAY_OF_WEEK) == 1) {
            Week += "日";
        }
        if (c.get(Calendar.DAY_OF_WEEK) == 2) {
            Week += "一";
        }
        if (c.get(Calendar.DAY_OF_WEEK) == 3) {
            Week += "二";
        }
        if (c.get(Calendar.DAY_OF_WEEK) == 4) {
            Week += "三";
        }
        if (c.get(Calendar.DAY_OF_WEEK) == 5) {
            Week += "四";
        }
        if (c.get(Calendar.DAY_OF_WEEK) == 6) {
            Week += "五";
        }
        if (c.get(Calendar.DAY_OF_WEEK) == 7) {
            Week += "六";
        }
        return Week;
    }
    /**
     * The time passed since created (milliseconds), split into months of 30 days, days, hours,
     * minutes and seconds. Appends only the units that are positive, then 前. When none is, the
     * result is just 前.
     */
    public static String getUploadtime(long created) {
        StringBuffer when=new StringBuffer();
        long curTime=System.currentTimeMillis();
        // Whole seconds elapsed. For example, 90061 gives 1天1小时1分钟1秒前: 90061/86400 is 1 day,
        // 90061/3600 is 25, which %24 is 1 hour, 90061/60 is 1501, which %60 is 1 minute, and
        // 90061%60 is 1 second.
        long difference=(curTime-created)/1000;
        int difference_months=(int) (difference/(60*60*24*30));
        if(difference_months>0){
            when.append(difference_months+"月");
        }

        int difference_days=(int) (difference/(60*60*24)%30);
        if(difference_days>0){
            when.append(difference_days+"天");
        }

        int difference_hours=(int) (difference/(60*60)%24);
        if(difference_hours>0){
            when.append(difference_hours+"小时");
        }
        int difference_minutes=(int) (difference/60%60);
        if(difference_minutes>0){
            when.append(difference_minutes+"分钟");
        }

        int difference_seconds=(int) (difference%60);
        if(difference_seconds>0){
            when.append(difference_seconds+"秒");
        }

        when.append("前");
        return when.toString();
    }
    public static boolean checkHourly(Context context){
        // Only the exact string "24" yields true, so "12" or an unset (null) setting yields false.
        String strTimeFormat =Settings.System.getString(context.getContentResolver(), Settings.System.TIME_12_24);
        if ("24".equals(strTimeFormat)){
          return true;
        }
        return  false;
    }
}
