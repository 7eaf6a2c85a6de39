/*
 * Drives LoaderActivity end to end under Robolectric, with the StubRunner server answering its
 * settings and channel requests. Each test builds the activity, polls with Device.runUntil until
 * the loader raises a dialog, presses or dismisses it, then waits for the activity to finish and
 * inspects the intent it started. Whether Device.installFlash runs before the activity is built
 * decides between the tabs screen and the no-Flash screen. One test stops the server to reach the
 * offline path and restarts it in a finally block.
 */
package com.quarino.tvplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(StubRunner.class)
public class LoaderActivityTest {

    @Test
    public void loadsSettingsAndOpensTheTabsWithEverySetting() {
        // Installed before the activity is built so the loader's check finds it, which is what
        // makes the setFlash extra below "si".
        Device.installFlash();
        LoaderActivity loader = Robolectric.buildActivity(LoaderActivity.class).setup().get();
        // The loader's threads post their results to the main looper, so the test polls until a
        // dialog appears instead of asserting right after setup.
        assertTrue(Device.runUntil(() -> Device.dialog() != null));
        Device.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Device.runUntil(() -> loader.isFinishing()));
        Intent next = shadowOf(loader).getNextStartedActivity();
        assertEquals(TabsManagerActivity.class.getName(), next.getComponent().getClassName());
        // These extras carry the values from the settings the stub server returns, forwarded
        // unchanged to the tabs screen.
        assertEquals("si", next.getStringExtra("setFlash"));
        assertEquals(3, next.getIntExtra("channelsVersion", -1));
        assertEquals(0, next.getIntExtra("mChannelsVersion", -1));
        assertEquals("com.quarino.radioplayer", next.getStringExtra("promoAppPackage"));
    }

    @Test
    public void theLoaderThreadsEndOnceTheyHavePostedTheirResults() {
        Robolectric.buildActivity(LoaderActivity.class).setup();
        assertTrue(Device.runUntil(() -> Device.dialog() != null));
        // Scans every live thread's stack for frames of the two loader runnables, so the wait
        // succeeds only once neither class is still running anywhere; a runnable that loops or
        // blocks after posting fails the test.
        assertTrue(Device.runUntil(() -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream).noneMatch(frame ->
                frame.getClassName().equals(SettingsLoaderRunnable.class.getName()) || frame.getClassName().equals(ChannelListLoaderRunnable.class.getName()))));
    }

    @Test
    public void withoutFlashTheLoaderOpensTheNoFlashScreen() throws Exception {
        LoaderActivity loader = Robolectric.buildActivity(LoaderActivity.class).setup().get();
        assertTrue(Device.runUntil(() -> Device.dialog() != null));
        // Without installFlash the check fails and the loader shows this message before moving on.
        assertEquals("No se encontró Flash Player en tu dispositivo.", shadowOf(Device.dialog()).getMessage().toString());
        Device.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Device.runUntil(() -> loader.isFinishing()));
        NoFlashDetectedActivity screen = Device.openNext(loader);
        assertTrue(((TextView) screen.findViewById(R.id.txt_noflash)).getText().toString().startsWith("Flash Player no está instalado"));
        assertEquals("no", screen.getIntent().getStringExtra("setFlash"));
    }

    @Test
    public void aRequiredUpdateIsOfferedThroughTheStore() {
        Device.installFlash();
        LoaderActivity loader = Robolectric.buildActivity(LoaderActivity.class).setup().get();
        assertTrue(Device.runUntil(() -> Device.dialog() != null));
        // The first dialog is dismissed so the wait below can only be satisfied by the dialog from
        // the second load.
        Device.dialog().dismiss();
        // Setting minVersionCode to 2 and running loadChannelList again makes the loader take its
        // required-update path without changing the served settings.
        loader.minVersionCode = 2;
        loader.loadChannelList();
        assertTrue(Device.runUntil(() -> Device.dialog() != null));
        assertEquals("Actualización requerida", shadowOf(Device.dialog()).getTitle());
        Device.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Device.runUntil(() -> loader.isFinishing()));
        // Accepting the dialog opens the store page for the app's package.
        assertEquals("market://details?id=com.example.tvplayer", shadowOf(loader).getNextStartedActivity().getDataString());
    }

    @Test
    public void anUnreachableServerStopsLoadingAndOffersToLeave() throws Exception {
        // With the server down every request fails; the finally block restarts it so later tests
        // are not affected.
        StubRunner.stopServer();
        try {
            LoaderActivity loader = Robolectric.buildActivity(LoaderActivity.class).setup().get();
            assertTrue(Device.runUntil(() -> Device.dialog() != null));
            assertEquals("Sin conexión", shadowOf(Device.dialog()).getTitle());
            // versionCode stays 0 because the settings never arrived.
            assertEquals(0, loader.versionCode);
            Device.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertTrue(Device.runUntil(() -> loader.isFinishing()));
        } finally {
            StubRunner.startServer();
        }
    }
}
