/*
 * Shows a dialog that the back key and outside touches cannot close, holding one text field and
 * confirm and cancel buttons, and hands the entered text to an OnConfirmListener. The views are
 * looked up only in onCreate. The listener is read when confirm is clicked, so it can be set any
 * time before that click.
 */
package com.valdelix.baselibrary.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.valdelix.macrochip.utronix.fpv.R;

public class TextInputDialog extends Dialog {

    private EditText inputField;
    private Button confirmButton;
    private Button cancelButton;
    /**
     * Kept so onCreate can inflate the layout with it.
     */
    private Context context;
    private OnConfirmListener listener;
    private View dialogView;

    public TextInputDialog(Context context) {
        super(context);
        this.context = context;
    }

    public TextInputDialog setConfirmListener(OnConfirmListener listener){
        this.listener=listener;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialogView = LayoutInflater.from(context).inflate(R.layout.text_input_dialog, null);
        setContentView(dialogView);
        // With this off, the cancel button and a confirmed input are the dialog's own ways to
        // close.
        setCancelable(false);

        // 初始化视图
        inputField = dialogView.findViewById(R.id.dialog_input);
        cancelButton = dialogView.findViewById(R.id.dialog_cancel);
        confirmButton = dialogView.findViewById(R.id.dialog_confirm);

        // 设置取消按钮的点击事件
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss(); // 关闭对话框
            }
        });

        // 设置输入框文本变化监听器
        inputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Runs only after an edit, so before the first keystroke the confirm button keeps
            // whatever state the layout gives it.
            @Override
            public void afterTextChanged(Editable s) {
                // 根据输入框的内容来启用或禁用确认按钮
                confirmButton.setEnabled(s.length() > 0);
            }
        });

        // 设置确认按钮的点击事件
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is passed as typed, without trimming, so a single space counts as
                // input. With no listener set, the click does nothing and the dialog stays open.
                String inputText = inputField.getText().toString();
                if(listener!=null){
                    listener.onConfirm(inputText);
                    dismiss();
                }
            }
        });
    }

    public interface OnConfirmListener{
        /**
         * Receives the field's text just before the dialog dismisses itself.
         */
        void onConfirm(String text);
    }
}
