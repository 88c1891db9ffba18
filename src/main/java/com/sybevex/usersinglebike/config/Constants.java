/*
 * Gathers the app's shared constants: Chinese display words for place and step text, bit masks and
 * named numbers for arithmetic, and public mutable static fields. Those fields act as process-wide
 * state that screens read and overwrite, such as the current position, the success code and flags
 * like JPUSH, which the message screen resets.
 */
package com.sybevex.usersinglebike.config;

import com.amap.api.maps.model.LatLng;

/**
 * 信息常量类
 */
public class Constants {


    public static final String PrevStep = "上一步";
    public static final String NextStep = "下一步";
    public static final String About = "大约";
    public static final String To = "去往";
    public static final String Station = "车站";
    public static final String Arrive = "到达";
    public static final String ByFoot = "步行";
    public static final String Gong = "公交";
    public static final String ByBus = "乘车";
    public static final String GetOn = "上车";
    public static final String GetOff = "下车";
    public static final String StartPlace = "出发地";
    public static final String TargetPlace = "目的地";
    public static final String cross = "交叉路口";
    public static final String type = "类别";
    public static final String address = "地址";
    public static final String Direction = "方向";
    public static final String Zhan = "站";
    public static final String Meter = "米";
    public static final String Kilometer = "公里";


    /**
     * Each named number holds exactly the value in its name, so changing one quietly changes the
     * arithmetic of every caller that uses it.
     */
    public static final int NUM255 = 255;
    public static final int NUM127 = 127;
    public static final int NUM240 = 240;
    /**
     * 只取最高8位值
     */
    public static final int NUM0XFF000000 = 0xFF000000;
    /**
     * 只取次高8位值
     */
    public static final int NUM0XFF0000 = 0xFF0000;
    /**
     * 只取次低8位值
     */
    public static final int NUM0XFF00 = 0xFF00;
    /**
     * 只取最低8位值
     */
    public static final int NUM0XFF = 0xFF;
    /**
     * 只取最低4位值
     */
    public static final byte NUM0XF = (byte) 0xF;
    /**
     * 只取最高6位值
     */
    public static final int NUM0XFC = 0xFC;
    /**
     * 只取最高4位值
     */
    public static final int NUM0XF0 = 0xF0;
    /**
     * 只取最高2位值
     */
    public static final int NUM0XC0 = 0xC0;
    /**
     * 只取最低4位值
     */
    public static final byte NUM0X0F = (byte) 0x0F;
    /**
     * 只取最低2位值
     */
    public static final byte NUM0X03 = (byte) 0x03;
    /**
     * 只取最低6位值
     */
    public static final byte NUM0X3F = (byte) 0x3F;
    /**
     * 数字常量
     */
    public static final int NUM0 = 0;
    public static final int NUM1 = 1;
    public static final int NUM2 = 2;
    public static final int NUM3 = 3;
    public static final int NUM4 = 4;
    public static final int NUM5 = 5;
    public static final int NUM6 = 6;
    public static final int NUM8 = 8;
    public static final int NUM9 = 9;
    public static final int NUM10 = 10;
    public static final int NUM11 = 11;
    public static final int NUM15 = 15;
    public static final int NUM16 = 16;
    public static final int NUM20 = 20;
    public static final int NUM23 = 23;
    public static final int NUM24 = 24;
    public static final int NUM25 = 25;
    public static final int NUM26 = 26;
    public static final int NUM30 = 30;
    public static final int NUM32 = 32;
    public static final int NUM50 = 50;
    public static final int NUM51 = 51;
    public static final int NUM52 = 52;
    public static final int NUM100 = 100;
    public static final int NUM200 = 200;
    public static final int NUM1000 = 1000;
    /**
     * Built from two other constants, so it equals 1000 + 24 = 1024.
     */
    public static final int NUM1024 = NUM1000 + NUM24;
    public static final int NUM59 = 59;
    public static final int NUM60 = 60;
    public static final int NUM61 = 61;
    public static final int NUM62 = 62;
    public static final int NUM63 = 63;
    public static final long NUM30L = 30L;
    public static final long NUM4294967296L = 4294967296L;


    /**
     * 当前地理位置经纬度
     */
    public static LatLng latLng;
    /**
     * 微信 APP_ID
     */
    public static String APP_ID= "YOUR_WECHAT_APP_ID";

    /**
     * Like every non-final static below, it is shared by the whole process. The last writer wins
     * and nothing here synchronises access.
     */
    public static String timeStamp = "";

    /**
     * Success code for server replies. MessageFragment compares each reply's code to it with
     * equals, so any other value counts as an error and the server's message is shown.
     */
    public static String CODE = "1000";

    public static String COUPON_TYPE_DEPOSIT = "押金卡";

    public static String COUPON_TYPE_BALANCE = "骑行卡";

    /**
     * Stored as the string "10", so a caller that needs a number must parse it.
     */
    public static String PAGNUM = "10";

    /**
     * GOOUT_INCOME and GOOUT_EXCE are the distinct string codes "0" and "1". Changing either
     * changes what callers send or compare.
     */
    public static String GOOUT_INCOME = "0";

        public static String GOOUT_EXCE = "1";

    /**
     * latitude and longitude are strings kept beside the doubles lat and lon. Both pairs start at
     * zero and nothing here keeps them in step, so a writer must update the pair its readers use.
     */
    public static String latitude = "0.0";

    public static String longitude = "0.0";

    public static String VAR_ID = "";

    public static double lat = 0d;

    public static double lon = 0d;

    /**
     * isScan and isResume start true and isupdate starts false. They live for the whole process,
     * not for one screen.
     */
    public static boolean isScan = true;

    public static boolean isResume = true;

    /**
     * MessageFragment sets this back to "0" every time it resumes.
     */
    public static String JPUSH = "0";

    public static boolean isupdate = false;

}
