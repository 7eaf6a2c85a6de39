/*
 * Stand-in for HoloEverywhere's Toast (the library is served by no registry here): the called
 * members only, handed on to Android's own Toast.
 */
package org.holoeverywhere.widget;

import android.content.Context;

public class Toast extends android.widget.Toast {

    public Toast(Context context) {
        super(context);
    }
}
