/*
 * Plays a video in BaseVideoPlayActivity against a shadow media player registered for its url. It
 * checks the playing state, mute and a position past 0. It then goes back and destroys the
 * activity, and checks that the player is idle and VideoProgressStore holds a saved progress for
 * the url.
 */
package com.obterex.fun.funbase.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.obterex.fun.funbase.R;
import com.obterex.stub.StubServer;
import com.zhuge.VideoProgressStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import xyz.doikki.videoplayer.player.VideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayTest {

    /** The video plays muted and looping from its extras; leaving the screen remembers where it was. */
    @Test
    public void playsMutedAndRemembersProgress() throws Exception {
        String url = "http://video.example/guide.mp4";
        // The shadow player needs media info for a data source before it can prepare it. Here that
        // is 60,000 ms long with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60_000, 0));
        ActivityController<BaseVideoPlayActivity> controller = Robolectric.buildActivity(BaseVideoPlayActivity.class,
                new Intent().putExtra("videoUrl", url).putExtra("imageUrl", StubServer.start().url() + "files/poster.jpg")).setup();
        VideoView video = controller.get().findViewById(R.id.video_view);
        // Five seconds of main-looper time lets playback start and move the position past 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(VideoView.STATE_PLAYING, video.getCurrentPlayState());
        assertTrue(video.isMute());
        assertTrue(video.getCurrentPosition() > 0);

        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
        // The activity is taken all the way to destroyed before the player state and the saved
        // progress are read.
        controller.pause().stop().destroy();
        assertEquals(VideoView.STATE_IDLE, video.getCurrentPlayState());
        assertTrue(new VideoProgressStore().getSavedProgress(url) > 0);
    }
}
