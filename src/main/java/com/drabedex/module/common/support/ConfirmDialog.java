package com.drabedex.module.common.support;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.drabedex.module.common.R;

/**
 * A message with a confirm and a cancel button. Texts may be set after show(); an empty button
 * text keeps the layout's word.
 */
public class ConfirmDialog extends Dialog {

    public ConfirmDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_confirm);
    }

    public void setMessage(String message) {
        ((TextView) findViewById(R.id.tv_confirm_message)).setText(message);
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        setButton(R.id.tv_confirm_ok, text, listener);
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        setButton(R.id.tv_confirm_cancel, text, listener);
    }

    private void setButton(int id, String text, View.OnClickListener listener) {
        TextView button = findViewById(id);
        if (!StringUtils.isEmpty(text)) {
            button.setText(text);
        }
        button.setOnClickListener(listener);
    }
}
