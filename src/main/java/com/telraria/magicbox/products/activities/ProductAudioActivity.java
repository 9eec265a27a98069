/*
 * Plays one audio file, with play/pause, five-second skips, seeking and a time-remaining display.
 * The path, title and optional description come from the launch intent. onCreate runs
 * initializeViews, which reads the intent, creates a MediaPlayer, wires up the seek bar and starts
 * playback at once. A Handler then polls the player position every 100 ms to move the seek bar and
 * update the remaining time. The isPlay flag, shared by play, the seek bar listener and the
 * completion listener, decides whether a seek resumes sound. Leaving returns result code 102 with
 * the audio path, and onDestroy stops the polling and releases the player.
 */
package com.telraria.magicbox.products.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * ProductAudio activity class
 *
 **/
public class ProductAudioActivity extends AppCompatActivity {
    private ImageButton mediaPlayButton;
    public TextView titleTextView;
    private String audioPath;
    private String title;
    private ImageView backImageView;
    private LinearLayout linearLayoutBackground;
    private FrameLayout frameLayout;
    public TextView descriptionTextview;
    private SeekBar seekbar;
    public TextView duration;
    public TextView totalDuration;
    private MediaPlayer mediaPlayer;
    /**
     * Positions and durations are in milliseconds, as MediaPlayer returns them.
     */
    private double timeElapsed = 0, finalTime = 0;
    /**
     * Skip distances in milliseconds, so each forward or rewind press moves five seconds.
     */
    private int forwardTime = 5000, backwardTime = 5000;
    private Handler durationHandler = new Handler();
    /**
     * True while the user wants sound playing. After a drag, the seek bar listener uses it to
     * choose between resuming and staying paused.
     */
    private boolean isPlay = false;
    /**
     * Mirrors whether the description panel is meant to be shown; each background tap flips it.
     */
    private boolean descriptionVisibilty = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_audio);
        Log.d("MagicBox", "onCreate ");
        //set up all UI elements.
        initializeViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume shows the panel again, whatever the flag holds. A tap then flips the flag
        // and sets the visibility to match the new value.
        frameLayout.setVisibility(View.VISIBLE);
        linearLayoutBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (descriptionVisibilty) {
                    descriptionVisibilty = false;
                    frameLayout.setVisibility(View.GONE);
                } else {
                    descriptionVisibilty = true;
                    frameLayout.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    /**
     * get data from intent
     */
    private void getIntentData() {
        // getExtras() must not be null. An intent that carries no extras throws
        // NullPointerException here.
        audioPath = getIntent().getExtras().getString("audio_path");
        title = getIntent().getExtras().getString("title");
        // The key is looked up with exactly this spelling. When it is absent, only the text view
        // is hidden; the frame around it keeps its own visibility.
        if(getIntent().hasExtra("discription")){
            descriptionTextview.setText(getIntent().getExtras().getString("discription"));
            descriptionVisibilty = true;
        }else{
            descriptionVisibilty = false;
            descriptionTextview.setVisibility(View.GONE);
        }
        if (audioPath != null) {
            // The regex matches one backslash and removes it, so an escaped path such as a\/b.mp3
            // becomes a/b.mp3.
            audioPath = audioPath.replaceAll("\\\\", "");
        }
        titleTextView.setText(title);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("audio_path", audioPath);
                // Both exits, this icon and onBackPressed, return result 102 with the same audio
                // path, so the caller gets one result whichever way the user leaves.
                setResult(102, intent);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("audio_path", audioPath);
        setResult(102, intent);
        // The result is set before super.onBackPressed finishes the activity, because a result set
        // after finishing would not reach the caller.
        super.onBackPressed();
        finish();
    }

    /**
     * set up all UI elements.
     */
    public void initializeViews() {

        backImageView = (ImageView) findViewById(R.id.imageView_back);
        titleTextView = (TextView) findViewById(R.id.textViewVideoTitle);
        duration = (TextView) findViewById(R.id.songDuration);
        totalDuration = (TextView) findViewById(R.id.totalDuration);
        seekbar = (SeekBar) findViewById(R.id.seekBar);
        mediaPlayButton = (ImageButton) findViewById(R.id.media_play);
        frameLayout = (FrameLayout) findViewById(R.id.framLayout_audioDescription);
        descriptionTextview = (TextView) findViewById(R.id.textView_audioDescription);
        linearLayoutBackground = (LinearLayout) findViewById(R.id.layout_backgroundImage);
        // Playback starts automatically below, so the button first announces the pause action.
        mediaPlayButton.setContentDescription(AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_READER_PAGE_RESOURCES_PAUSE_BTN_LABEL));

        try {
            // After one second, timed on a separate single thread, the title gets a focus
            // accessibility event on the UI thread so screen readers announce it first.
            Runnable task = new Runnable() {
                public void run() {
                    titleTextView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                }
            };
            ScheduledExecutorService executorService = Executors.newSingleThreadScheduledExecutor();
            executorService.schedule(() -> runOnUiThread(task), 1, TimeUnit.SECONDS);
            executorService.shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This must run after the views are found, because it writes into titleTextView and
        // descriptionTextview and attaches the back listener.
        getIntentData();
        if (audioPath != null) {
            mediaPlayer = MediaPlayer.create(this, Uri
                    .parse(audioPath));
        }
        // Without a path, or with audio that can't be opened, the screen closes: nothing can play.
        if (mediaPlayer == null) {
            finish();
            return;
        }
        // The duration is in milliseconds, and the seek bar maximum is set equal to it, so every
        // progress value is a position in milliseconds. For example, a track of 185000 ms gives a
        // maximum of 185000.
        finalTime = mediaPlayer.getDuration();
        seekbar.setMax((int) finalTime);
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // This fires both for user drags and for the handler's 100 ms updates. While
                // isPlay is false, it holds the player paused.
                seekBar.setProgress(progress);
                AppLogs.e("Progress of Media Player :" + progress);
                if (!isPlay) {
                    mediaPlayer.pause();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mediaPlayer.pause();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // After a drag, the player jumps to the chosen point and resumes only if the user
                // had it playing before.
                mediaPlayer.seekTo(getSeekToProgress());
                if (!isPlay) {
                    mediaPlayer.pause();
                } else {
                    mediaPlayer.start();
                }
            }

        });

        mediaPlayer.start();
        mediaPlayButton.setImageResource(android.R.drawable.ic_media_pause);
        isPlay = true;
        timeElapsed = mediaPlayer.getCurrentPosition();
        seekbar.setProgress((int) timeElapsed);
        seekbar.setContentDescription(AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_READER_PAGE_RESOURCES_SEEK_BAR_LABEL)+" "+AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_READER_PAGE_RESOURCES_SEEK_BAR_HINT));
        // Starts the polling loop. The runnable posts itself again each time, so it keeps running
        // until onDestroy removes it.
        durationHandler.postDelayed(updateSeekBarTime, 100);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // At the end of the track, isPlay becomes false, the bar returns to 0 and the
                // button shows play. The next play press starts the player again from the
                // completed state.
                isPlay = false;
                seekbar.setProgress(0);
                mediaPlayButton.setImageResource(android.R.drawable.ic_media_play);
            }
        });
    }

    /**
     * Update runnable
     */
    private Runnable updateSeekBarTime = new Runnable() {
        public void run() {
            timeElapsed = mediaPlayer.getCurrentPosition();
            seekbar.setProgress((int) timeElapsed);
            double timeRemaining = finalTime - timeElapsed;
            // The remaining time is shown as minutes and leftover seconds. For example, 125400 ms
            // gives toMinutes 2, then 125 − 120 = 5 seconds, so the text is "02:05".
            totalDuration.setText(String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes((long) timeRemaining), TimeUnit.MILLISECONDS.toSeconds((long) timeRemaining) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) timeRemaining))));
            AppLogs.e("time Remaining : " + timeRemaining);
            // It posts itself again every 100 ms whether the player is playing or paused.
            durationHandler.postDelayed(this, 100);
        }
    };

    private int getSeekToProgress() {
        // This maps progress back to a position as progress / max × duration. Because max was set
        // to the duration, the result is the progress itself: 60000 / 185000 × 185000 gives 60000,
        // apart from rounding.
        return (int) (seekbar.getProgress() * (1.0 / seekbar.getMax()) * mediaPlayer.getDuration());
    }

    /**
     * play audio
     *
     * @param view
     */

    public void play(View view) {
        // Toggles playback. When playing, it pauses and switches the icon and spoken label to
        // play. Otherwise it resumes, shows pause, refreshes the bar and posts the updater.
        if (isPlay) {
            isPlay = false;
            mediaPlayButton.setImageResource(android.R.drawable.ic_media_play);
            mediaPlayer.pause();
            mediaPlayButton.setContentDescription(AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_READER_PAGE_RESOURCES_PLAY_BTN_LABEL));
        } else {
            mediaPlayButton.setImageResource(android.R.drawable.ic_media_pause);
            isPlay = true;
            mediaPlayer.start();
            mediaPlayButton.setContentDescription(AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_READER_PAGE_RESOURCES_PAUSE_BTN_LABEL));
            timeElapsed = mediaPlayer.getCurrentPosition();
            seekbar.setProgress((int) timeElapsed);
            durationHandler.postDelayed(updateSeekBarTime, 100);
        }

    }

    /**
     * pause audio
     *
     * @param view
     */
    public void pause(View view) {
        // Pauses the player without changing isPlay or the icon, so the seek bar listener and
        // play() still act on the old isPlay value.
        mediaPlayer.pause();
    }

    /**
     * forward audio
     *
     * @param view
     */
    public void forward(View view) {
        // A skip happens only if it lands within the track. At 182000 ms in a 185000 ms track,
        // 187000 is past the end, so the press is ignored. timeElapsed comes from the last poll,
        // so it can be up to about 100 ms old.
        if ((timeElapsed + forwardTime) <= finalTime) {
            timeElapsed = timeElapsed + forwardTime;
            mediaPlayer.seekTo((int) timeElapsed);
        }
    }

    /**
     * rewind audio
     *
     * @param view
     */
    public void rewind(View view) {
        // The target must be strictly above 0. At 4000 ms, or at exactly 5000 ms, a rewind press
        // does nothing.
        if ((timeElapsed - backwardTime) > 0) {
            timeElapsed = timeElapsed - backwardTime;
            mediaPlayer.seekTo((int) timeElapsed);
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("MagicBox", "onConfigurationChanged ");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The pending updater is removed before the player is released, so it never reads the
        // position of a released player. When the screen closed early without a player, the
        // updater was never posted.
        durationHandler.removeCallbacks(updateSeekBarTime);
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }
}
