package com.tapfortap.sdk;

import android.content.Context;

/**
 * A part the SDK loads by name, such as an ad provider. initialize is called once, when the SDK
 * is initialized.
 */
public abstract class Plugin {

    public abstract String getPluginName();

    public abstract String getVersion();

    /**
     * Receives the application context, during TapForTap.initialize.
     */
    public abstract void initialize(Context context);
}
