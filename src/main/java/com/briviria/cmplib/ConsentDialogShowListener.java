/*
 * Finishes setting up the fallback consent dialog once it is on screen and its buttons exist. It
 * stacks the button row vertically, colours both buttons and replaces their click handling.
 */
package com.briviria.cmplib;

import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;

class ConsentDialogShowListener implements android.content.DialogInterface.OnShowListener {
    final ConsentDialogTask task;

    ConsentDialogShowListener(ConsentDialogTask consentDialogTask) {
        task = consentDialogTask;
    }

    @Override
    public void onShow(final android.content.DialogInterface dialog) {
        try {
            // Set Button Layout
            LinearLayout layout = (LinearLayout) ((android.app.AlertDialog) dialog).getButton(android.app.AlertDialog.BUTTON_NEUTRAL).getParent();
            if (layout != null) {
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.setGravity(Gravity.LEFT);
            }
        } catch (Exception e) {
            task.cmpLib.logWarning("Show Acmeplay Consent Dialog Error: " + e.getMessage());
        }

        android.app.AlertDialog alertdialog = ((android.app.AlertDialog) dialog);
        // Create Accept button
        android.widget.Button acceptButton = alertdialog.getButton(android.app.AlertDialog.BUTTON_NEUTRAL);
        acceptButton.setTextColor(Color.parseColor("#1A7A69"));
        acceptButton.setOnClickListener(new AcceptClickListener(this, dialog));

        // Create "show more" link button
        android.widget.Button linkButton = alertdialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE);
        linkButton.setTextColor(Color.parseColor("#196fd1"));
        // A listener set on the button itself replaces the dialog's automatic dismiss, so opening
        // the link keeps the dialog up.
        linkButton.setOnClickListener(new OpenLinkClickListener(this));
    }
}
