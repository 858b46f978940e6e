package com.daldevik.verificationcode.utils;

import android.util.Log;

import com.daldevik.verificationcode.BuildConfig;

/**
 * 日志工具类: verbose lines, written only in debug builds.
 */
public class L {

    private static final String TAG = "VerificationCode";

    public static void v(String msg) {
        if (BuildConfig.DEBUG) {
            Log.v(TAG, msg);
        }
    }
}
