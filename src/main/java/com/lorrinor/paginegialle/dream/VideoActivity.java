/*
 * Plays a video from a path passed in the intent, full screen, with a media controller and a
 * sliding toolbar. onCreate builds the toolbar and the VideoView; onPrepared starts playback and
 * hides the progress bar once a video size is reported. onPause saves the position in
 * mStopPosition and onResume seeks back to it, so playback continues where it stopped. Gaining
 * window focus hides the system bars, and each system UI visibility change shows or hides the
 * toolbar and controller to match.
 */
package com.lorrinor.paginegialle.dream;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.MediaController;
import android.widget.VideoView;

import it.evrelio.core.activity.CoreActivity;

public class VideoActivity extends CoreActivity implements MediaPlayer.OnPreparedListener {

    private VideoView mVideoView;
    private View mProgressBar;
    private Toolbar mToolbar;
    /**
     * Playback position in milliseconds, saved by onPause. setupVideoView resets it to 0, so the
     * first onResume starts from the beginning.
     */
    private int mStopPosition;
    private Animation mSlideUpAnim;
    private Animation mSlideDownAnim;
    private View mDecorView;
    private MediaController mMediacontroller;

    public static Intent newIntent(Activity parentActivity, String label, String videoPath) {
        Intent videoIntent = new Intent(parentActivity, VideoActivity.class);
        videoIntent.putExtra("path", videoPath);
        videoIntent.putExtra("winLabel", label);
        return videoIntent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_video);

        setupToolbar();

        setupVideoView(getIntent().getStringExtra("path"));
    }

    private void setupToolbar() {
        mDecorView = getWindow().getDecorView();
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle(getIntent().getStringExtra("winLabel"));

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // System UI visibility listeners exist from Honeycomb on, so older devices never toggle
        // the toolbar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mDecorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    VideoActivity.this.onSystemUiVisibilityChange(visibility);
                }
            });
        }

        mSlideUpAnim = AnimationUtils.loadAnimation(this, R.anim.slide_up);
        mSlideDownAnim = AnimationUtils.loadAnimation(this, R.anim.slide_down);
    }

    public void setupVideoView(String videoPath) {
        mStopPosition = 0;
        mProgressBar = findViewById(R.id.progressBar);
        // Find the VideoView in the layout
        mVideoView = (VideoView) findViewById(R.id.videoView);

        // Create media controller
        mMediacontroller = new MediaController(this);
        // Anchoring to the VideoView positions the controller over the video.
        mMediacontroller.setAnchorView(mVideoView);
        // Set the media controller in the VideoView
        mVideoView.setMediaController(mMediacontroller);

        mVideoView.setVideoPath(videoPath);

        mVideoView.setOnPreparedListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        mStopPosition = mVideoView.getCurrentPosition();
        mVideoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mVideoView.seekTo(mStopPosition);
        mVideoView.start();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        // The progress bar stays visible until the player reports a video size; start is called
        // again at that point.
        mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {

            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                mProgressBar.setVisibility(View.GONE);
                mp.start();
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void hideSystemUi() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // On Jelly Bean and later, the navigation and status bars are hidden while the layout
            // stays stable; older versions only get the window fullscreen flag.
            mDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    // hide nav bar
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
                    // hide status bar
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onSystemUiVisibilityChange(int visibility) {
        mToolbar.clearAnimation();
        // A clear fullscreen bit means the bars came back, so the toolbar slides down and the
        // controller shows; otherwise both hide.
        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
            getSupportActionBar().show();
            mToolbar.startAnimation(mSlideDownAnim);
            mMediacontroller.show();
        } else {
            getSupportActionBar().hide();
            mToolbar.startAnimation(mSlideUpAnim);
            mMediacontroller.hide();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Each focus gain hides the system bars again, and that change reaches
        // onSystemUiVisibilityChange, which hides the toolbar.
        if (hasFocus) {
            hideSystemUi();
        }
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
