/*
 * Builds three pop-ups for the reader: a menu dialog for selected text, a short-lived message
 * placed at given coordinates, and a full-screen brightness panel. The text menu reports every
 * choice through the caller's Action. It picks add or delete by comparing each button's label with
 * the add strings, so the labels it sets when isAdd is false steer later clicks. The message
 * dialog closes itself after two seconds on a Timer. The brightness panel keeps its SeekBar and
 * the window brightness in step through ScreenUtils, which needs the context to be an Activity.
 */
package com.artifex.mupdflib.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.artifex.mupdflib.R;
import com.artifex.mupdflib.beans.NoteInfo;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 对话框工具类
 */
public class DialogUtils {

    /**
     * 对象操作回调接口
     */
    public interface Action {

        /**
         * Receives the touch position when the dialog gets a touch its views did not take, or 0,0
         * after Back has closed the dialog.
         */
        void background(float x, float y);

        /**
         * Receives the menu row layout once the dialog content is built, so the caller can place
         * it.
         */
        void position(LinearLayout ll);

        /**
         * Called from the copy button with the note given to textOperationMenu, which may be null.
         */
        void copy(NoteInfo noteInfo);

        /**
         * 添加摘要
         * @param digest 摘要TextView
         */
        void digest(TextView digest);

        /**
         * Called from the digest button when its label is anything other than the add-digest
         * string.
         */
        void deleteDigest(NoteInfo noteInfo);

        /**
         * Called from the note button when its label equals the add-note string.
         */
        void note(NoteInfo noteInfo);

        /**
         * Called from the note button when its label is anything other than the add-note string.
         */
        void deleteNote(NoteInfo noteInfo);

        /**
         * 在线搜索
         * @param s 搜索内容
         */
        void search(NoteInfo s);
    }

    /**
     * 选中文字操作对话框
     * @param context 上下文
     * @param action 操作回调接口
     * @param noteInfo 笔记信息
     * @param isAdd 是否是添加笔记，如果不是则是查询笔记，需要更改笔记对话框样式
     * @return Dialog 返回笔记操作对话框
     */
    public static Dialog textOperationMenu(final Context context, final Action action, final NoteInfo noteInfo , final boolean isAdd) {
        // The dialog is only built here; its content and listeners are made in onCreate, which
        // runs when the caller first shows it.
        Dialog dialog = new Dialog(context, R.style.dialog_style){
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.text_menu);
                TextView copy = (TextView) findViewById(R.id.text_menu_copy);
                final TextView digestTextView = (TextView) findViewById(R.id.text_menu_digest);
                final TextView noteTextView = (TextView) findViewById(R.id.text_menu_note);
                TextView search = (TextView) findViewById(R.id.text_menu_search);
                LinearLayout bg = (LinearLayout) findViewById(R.id.text_menu_bg);
                LinearLayout linearLayout = (LinearLayout) findViewById(R.id.text_menu_ll);
                // With isAdd true the labels keep the layout's own text. Otherwise an existing
                // note gets delete-digest, and gets delete-note only if its annotations are
                // non-empty; a null note gets the add-digest label and its note label is left as
                // it is.
                if (!isAdd) {
                    if (noteInfo != null) {
                        digestTextView.setText(context.getString(R.string.delete_digest));
                        if (!TextUtils.isEmpty(noteInfo.getAnnotations())) {
                            noteTextView.setText(context
                                    .getString(R.string.delete_note));
                        } else {
                            noteTextView.setText(
                                    context.getString(R.string.note));
                        }
                    } else {
                        digestTextView.setText(
                                context.getString(R.string.digest));
                    }
                }

                // 定位
                action.position(linearLayout);

                // 复制
                copy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogUtils.logDebug("dialog ", " dialog copy");
                        // The note is passed on as given, possibly null, whatever isAdd is.
                        action.copy(noteInfo);
                    }
                });

                // 添加摘要
                digestTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Add or delete is chosen by the label shown now, so a note shown with
                        // delete-digest goes to deleteDigest; if the digest callback changes the
                        // label, the next click follows the new text.
                        if (digestTextView.getText().toString().equals(context.getString(R.string.digest))) {
                            action.digest(digestTextView);
                        } else {
                            action.deleteDigest(noteInfo);
                        }
                    }
                });

                // 添加笔记
                noteTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same label test for notes: a note with annotations shows delete-note and
                        // goes to deleteNote, and one without goes to note.
                        if (noteTextView.getText().toString().equals(context.getString(R.string.note))) {
                            action.note(noteInfo);
                        } else {
                            action.deleteNote(noteInfo);
                        }
                    }
                });

                // 在线搜索
                search.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogUtils.logDebug("dialog ", " dialog share");
                        // Passes the note object as given, the same one that copy receives.
                        action.search(noteInfo);
                    }
                });
            }

            @Override
            public void onBackPressed() {
                super.onBackPressed();
                // Back closes the dialog first, then reports 0,0 so the caller gets a dismiss with
                // no position.
                action.background(0, 0);
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                // Reports the raw touch coordinates before the default handling, which may cancel
                // the dialog on an outside touch.
                action.background(event.getX(), event.getY());
                return super.onTouchEvent(event);
            }
        };
        return dialog;
    }

    /**
     * Toast提示
     * @param context 上下文
     * @param x 定位x
     * @param y 定位y
     * @param message 显示内容
     */
    public static void toast(final Context context, final int x, final int y, final String message) {
        // Empty or null text shows nothing and starts no timer.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        final Dialog dialog = new Dialog(context, R.style.toast){
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.toast);
                TextView tv = (TextView) findViewById(R.id.toast_tv);
                tv.setText(message);

                Window dialogWindow = getWindow();
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                // Anchors the window at its top-left corner, so x and y are offsets from that
                // corner rather than from the screen centre.
                lp.gravity = Gravity.START  | Gravity.TOP;
                lp.x = x;
                lp.y = y;
                dialogWindow.setAttributes(lp);
            }
        };
        // show triggers onCreate, so the text and position are applied before the timer is
        // started.
        dialog.show();
        // Each message gets its own Timer; its task dismisses the dialog after 2000 ms and then
        // cancels the Timer so its thread ends.
        final Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                dialog.dismiss();
                timer.cancel();
            }
        };
        timer.schedule(task, 2000);
    }

    /**
     * 调整屏幕亮度
     *
     */
    public static PopupWindow lightAdjustPopup(final Context context, final View anchor) {
        // 一个自定义的布局，作为显示的内容
        View contentView = LayoutInflater.from(context).inflate(
                R.layout.light_menu, null);
        // 创建全屏的弹出窗口
        PopupWindow lightPopupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        // 点击背景dismiss
        RelativeLayout bg = (RelativeLayout) contentView.findViewById(R.id.light_menu_bg_rl);
        // 调整亮度
        LinearLayout lightLl = (LinearLayout) contentView.findViewById(R.id.light_menu_light_adjust_ll);

        // 调整LinearLayout的位置
        RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(
                UIHelper.getScreenWidth(context) / 9 * 7, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The panel is seven ninths of the screen wide with a left margin of one sixth, and its
        // top margin is one and a half times the anchor's bottom edge. For a 1080-pixel screen and
        // an anchor bottom of 100: width 1080/9*7 = 840, left 180, top 100 + 50 = 150, all in
        // integer division. The anchor must already be laid out, or getBottom returns 0 and the
        // panel sits at the top.
        ll.setMargins(UIHelper.getScreenWidth(context) / 6, anchor.getBottom() + anchor.getBottom() / 2, 0, 0);
        lightLl.setLayoutParams(ll);
        // 减少亮度
        ImageButton lightDecrease = (ImageButton) contentView.findViewById(R.id.light_menu_light_adjust_decrease_ib);
        // 增加亮度
        ImageButton lightIncrease = (ImageButton) contentView.findViewById(R.id.light_menu_light_adjust_increase_ib);
        // SeekBar
        final SeekBar lightAdjustSb = (SeekBar) contentView.findViewById(R.id.light_menu_light_adjust_sb);
        bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the background layout closes the popup.
                lightPopupWindow.dismiss();
            }
        });

        // 减少亮度
        lightDecrease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.logDebug("light --", lightAdjustSb.getProgress() + "");
                // Steps of 10 go to both the window and the SeekBar; at 10 or below a message
                // shows instead, so this button never takes brightness below 1 (for example 11
                // becomes 1, and 10 is refused).
                if (lightAdjustSb.getProgress() > 10) {
                    ScreenUtils.setBrightnessOnlyCurrentApp(context, lightAdjustSb.getProgress() - 10);
                    lightAdjustSb.setProgress(lightAdjustSb.getProgress() - 10);
                } else {
                    Toast.makeText(context, context.getString(R.string.the_screen_brightness_min), Toast.LENGTH_LONG).show();
                }
            }
        });

        // 增加亮度
        lightIncrease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.logDebug("light +   ", lightAdjustSb.getProgress() + "");
                // Mirrors the decrease step: 10 is added only below 245, so 244 becomes 254, and
                // 245 or more shows the maximum message.
                if (lightAdjustSb.getProgress() < 245) {
                    ScreenUtils.setBrightnessOnlyCurrentApp(context, lightAdjustSb.getProgress() + 10);
                    lightAdjustSb.setProgress(lightAdjustSb.getProgress() + 10);
                } else {
                    Toast.makeText(context, context.getString(R.string.the_screen_brightness_max), Toast.LENGTH_LONG).show();
                }
            }
        });

        // 当前亮度
        lightAdjustSb.setProgress(ScreenUtils.getCurrentScreenBrightness(context));
        // The bar starts from the system brightness setting (255 if it cannot be read), not from
        // the window's own value. Only a finished drag applies brightness; progress changes during
        // the drag do nothing.
        lightAdjustSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Applies the released position to the window; the setProgress call that follows
                // writes the same value back.
                ScreenUtils.setBrightnessOnlyCurrentApp(context, seekBar.getProgress());
                lightAdjustSb.setProgress(seekBar.getProgress());
            }
        });

        // 允许点击窗口外部区域
        lightPopupWindow.setOutsideTouchable(true);
        // The popup is returned unshown, and the caller decides where to show it.
        return lightPopupWindow;
    }

}
