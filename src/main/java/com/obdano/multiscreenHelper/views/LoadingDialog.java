package com.obdano.multiscreenHelper.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

/**
 * The modal "please wait" dialog of the sign-in and people screens: a ProgressDialog in the
 * given theme (R.style.Mydialog) that a tap outside does not close; Back still cancels it.
 */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context) {
        super(context);
        init();
    }

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        init();
    }

    private void init() {
        setIndeterminate(true);
        setCanceledOnTouchOutside(false);
        setCancelable(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setIndeterminate(true);
    }
}
