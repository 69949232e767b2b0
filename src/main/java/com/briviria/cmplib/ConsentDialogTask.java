/*
 * Creates the fallback consent alert with a message, a Privacy Policy button and an Accept button.
 * It attaches show and cancel listeners that keep this task for reaching the library and link.
 */
package com.briviria.cmplib;

import com.briviria.apcp.R;

/**
 * Builds and shows the fallback consent dialog.
 */
class ConsentDialogTask implements Runnable {
    final CMPLib cmpLib;
    final String moreInformationLink;

    ConsentDialogTask(CMPLib consentLib, String moreInformationLink) {
        cmpLib = consentLib;
        this.moreInformationLink = moreInformationLink;
    }

    @Override
    public void run() {
        android.app.AlertDialog.Builder alertbox = new android.app.AlertDialog.Builder(cmpLib.activity, R.style.ConsentDialog);
        alertbox.setMessage(R.string.Content)
                .setTitle(R.string.Important)
                .setPositiveButton(R.string.PrivacyPolicy, null)
                .setNeutralButton(R.string.Accept, null)
                .setCancelable(false);
        android.app.AlertDialog dialog = alertbox.create();
        dialog.setOnShowListener(new ConsentDialogShowListener(this));
        // Listener for Back Button and Cancel
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new ConsentDialogCancelListener(this));
        dialog.show();
    }
}
