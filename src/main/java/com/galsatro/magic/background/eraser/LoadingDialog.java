/*
 * Full-screen progress dialog that uses the progress_dialog layout and the SimpleProgressDialog
 * theme.
 */
package com.galsatro.magic.background.eraser;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

public final class LoadingDialog extends Dialog
{
    ProgressDialog progressDialog;
    
    public LoadingDialog(final Context context) {
        super(context, R.style.Theme_SimpleProgressDialog);
        this.setContentView(R.layout.progress_dialog);
        // Both calls block back presses and outside taps, so whoever shows this dialog must
        // dismiss it in code.
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
    }
}
