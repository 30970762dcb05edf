/*
 * Plays a single video, with its cover image, in a player view from the videocontroller library.
 * onPreInit reads the "videoUrl" and "imageUrl" extras, and initViews then builds a controller
 * with prepare, completion, error, title, playback-control and gesture components. It starts
 * looping, muted playback at 16:9 with a progress store. Lifecycle callbacks pause or release the
 * player and resume it. Destroying the screen releases it, leaves fullscreen and restores
 * portrait. Back presses are first offered to the shared VideoViewManager.
 */
package com.obterex.fun.funlive.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.obterex.fun.funbase.activity.BaseDecorActivity;
import com.obterex.fun.funlive.R;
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

public class LiveVideoPlayActivity extends BaseDecorActivity {

    private String videoUrl;
    protected int lastPlayState = -1;
    protected int lastOrientation = -1;
    private String imageUrl;
    protected StandardVideoController videoController;
    private VideoView videoView;
    private PrepareView prepareView;
    @Override
    protected void onCreate(Bundle bundle) {
            super.onCreate(bundle);
            setStatusBar(ColorCompat.getColor(this, R.color.white),true);
    }

    @Override
    protected void setListeners() {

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
    protected void initViews(){
        videoView = findViewById(R.id.video_view);
        initDecorView();
    }

    /**
     * Must run after videoView is found, since it attaches the controller to the view and then
     * starts playback. The cover is loaded into the prepare view's thumbnail.
     */
    protected void initDecorView() {
        videoController = new StandardVideoController(this);
        videoController.setEnableOrientation(true);
        if (prepareView == null)
            prepareView = new PrepareView(this);
        prepareView.setClickStart();
        SimpleDraweeView simpleDraweeView = prepareView
                .findViewById(R.id.thumb);

        ImageUtils.loadImage(simpleDraweeView, imageUrl);

        videoController.addControlComponent(prepareView);
        videoController.addControlComponent(new CompleteView(this));
        videoController.addControlComponent(new ErrorView(this));
        videoController.addControlComponent(new TitleView(this));
        videoController.addControlComponent(new VodControlView(this));
        videoController.addControlComponent(new GestureView(this));
        videoView.setVideoController(videoController);
        videoView.setScreenScaleType(VideoView.SCREEN_SCALE_16_9);
        startPlayback(videoUrl);
    }

    @Override
    public void onPause() {
        super.onPause();

        // A player still preparing is released rather than paused.
        if(videoView.getCurrentPlayState() == VideoView.STATE_PREPARING) {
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


    /**
     * An empty URL returns before anything is set, so only the prepare view with its cover is
     * shown.
     */
    protected void startPlayback(String videoUrl) {
        if (TextUtils.isEmpty(videoUrl)){
            return;
        }

        videoView.setUrl(videoUrl);
        videoView.setLooping(true);
        videoView.setMute(true);
        videoView.setProgressManager(new VideoProgressStore());

        videoController.addControlComponent(prepareView,true);
        videoView.start();

    }

    /**
     * Releases first, then exits fullscreen and forces portrait only if another orientation was
     * requested, so the activity does not close in landscape.
     */
    private void releasePlayer() {
        videoView.release();
        if (videoView.isFullScreen()) {
            videoView.stopFullScreen();
        }
        if (getRequestedOrientation() !=
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    protected VideoViewManager getVideoViewManager() {
        return VideoViewManager.instance();
    }

    @Override
    public void onBackPressed() {
        // The manager gets the "list" tag first, then "seamless"; if either consumes the press,
        // the activity stays open.
        if (getVideoViewManager().onBackPress("list"))
            return;
        if (getVideoViewManager().onBackPress("seamless"))
            return;
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releasePlayer();
    }
}
