/*
 * Plays an ad video full screen from the "url" extra of its launching intent. onCreate sets window
 * flags and two listeners: once the video is prepared, the spinner is hidden and playback starts,
 * and once it completes, the activity finishes. Each onResume attaches a fresh controller and sets
 * the URI again, and onPause suspends the player. onStop broadcasts an action named from the
 * package name and adjusts the window layout flags.
 */
package com.tapfortap.sdk;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

public class VideoAdActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_ad);

        // Only from API 12 upward, since the check is strictly greater than Honeycomb.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                                 WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }

        // Before Jelly Bean the window fullscreen flag hides the status bar; from Jelly Bean on,
        // the decor view's system UI visibility does it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                 WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
        final VideoView view = (VideoView) findViewById(R.id.videoView);
        // Playback starts only here, after preparation that setVideoURI in onResume begins.
        view.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                ((ProgressBar) findViewById(R.id.loadingSpinner)).setVisibility(View.GONE);
                view.requestFocus();
                view.start();
            }
        });

        view.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Finishing closes the ad, which leads to onPause and onStop and so to the
                // broadcast.
                mediaPlayer.stop();
                VideoAdActivity.this.finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The extras must be present and hold "url". Setting the URI on every resume reloads the
        // video after a pause, and onPrepared then starts it again.
        String url = getIntent().getExtras().getString("url");
        VideoView view = (VideoView) findViewById(R.id.videoView);
        MediaController controller = new MediaController(this);
        controller.setAnchorView(view);
        Uri video = Uri.parse(url);
        view.setMediaController(controller);
        view.setVideoURI(video);
        view.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        VideoView video = (VideoView) findViewById(R.id.videoView);
        // Suspending releases the player's resources; the next onResume sets the URI again.
        video.suspend();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Sent on every stop, including when the user leaves the app mid-video; the action name is
        // the package name plus ".clearVideoBackground".
        sendBroadcast(new Intent(IdInfo.getPackageName() + ".clearVideoBackground"));
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                                 WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }
}
