package com.quarino.tvplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(StubRunner.class)
public class LoaderActivityTest {

    @Test
    public void loadsSettingsAndOpensTheTabsWithEverySetting() {
        Device.installFlash();
        LoaderActivity loader = Robolectric.buildActivity(LoaderActivity.class).setup().get();
        assertTrue(Device.runUntil(() -> Device.dialog() != null));
        Device.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Device.runUntil(() -> loader.isFinishing()));
        Intent next = shadowOf(loader).getNextStartedActivity();
        assertEquals(TabsManagerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("si", next.getStringExtra("setFlash"));
        assertEquals(3, next.getIntExtra("channelsVersion", -1));
        assertEquals(0, next.getIntExtra("mChannelsVersion", -1));
        assertEquals("com.quarino.radioplayer", next.getStringExtra("promoAppPackage"));
    }
}
