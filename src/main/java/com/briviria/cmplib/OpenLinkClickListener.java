/*
 * Opens the more-information link when Privacy Policy is clicked, reaching library and link
 * through the show listener's task.
 */
package com.briviria.cmplib;

import android.view.View;

class OpenLinkClickListener implements View.OnClickListener {
    final ConsentDialogShowListener showListener;

    OpenLinkClickListener(ConsentDialogShowListener consentDialogShowListener) {
        showListener = consentDialogShowListener;
    }

    @Override
    public void onClick(View v) {
        showListener.task.cmpLib.openLink(showListener.task.moreInformationLink);
    }
}
