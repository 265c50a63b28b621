/*
 * A menu dialog for selected text that, unlike the one built in DialogUtils, sets up all its
 * content inside its constructor and stretches its window over the full screen. It passes each
 * button press, background tap and cancel to the caller's Action. It picks add or delete for the
 * digest and note buttons by comparing their current labels with the add strings. Only the
 * five-argument constructor runs this setup; the other two leave the dialog without content or
 * listeners.
 */
package com.artifex.mupdflib.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.artifex.mupdflib.R;
import com.artifex.mupdflib.beans.NoteInfo;

/**
 * 选中文字操作对话框
 */
public class TextOperationDialog extends Dialog {
    private Context context;
    private NoteInfo noteInfo;
    private boolean isAdd;
    /**
     * Set only by the five-argument constructor; init calls it at once, so it must not be null
     * there.
     */
    private TextOperationDialog.Action action;

    public TextOperationDialog(Context context) {
        super(context);
    }

    public TextOperationDialog(final Context context, int themeResId, Action action, final NoteInfo noteInfo, boolean isAdd) {
        super(context, themeResId);
        // The fields are assigned before init because init reads isAdd, noteInfo and action.
        this.noteInfo = noteInfo;
        this.isAdd = isAdd;
        this.action = action;
        init(context);
    }

    public TextOperationDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    private void init(final Context context) {
        setContentView(R.layout.text_menu);

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Top-left gravity together with full width and height makes the window fill the screen
        // from its top-left corner at full opacity.
        dialogWindow.setGravity(Gravity.LEFT | Gravity.TOP);

        lp.width = WindowManager.LayoutParams.FILL_PARENT;//设置宽度
        lp.height = WindowManager.LayoutParams.FILL_PARENT; // 设置高度
        lp.alpha = 1.0f;//设置透明度

        dialogWindow.setAttributes(lp);

        // 复制
        TextView copy = (TextView) findViewById(R.id.text_menu_copy);
        // 添加摘要
        final TextView digestTextView = (TextView) findViewById(R.id.text_menu_digest);
        // 添加笔记
        final TextView noteTextView = (TextView) findViewById(R.id.text_menu_note);
        // 在线搜索
        TextView search = (TextView) findViewById(R.id.text_menu_search);
        // 点击背景dismiss
        LinearLayout bg = (LinearLayout) findViewById(R.id.text_menu_bg);
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.text_menu_ll);

        // Same label rules as in DialogUtils: with isAdd true the layout's labels stay; a note
        // with non-empty annotations gets delete-note, and a null note gets only the add-digest
        // label.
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

        // 退出
        bg.setOnClickListener(new View.OnClickListener() {
            // A background tap only reports background(); the dialog is not dismissed here, so
            // closing it is up to the caller.
            @Override
            public void onClick(View v) {
                action.background();
            }
        });

        // Back cancels the menu as a background tap does.
        setOnCancelListener(new OnCancelListener() {
            // Runs for any cancel of the dialog, including direct cancel() calls, not only Back.
            @Override
            public void onCancel(DialogInterface dialog) {
                action.background();
            }
        });

        // 复制
        copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.logDebug("dialog ", " dialog copy");
                action.copy(noteInfo);
            }
        });

        // 添加摘要
        digestTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A label equal to the add-digest string means add, and digest receives the
                // TextView itself; any other text means delete.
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
                // A note label equal to add-note means note, otherwise deleteNote, with the same
                // noteInfo either way.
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
                action.search(noteInfo);
            }
        });
    }

    /**
     * Same callbacks as DialogUtils.Action, except that background takes no coordinates.
     */
    public interface Action {

        /**
         * Called on a background tap and on any cancel of the dialog.
         */
        void background();

        void position(LinearLayout ll);

        void copy(NoteInfo noteInfo);

        /**
         * 添加摘要
         * @param digest 摘要TextView
         */
        void digest(TextView digest);

        /**
         * Called when the digest label is anything other than the add-digest string.
         */
        void deleteDigest(NoteInfo noteInfo);

        void note(NoteInfo noteInfo);

        /**
         * Called when the note label is anything other than the add-note string.
         */
        void deleteNote(NoteInfo noteInfo);

        /**
         * 在线搜索
         * @param s 搜索内容
         */
        void search(NoteInfo s);
    }
}
