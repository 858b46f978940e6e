/*
 * Stores two values in the private "verification_code" preferences file: a long under
 * "sleep_millis" that defaults to 0, and a string under "save_pwd" that defaults to empty.
 */
package com.daldevik.verificationcode.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 首选项工具类
 */
public class PreferencesUtils {

    private static final String PREFERENCE_NAME = "verification_code";

    public static long getSleepMillis(Context context) {
        SharedPreferences sp = context.getSharedPreferences(
                PREFERENCE_NAME, Context.MODE_PRIVATE);
        return sp.getLong("sleep_millis", 0);
    }

    public static void setSleepMillis(Context context, long sleepTime) {
        SharedPreferences sp = context.getSharedPreferences(
                PREFERENCE_NAME, Context.MODE_PRIVATE);
        // commit writes synchronously, so the value is saved by the time the call returns.
        sp.edit().putLong("sleep_millis", sleepTime).commit();
    }

    public static String getPwd(Context context) {
        SharedPreferences sp = context.getSharedPreferences(
                PREFERENCE_NAME, Context.MODE_PRIVATE);
        // If an empty default reaches FormulaUtils.createPwds, it yields eight 10s.
        return sp.getString("save_pwd", "");
    }

    public static void setPwd(Context context, String pwd) {
        SharedPreferences sp = context.getSharedPreferences(
                PREFERENCE_NAME, Context.MODE_PRIVATE);
        sp.edit().putString("save_pwd", pwd).commit();
    }
}
