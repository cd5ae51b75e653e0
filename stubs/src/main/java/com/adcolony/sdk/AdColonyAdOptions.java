// Stand-in for AdColony's AdColonyAdOptions: the dialogs an ad may show around it.
package com.adcolony.sdk;

public class AdColonyAdOptions {
    boolean confirmationDialog, resultsDialog;

    public AdColonyAdOptions enableConfirmationDialog(boolean enable) {
        confirmationDialog = enable;
        return this;
    }

    public AdColonyAdOptions enableResultsDialog(boolean enable) {
        resultsDialog = enable;
        return this;
    }
}
