/*
 * Activity that plays one video whose address and cover image come from the intent extras
 * "videoUrl" and "imageUrl". The URLs are read in onPreInit, and initViews then builds a
 * StandardVideoController with prepare, complete, error, title, playback control and gesture
 * components, attaches it to the VideoView and starts playback. The player is paused or released
 * when the activity pauses and resumed when it resumes. On destroy it is released, full screen is
 * left and portrait orientation is restored.
 */
package com.obterex.fun.funbase.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.obterex.fun.funbase.R;
import com.zhuge.ColorCompat;
import com.zhuge.ImageUtils;
import com.zhuge.VideoProgressStore;

import xyz.doikki.videocontroller.StandardVideoController;
import xyz.doikki.videocontroller.component.CompleteView;
import xyz.doikki.videocontroller.component.ErrorView;
import xyz.doikki.videocontroller.component.GestureView;
import xyz.doikki.videocontroller.component.PrepareView;
import xyz.doikki.videocontroller.component.TitleView;
import xyz.doikki.videocontroller.component.VodControlView;
import xyz.doikki.videoplayer.player.VideoView;
import xyz.doikki.videoplayer.player.VideoViewManager;

/**
 * 播放视频
 */
public class BaseVideoPlayActivity extends BaseDecorActivity {

    protected int lastPosition = -1;
    protected int currentIndex = -1;

    private String videoUrl;
    private String imageUrl;

    private VideoView videoView;
    protected StandardVideoController videoController;
    private PrepareView prepareView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar(ColorCompat.getColor(this, R.color.white), true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_play;
    }

    @Override
    protected void onPreInit() {
        super.onPreInit();
        videoUrl = getIntent().getStringExtra("videoUrl");
        imageUrl = getIntent().getStringExtra("imageUrl");
    }

    @Override
    protected void initViews() {
        videoView = findViewById(R.id.video_view);
        // Depends on onPreInit having filled videoUrl and imageUrl before initViews runs, because
        // initPlayer loads the cover and starts playback from them.
        initPlayer();
    }

    @Override
    protected void setListeners() {

    }

    protected void initPlayer() {
        videoController = new StandardVideoController(this);
        videoController.setEnableOrientation(true);
        // The prepare view is kept in a field so a repeated initPlayer reuses it, and startPlay
        // adds it to the controller again.
        if (prepareView == null) {
            prepareView = new PrepareView(this);
        }
        prepareView.setClickStart();
        ImageUtils.loadImage(prepareView.findViewById(R.id.thumb), imageUrl);
        videoController.addControlComponent(prepareView);
        videoController.addControlComponent(new CompleteView(this));
        videoController.addControlComponent(new ErrorView(this));
        videoController.addControlComponent(new TitleView(this));
        videoController.addControlComponent(new VodControlView(this));
        videoController.addControlComponent(new GestureView(this));

        videoView.setVideoController(videoController);
        videoView.setScreenScaleType(VideoView.SCREEN_SCALE_16_9);
        startPlay(videoUrl);
    }


    @Override
    public void onPause() {
        super.onPause();
        // A player that is still preparing is released rather than paused.
        if (videoView.getCurrentPlayState() == VideoView.STATE_PREPARING) {
            videoView.release();
        } else {
            videoView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        videoView.resume();
    }

    protected void startPlay(String videoUrl) {
        // A null or empty URL leaves the player without a source, and nothing starts.
        if (TextUtils.isEmpty(videoUrl)) {
            return;
        }
        videoView.setUrl(videoUrl);
        // Playback loops and starts muted, and VideoProgressStore is handed the position tracking.
        videoView.setLooping(true);
        videoView.setMute(true);
        videoView.setProgressManager(new VideoProgressStore());
        videoController.addControlComponent(prepareView, true);//设置PrepareView
        videoView.start();//开始播放
    }

    private void releasePlayer() {
        videoView.release();
        if (videoView.isFullScreen()) {
            videoView.stopFullScreen();
        }
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    protected VideoViewManager getVideoViewManager() {
        return VideoViewManager.instance();
    }

    @Override
    public void onBackPressed() {
        // Players registered in VideoViewManager under "list" or "seamless" get the back press
        // first; when either consumes it, the activity stays open.
        if (getVideoViewManager().onBackPress("list")) {
            return;
        }
        if (getVideoViewManager().onBackPress("seamless")) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy, so the player is released last.
        releasePlayer();
    }

}
