/*
 * Reads and writes the system brightness and brightness-mode settings, and sets brightness for one
 * Activity window only. Each settings read or write catches any exception and carries on,
 * returning a default value or doing nothing.
 */
package com.artifex.mupdflib.common;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * 屏幕亮度操作类
 */
public class ScreenUtils {

    private static final String TAG = "ScreenUtils";

    /**
     * 获取屏幕调节模式（自动、手动）
     * 手动：0 自动：1
     *
     * @return int
     */
    public static int getScreenMode(Context context) {
        // If the setting cannot be read, the result stays 0, the manual mode value.
        int screenMode = 0;
        try {
            screenMode = Settings.System.getInt(context.getContentResolver(),
            Settings.System.SCREEN_BRIGHTNESS_MODE);
        } catch (Exception e) {
            LogUtils.logError(TAG, "The screen brightness model for failure!");
        }
        return screenMode;
    }


    /**
     * 设置屏幕调节模式（自动、手动）
     * SCREEN_BRIGHTNESS_MODE_MANUAL：手动
     * SCREEN_BRIGHTNESS_MODE_AUTOMATIC：自动
     *
     */
    public static void setScreenMode(Context context, int mode) {
        // Writing system settings needs the write-settings permission; a failure such as a
        // SecurityException is only logged.
        try {
            Settings.System.putInt(context.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE, mode);
        } catch (Exception e) {
            LogUtils.logError(TAG, "The screen brightness mode settings failure!");
        }
    }

    /**
     * 获取当前屏幕亮度
     *
     * @return int 等级
     */
    public static int getCurrentScreenBrightness(Context context) {
        // Falls back to 255, full brightness, when the setting cannot be read.
        int screenBrightness = 255;
        try {
            screenBrightness = Settings.System.getInt(context.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {
            LogUtils.logError(TAG, "The screen brightness for failure!");
        }
        return  screenBrightness;
    }

    /**
     * 设置屏幕亮度
     *
     * @param brightness 亮度 0 ~ 255
     */
    public static void setScreenBrightness(Context context, int brightness) {
        try {
            // Changes the device-wide setting, unlike setBrightnessOnlyCurrentApp; a failure is
            // logged and the call returns normally.
            Settings.System.putInt(context.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS, brightness);
        } catch (Exception e) {
            LogUtils.logError(TAG, "The screen brightness settings failure!");
        }
    }

    /**
     * 获取当前应用屏幕亮度
     *
     * @return int 屏幕亮度
     */
    private int getScreenBrightnessOnlyCurrentApp(Context context) {
        // Unlike getCurrentScreenBrightness, a failed read gives 0 here.
        int nowBrightnessValue = 0;
        ContentResolver resolver = context.getContentResolver();
        try {
            nowBrightnessValue = android.provider.Settings.System.getInt(
                    resolver, Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nowBrightnessValue;
    }

    /**
     * 设置当前应用屏幕亮度
     *
     * @param brightness 0 ~ 255
     */
    public static void setBrightnessOnlyCurrentApp(Context context, int brightness) {
        // The context must be an Activity, or the cast throws ClassCastException; only this
        // window's brightness changes, and the system setting stays as it is.
        WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
        // Maps 0–255 to the window's 0.0–1.0 scale using float division, so 128 gives about 0.502.
        lp.screenBrightness = Float.valueOf(brightness) / 255;
        ((Activity) context).getWindow().setAttributes(lp);
    }

}
