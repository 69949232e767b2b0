/*
 * Treats cancelling the fallback dialog, such as pressing back, like Accept: stores consent as
 * given and reports true to any callback.
 */
package com.briviria.cmplib;

class ConsentDialogCancelListener implements android.content.DialogInterface.OnCancelListener {
    final ConsentDialogTask task;

    ConsentDialogCancelListener(ConsentDialogTask consentDialogTask) {
        task = consentDialogTask;
    }

    @Override
    public void onCancel(android.content.DialogInterface dialog) {
        task.cmpLib.saveConsent(true);
        if (task.cmpLib.callback != null)
            task.cmpLib.callback.onConsentDone(true);
        dialog.cancel();
    }
}
