/*
 * Plays one video, taken from the path in the launch intent, in a VideoView with the platform
 * MediaController. A loading dialog the user cannot dismiss stays up until the video is prepared.
 * onCreate reads the intent, finds the views, sets the optional description and attaches the
 * prepared and error listeners. onResume sets the title and a touch toggle for the description. A
 * playback position, kept across state save and restore, decides in onPrepared whether playback
 * starts or waits paused. Orientation changes hide or show the app bar and shift the video's top
 * margin. Leaving returns result code 103 with the video path.
 */
package com.telraria.magicbox.products.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.telraria.magicbox.R;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * ProductVideo Activity
 **/
public class ProductVideoActivity extends Activity {
    private VideoView myVideoView;
    /**
     * Playback position in milliseconds, restored from saved state. Zero means a fresh start.
     */
    private int position = 0;
    private ProgressDialog progressDialog;
    private MediaController mediaControls;
    private ImageView backImageView;
    private TextView titleTextView;
    private String videoPath;
    private String title;
    private FrameLayout frameLayout;
    private TextView descriptionTextview;
    private RelativeLayout rLayout;
    private AppBarLayout appBarLayout;
    private Toolbar toolbar;
    private boolean descriptionVisibilty = false;

    /**
     * Called when the activity is first created.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_panel_reader);
        // A missing extra or a null path throws inside this block. The exception is only printed,
        // and the rest of the setup in the block is skipped.
        try {
            videoPath = getIntent().getExtras().getString("video_path");
            title = getIntent().getExtras().getString("title");
            // Each single backslash is removed, so an escaped path such as a\/b.mp4 becomes
            // a/b.mp4.
            videoPath = videoPath.replaceAll("\\\\", "");
            myVideoView = (VideoView) findViewById(R.id.videoviewreader);
            backImageView = (ImageView) findViewById(R.id.imageView_back);
            titleTextView = (TextView) findViewById(R.id.textViewVideoTitle);
            frameLayout = (FrameLayout) findViewById(R.id.framLayout_audioDescription);
            descriptionTextview = (TextView) findViewById(R.id.textView_audioDescription);
            rLayout = (RelativeLayout) findViewById(R.id.videoViewRL);
            appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
            toolbar = (Toolbar) findViewById(R.id.toolbar);

            try {
                Runnable task = new Runnable() {
                    public void run() {
                        // After one second, timed on a separate single thread, the title gets a
                        // focus accessibility event on the UI thread so screen readers announce it
                        // first.
                        titleTextView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                    }
                };
                ScheduledExecutorService executorService = Executors.newSingleThreadScheduledExecutor();
                executorService.schedule(() -> runOnUiThread(task), 1, TimeUnit.SECONDS);
                executorService.shutdown();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if(getIntent().hasExtra("discription")){
                descriptionTextview.setText(getIntent().getExtras().getString("discription"));
                descriptionVisibilty = true;
            }else{
                descriptionVisibilty = false;
                descriptionTextview.setVisibility(View.GONE);
            }

            // The null checks mean that each activity instance creates the controller and the
            // dialog only once.
            if (mediaControls == null) {
                mediaControls = new MediaController(ProductVideoActivity.this);
            }
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(ProductVideoActivity.this);
                progressDialog.setMessage("Loading Prepare...");
                // The dialog cannot be dismissed by the user. It stays until the video is
                // prepared or fails to load.
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
            try {
                myVideoView.setMediaController(mediaControls);
                myVideoView.setVideoURI(Uri.parse(videoPath));
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            myVideoView.requestFocus();
            myVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog.hide();
                    }
                    // The video jumps to the saved position first. With position 0 it starts
                    // playing. Any other value, such as 42000 after a restore, leaves it paused at
                    // that point until the user presses play.
                    myVideoView.seekTo(position);
                    if (position == 0) {
                        myVideoView.start();
                    } else {
                        myVideoView.pause();
                    }
                }
            });
            myVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // A video that fails to load removes the loading dialog; the video view then
                    // shows its own error message.
                    progressDialog.dismiss();
                    return false;
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("video_path", videoPath);
                // Both exits, this icon and onBackPressed, return result 103 with the same video
                // path.
                setResult(103, intent);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("video_path", videoPath);
        setResult(103, intent);
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The title is set again on every resume, from the value read in onCreate.
        titleTextView.setText(title);
        frameLayout.setVisibility(View.VISIBLE);
        myVideoView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Only the text view is toggled here, not the surrounding frame. Returning false
                // lets the touch continue to the VideoView, which shows or hides the
                // MediaController.
                if (descriptionVisibilty) {
                    descriptionVisibilty = false;
                    descriptionTextview.setVisibility(View.GONE);
                } else {
                    descriptionVisibilty = true;
                    descriptionTextview.setVisibility(View.VISIBLE);
                }
                return false;
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // In landscape, the app bar is hidden and the video container's margins go to zero. In
        // portrait, the bar comes back and the container is pushed down by action_bar_size. Both
        // branches show the description frame and set the flag to true.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            appBarLayout.setVisibility(View.GONE);
            descriptionVisibilty = true;
            frameLayout.setVisibility(View.VISIBLE);
            setMargins(rLayout, 0, 0, 0, 0);

        } else {
            appBarLayout.setVisibility(View.VISIBLE);
            descriptionVisibilty = true;
            frameLayout.setVisibility(View.VISIBLE);
            // getDimension returns pixels as a float, and the cast drops the fraction; for
            // example, 56.7 becomes 56.
            setMargins(rLayout, 0, (int) getResources().getDimension(R.dimen.action_bar_size), 0, 0);
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The position is stored under the key "Position", which onRestoreInstanceState reads
        // back. The video is then paused so it does not keep playing while the activity is
        // stopped.
        savedInstanceState.putInt("Position", myVideoView.getCurrentPosition());
        myVideoView.pause();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        position = savedInstanceState.getInt("Position");
        // This seek happens right away. When the video is prepared, onPrepared seeks to the same
        // position again and keeps it paused unless it is 0.
        myVideoView.seekTo(position);
    }

    private void setMargins(View view, int left, int top, int right, int bottom) {
        // Margins change only when the view's layout params support them. Otherwise the call does
        // nothing.
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            p.setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
