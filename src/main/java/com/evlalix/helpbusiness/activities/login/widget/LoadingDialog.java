/*
 * A progress dialog that shows one line of text from the dialog_loading layout. The text is kept
 * in a field, so it can be set before the view exists or changed while it is shown.
 */
package com.evlalix.helpbusiness.activities.login.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.evlalix.helpbusiness.R;

/**
 * 加载提示
 */
public class LoadingDialog extends ProgressDialog {

    private TextView mTitleTv;
    private String mMessage;
    public LoadingDialog(Context context,String message, boolean isCanceledOnTouchOutside) {
        super(context, R.style.Theme_Light_LoadingDialog);
        mMessage = message;
        setCanceledOnTouchOutside(isCanceledOnTouchOutside);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        mTitleTv = (TextView)findViewById(R.id.tv_loading_dialog);
        mTitleTv.setText(mMessage);
        // Runs after the constructor's touch-outside setting, so once created the dialog is not
        // cancelled by the back key.
        setCancelable(false);
    }

    public void showButtom() {
    }

    /**
     * Before the first show only the field changes and onCreate applies it later; afterwards the
     * view is updated at once.
     */
    public void setTitle(String message) {
        mMessage = message;
        if (mTitleTv != null) mTitleTv.setText(message);

    }
}
