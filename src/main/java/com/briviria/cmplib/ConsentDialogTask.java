package com.briviria.cmplib;

import consentres.DialogStrings;
import consentres.DialogStyles;

/**
 * Builds and shows the fallback consent dialog. key holds the more information link.
 */
class ConsentDialogTask implements Runnable {
    final CMPLib cmpLib;
    final String key;

    ConsentDialogTask(CMPLib consentLib, String moreInformationLink) {
        cmpLib = consentLib;
        key = moreInformationLink;
    }

    @Override
    public void run() {
        // Buttons get null listeners here. Their real handlers are set in the show listener, so a
        // click does not close the dialog by itself.
        android.app.AlertDialog.Builder alertbox = new android.app.AlertDialog.Builder(cmpLib.activity, DialogStyles.theme);
        alertbox.setMessage(DialogStrings.message)
                .setTitle(DialogStrings.title)
                .setPositiveButton(DialogStrings.positive, null)
                .setNeutralButton(DialogStrings.neutral, null)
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
