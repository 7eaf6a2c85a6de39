/*
 * Stand-in for HoloEverywhere's AlertDialog (the library is served by no registry here): its
 * Builder, handed on to Android's own AlertDialog.Builder.
 */
package org.holoeverywhere.app;

import android.content.Context;

public class AlertDialog extends android.app.AlertDialog {

    protected AlertDialog(Context context) {
        super(context);
    }

    public static class Builder extends android.app.AlertDialog.Builder {

        public Builder(Context context) {
            super(context);
        }
    }
}
