/*
 * Runs the app from LoaderActivity and narrates it. It installs Flash Player when the flash
 * property allows, then loops up to 100 rounds. Each round idles the main looper, prints a new
 * toast, answers any alert dialog with its positive button, and follows any activity the current
 * screen started. Any dialog or started activity resets quiet to 0. The loop ends when the channel
 * list has rows after more than 40 quiet rounds, or after 100 rounds with nothing happening.
 * printTexts walks a view tree and prints each visible, non-empty text.
 */
package com.quarino.tvplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: runs the app as the device would, from its launcher activity, with the stand-in
 * server and (unless -Dflash=false) Flash Player installed. It prints each screen, dialog and
 * toast, presses each dialog's positive button, and stops once the channel list shows its rows.
 */
@RunWith(StubRunner.class)
public class AppStart {

    /**
     * How many toasts have already been printed. When ShadowToast's count grows, only the latest
     * toast's text is printed, so two toasts in one round print once.
     */
    private int toasts;

    @Test
    public void start() throws Exception {
        if (Boolean.parseBoolean(System.getProperty("flash", "true"))) Device.installFlash();
        Activity screen = Robolectric.buildActivity(LoaderActivity.class).setup().get();
        print("== Screen " + screen.getClass().getSimpleName());
        printTexts(screen.getWindow().getDecorView(), "  ");
        for (int quiet = 0; quiet < 100; quiet++) {
            // A condition that already holds makes runUntil idle the main looper once and return.
            Device.runUntil(() -> true);
            // The sleep gives the app's background threads time to post work before the next idle.
            Thread.sleep(50);
            if (toasts < ShadowToast.shownToastCount()) {
                toasts = ShadowToast.shownToastCount();
                print("Toast: " + ShadowToast.getTextOfLatestToast());
            }
            AlertDialog dialog = Device.dialog();
            if (dialog != null) {
                ShadowAlertDialog shown = shadowOf(dialog);
                print("Dialog: " + shown.getTitle() + (shown.getMessage() == null ? "" : " | " + shown.getMessage()));
                if (shown.getView() != null) printTexts(shown.getView(), "  ");
                print("  pressing \"" + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "\"");
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                quiet = 0;
            }
            // peek leaves the intent in the queue. openNext or getNextStartedActivity consumes it,
            // so it isn't handled again next round.
            Intent next = shadowOf(screen).peekNextStartedActivity();
            if (next != null) {
                // Only activities in the app's own package are opened. Any other intent, such as a
                // view of a URL, is consumed and its data printed.
                if (next.getComponent() != null && next.getComponent().getPackageName().equals(screen.getPackageName())) {
                    screen = Device.openNext(screen);
                    print("== Screen " + screen.getClass().getSimpleName() + " (" + screen.getTitle() + ")");
                    printTexts(screen.getWindow().getDecorView(), "  ");
                } else {
                    shadowOf(screen).getNextStartedActivity();
                    print("-> the system is asked to open " + next.getData());
                }
                quiet = 0;
            }
            ListView list = (ListView) screen.findViewById(R.id.list_channels);
            // More than 40 quiet rounds means at least 41 × 50 ms, about 2 seconds without dialogs
            // or new screens, before the rows are read.
            if (list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0 && quiet > 40) {
                print("Channel list (" + UtilsActivity.getSelectedCategory(screen) + "):");
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    // Rows are built from the adapter, because printTexts skips ListView children.
                    View row = list.getAdapter().getView(i, null, list);
                    ImageView star = (ImageView) row.findViewById(R.id.fav_channelrow);
                    // A row counts as a favorite when its star image was created from
                    // R.drawable.star.
                    boolean favorite = shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.star;
                    print("  " + ((TextView) row.findViewById(R.id.txt_channelrow)).getText() + (favorite ? "  [favorito]" : ""));
                }
                return;
            }
        }
        // Reached only after 100 rounds in a row with no dialog, no started activity and no
        // printed list.
        print("(the app went quiet on " + screen.getClass().getSimpleName() + ")");
    }

    private void printTexts(View view, String indent) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
            print(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup && !(view instanceof ListView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i), indent);
        }
    }

    private static void print(String line) {
        System.out.println(line);
    }
}
