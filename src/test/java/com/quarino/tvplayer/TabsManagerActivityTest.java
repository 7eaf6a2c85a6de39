/*
 * Exercises TabsManagerActivity and its two pager fragments, the channel tab and the favorites
 * tab, starting from the hand-off the loader makes. The open helper builds the activity with the
 * same extras the loader sends and waits until the channel tab has its adapter, its progress
 * dialog is gone and the changelog dialog is up, so every test starts from a loaded list. From
 * there the tests drive rows, stars, tabs, the category picker and the promotion and update
 * dialogs, then read back started intents, stored preferences and downloaded files.
 * TabChannels.favoritesChanged is static, so it is cleared before each test.
 */
package com.quarino.tvplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ListView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(StubRunner.class)
public class TabsManagerActivityTest {

    /**
     * Set by open and read by favorites and the tests; it is only valid after open has run.
     */
    private TabsManagerActivity tabs;

    @Before
    public void resetFavoritesFlag() {
        // A static flag outlives activity instances, so a value left by an earlier test would
        // otherwise leak into this one.
        TabChannels.favoritesChanged = false;
    }

    /** Opens the tabs as the loader does, and waits for the channel list and its changelog. */
    private TabChannels open(String setFlash, int versionCode, boolean promo) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TabsManagerActivity.class)
                .putExtra("setFlash", setFlash).putExtra("channelsVersion", 3).putExtra("mChannelsVersion", 0)
                .putExtra("versionCode", versionCode).putExtra("promoAppEnabled", promo)
                .putExtra("promoAppName", "Radio Player").putExtra("promoAppLink", "market://details?id=com.quarino.radioplayer")
                .putExtra("promoAppPackage", "com.quarino.radioplayer").putExtra("promoAppMainActivity", "MainActivity");
        tabs = Robolectric.buildActivity(TabsManagerActivity.class, intent).setup().get();
        // Fragments are looked up by the tag FragmentPagerAdapter gives them,
        // "android:switcher:<pager id>:<position>", so position 0 is the channel tab.
        TabChannels channels = (TabChannels) tabs.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
        // All three conditions are needed: the adapter shows the feed was parsed, the hidden
        // progress dialog shows loading ended, and the changelog title shows the post-load dialog
        // is up, which later presses rely on.
        assertTrue(Device.runUntil(() -> channels.adapter != null && !channels.progressDialog.isShowing()
                && ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog instanceof AlertDialog
                        && "*REGISTRO DE CAMBIOS*".equals(shadowOf((AlertDialog) dialog).getTitle()))));
        return channels;
    }

    /**
     * Waits for a dialog, clicks one of its buttons, then idles the main looper so work the click
     * posted, such as preference writes or dismissal, has run before the caller checks.
     */
    private static void press(int button) {
        assertTrue(Device.runUntil(() -> Device.dialog() != null));
        Device.dialog().getButton(button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private TabFavorites favorites() {
        return (TabFavorites) tabs.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1");
    }

    @Test
    public void channelsTabDownloadsStoresAndListsTheFeedThenRecordsTheVersionOnAceptar() {
        TabChannels channels = open("si", 1, false);
        assertEquals(4, channels.channelList.size());
        assertEquals("Noticias 24", channels.channelList.get(0).channelName);
        // The toast confirms that the freshly downloaded list replaced the stored one.
        assertTrue(ShadowToast.showedToast("Tu lista de canales ha sido actualizada"));
        // Logos are downloaded in the background after the list is shown, so the test polls until
        // the file has content.
        assertTrue(Device.runUntil(() -> new File(channels.logoDir, "musicatv.png").length() > 0));
        assertEquals("*REGISTRO DE CAMBIOS*", shadowOf(Device.dialog()).getTitle());
        press(AlertDialog.BUTTON_POSITIVE);
        // The version 3 from the channelsVersion extra is stored only once the changelog is
        // accepted.
        assertEquals(3, tabs.getSharedPreferences("otherConfig", Context.MODE_PRIVATE).getInt("channelVersion", 0));
    }

    @Test
    public void categoryFilterKeepsChannelsListedUnderSeveralCategories() {
        TabChannels channels = open("si", 1, false);
        // readChannels reads the saved category each time it is called, so writing the preference
        // is enough and no reload is needed.
        PreferenceManager.getDefaultSharedPreferences(tabs).edit().putString("selectedCategory", "Música").commit();
        // A channel is kept when any entry of its comma-separated category list matches, which
        // gives two channels for this category.
        assertEquals(2, channels.readChannels().size());
        assertEquals("Cinemax", channels.readChannels().get(0).channelName);
    }

    @Test
    public void aRowPlaysTheChannelWithHostedUrlsJoinedToTheServer() throws Exception {
        TabChannels channels = open("si", 1, false);
        ListView list = (ListView) tabs.findViewById(R.id.list_channels);
        // Row 0 is a hosted channel, so its path is joined to the feed's player directory before
        // BrowserActivity loads it.
        list.performItemClick(null, 0, 0);
        BrowserActivity browser = Device.openNext(tabs);
        assertEquals("https://dl.dropboxusercontent.com/u/10000001/TVPlayer/TVPlayer/player/noticias24.html",
                shadowOf(browser.webView).getLastLoadedUrl());
        // Below 100 percent the title shows the loading text; at 100 it switches to the channel
        // name.
        shadowOf(browser.webView).getWebChromeClient().onProgressChanged(browser.webView, 50);
        assertEquals("Cargando canal...", browser.getTitle().toString());
        shadowOf(browser.webView).getWebChromeClient().onProgressChanged(browser.webView, 100);
        assertEquals("Noticias 24", browser.getTitle().toString());
        // A load error from the web view client is shown as a toast prefixed with "Oh no! ".
        shadowOf(browser.webView).getWebViewClient().onReceivedError(browser.webView, -2, "sin red", "https://x.example/");
        assertTrue(ShadowToast.showedToast("Oh no! sin red"));
        // Row 1 is not hosted, so its path is passed on as urlCanal unchanged.
        list.performItemClick(null, 1, 1);
        assertEquals("https://live.example.org/deportesplus", shadowOf(tabs).getNextStartedActivity().getStringExtra("urlCanal"));
    }

    @Test
    public void aRowWithoutFlashWarnsAndCloses() {
        // With setFlash "no", tapping a row closes the tabs without starting any player.
        open("no", 1, false);
        ((ListView) tabs.findViewById(R.id.list_channels)).performItemClick(null, 0, 0);
        assertTrue(tabs.isFinishing());
        assertNull(shadowOf(tabs).getNextStartedActivity());
    }

    @Test
    public void favoritesAreAddedByStarListedPlayedAndRemovedByContextMenu() throws Exception {
        TabChannels channels = open("si", 1, false);
        // The changelog is dismissed first so later dialog lookups find the favorites menu
        // instead.
        press(AlertDialog.BUTTON_POSITIVE);
        ListView list = (ListView) tabs.findViewById(R.id.list_channels);
        // Builds the view for row 2 straight from the adapter and clicks its star, which marks
        // that channel as a favorite in the stored list.
        list.getAdapter().getView(2, null, list).findViewById(R.id.fav_channelrow).performClick();
        assertTrue(channels.readChannels().get(2).favorite);
        // Moving to page 1 brings up the favorites tab, which loads its list in the background;
        // the wait ends when exactly one favorite is listed.
        tabs.viewPager.setCurrentItem(1);
        TabFavorites favorites = favorites();
        assertTrue(Device.runUntil(() -> favorites.listView.getAdapter() != null && favorites.listView.getAdapter().getCount() == 1));
        assertEquals("Cinemax", favorites.favoriteChannels.get(0).channelName);
        favorites.listView.performItemClick(null, 0, 0);
        assertEquals("https://dl.dropboxusercontent.com/u/10000001/TVPlayer/TVPlayer/player/cinemax.html",
                shadowOf(tabs).getNextStartedActivity().getStringExtra("urlCanal"));
        // A long press opens a dialog titled with the channel name whose first item removes the
        // favorite; idling lets the removal reach both the favorites list and the stored channel.
        favorites.listView.getOnItemLongClickListener().onItemLongClick(favorites.listView, null, 0, 0);
        AlertDialog menu = Device.dialog();
        assertEquals("Cinemax", shadowOf(menu).getTitle());
        menu.getListView().performItemClick(null, 0, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, favorites.listView.getAdapter().getCount());
        assertFalse(channels.readChannels().get(2).favorite);
    }

    @Test
    public void tappingATabMovesThePagerAndSwipingMovesTheTab() {
        open("si", 1, false);
        // Tabs and pager are kept in step both ways, and currentPage follows the pager.
        tabs.actionBar.getTabAt(1).select();
        assertEquals(1, tabs.viewPager.getCurrentItem());
        tabs.viewPager.setCurrentItem(0);
        assertEquals(0, tabs.actionBar.getSelectedNavigationIndex());
        assertEquals(0, tabs.currentPage);
    }

    @Test
    public void aChosenCategoryIsSavedAndTheListReloadsToIt() {
        TabChannels channels = open("si", 1, false);
        press(AlertDialog.BUTTON_POSITIVE);
        // The category button first raises a dialog whose positive button starts
        // PreferencesActivity for a result.
        tabs.findViewById(R.id.btn_category).performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        Intent preferences = shadowOf(tabs).getNextStartedActivityForResult().intent;
        PreferencesActivity screen = Robolectric.buildActivity(PreferencesActivity.class, preferences).setup().get();
        android.preference.ListPreference category = (android.preference.ListPreference) screen.findPreference("selectedCategory");
        category.setValue("Deportes");
        screen.finish();
        // Delivering RESULT_OK back makes the channel tab reload with the saved category and
        // relabel the button.
        shadowOf(tabs).receiveResult(preferences, Activity.RESULT_OK, null);
        assertEquals(1, channels.channelList.size());
        assertEquals("Deportes Plus", channels.channelList.get(0).channelName);
        assertEquals("Categoría: Deportes", ((android.widget.Button) tabs.findViewById(R.id.btn_category)).getText().toString());
    }

    @Test
    public void aPromotionNotInstalledIsOfferedAndLaterPostponesItTwoDays() {
        // With the promotion enabled and its package not installed, the tabs offer it in a dialog
        // titled with the promotion's name.
        open("si", 1, true);
        assertEquals("Radio Player", shadowOf(Device.dialog()).getTitle());
        press(AlertDialog.BUTTON_NEGATIVE);
        long pendingUntil = PreferenceManager.getDefaultSharedPreferences(tabs).getLong("pendingUntil", 0);
        // The negative button stores pendingUntil as now plus two days, 2 × 24 × 3600 × 1000 =
        // 172800000 ms; the one-minute tolerance absorbs the time the test itself takes.
        assertTrue(Math.abs(pendingUntil - System.currentTimeMillis() - 2 * 24 * 3600 * 1000L) < 60000);
        assertFalse(UtilsActivity.isPromoPostponeExpired(tabs));
        assertTrue(UtilsActivity.isLastPromoEnabled(tabs));
        // two days later it shows again
        PreferenceManager.getDefaultSharedPreferences(tabs).edit().putLong("pendingUntil", pendingUntil - 2 * 24 * 3600 * 1000L - 60000).commit();
        // With pendingUntil moved two days and a minute back it lies in the past, so the
        // postponement counts as expired.
        assertTrue(UtilsActivity.isPromoPostponeExpired(tabs));
    }

    @Test
    public void aNewerVersionIsDownloadedAndItsUrlOpened() {
        // Passing versionCode 2 instead of 1 makes the tabs offer a new version.
        open("si", 2, false);
        assertEquals("Nueva versión disponible", shadowOf(Device.dialog()).getTitle());
        press(AlertDialog.BUTTON_POSITIVE);
        // Accepting opens downloadUrl and finishes the tabs.
        assertEquals(TabsManagerActivity.downloadUrl, shadowOf(tabs).getNextStartedActivity().getDataString());
        assertTrue(tabs.isFinishing());
        File apk = new File(new File(TabsManagerActivity.sdCard, tabs.getPackageName()), "TVPlayer.apk");
        // The APK is written in the background under sdCard/<package>/TVPlayer.apk, so the test
        // polls until it has content.
        assertTrue(Device.runUntil(() -> apk.length() > 0));
    }
}
