/*
 * Stand-in for HoloEverywhere's ArrayAdapter (the library is served by no registry here): the
 * called constructor only, handed on to Android's own ArrayAdapter.
 */
package org.holoeverywhere.widget;

import android.content.Context;

import java.util.List;

public class ArrayAdapter<T> extends android.widget.ArrayAdapter<T> {

    public ArrayAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
    }
}
