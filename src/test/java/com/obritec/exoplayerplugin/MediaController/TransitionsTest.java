/*
 * Plays the four 3-second tales through their endings by advancing the main looper. It checks what
 * each repeat mode does when a tale ends, which changes Unity counts or announces, and how the
 * session's transport controls reach every track. It also checks what the foreground notification
 * shows and how the main player goes idle after a long pause.
 */
package com.obritec.exoplayerplugin.MediaController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;

import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import com.obritec.exoplayerplugin.MediaSession.PlaylistNavigationManager;
import com.obritec.exoplayerplugin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TransitionsTest {
    private static final long TALE = 3000; // each voice WAV

    @Test
    public void pauseAtEndRewindsATaleThatEndsMovesOnAndTheEndOfTheListStops() throws Exception {
        UnityHost host = new UnityHost().start(UnityHost.ALL_ON, 0, 3, 0); // RepeatOneOff
        ExoPlayer main = host.track("mainTrack").player, additional = host.track("additionalTrack").player;
        // When the first tale ends, pause-at-end stops playback and rewinds it to 0 instead of
        // moving on, and Unity hears one pause.
        host.idleFor(TALE);
        assertFalse(ExoPlayerServiceManager.IsGlobalPlaying());
        assertEquals(List.of("ObriTecCamera.OnPlayPauseCallback(false)"), host.messages);
        assertEquals(0, main.getCurrentMediaItemIndex());
        assertEquals(0, main.getCurrentPosition());

        ExoPlayerServiceManager.SetRepeatMode(0); // RepeatListOn
        // The toggle resumes playback; the messages are cleared so that only what the next ending
        // sends remains.
        ExoPlayerServiceManager.ExoPlayerPauseTale();
        host.messages.clear();
        host.idleFor(TALE);
        // In RepeatListOn an ending moves both playlists to tale 1, and the counter callback gets
        // 1, the index of the tale that begins.
        assertEquals(List.of("ObriTecCamera.onPlaySelectedTaleCallback(1-1)"), host.messages);
        assertTrue(host.callbacks.contains("IncrementPlaybackCounter(1)"));
        assertEquals(1, ExoPlayerServiceManager.GetCurrentTaleGlobalIndex());
        assertEquals(1, additional.getCurrentMediaItemIndex());

        ExoPlayerServiceManager.SetRepeatMode(2); // RepeatListOff
        // Tale 1 has just begun, so three tale lengths cover tales 1, 2 and 3. At the end of the
        // last, RepeatListOff stops playback with main on index 3, both players rewound to 0 and
        // additional paused.
        host.idleFor(3 * TALE); // tales 1, 2 and 3, the last
        assertFalse(ExoPlayerServiceManager.IsGlobalPlaying());
        assertEquals("ObriTecCamera.OnPlayPauseCallback(false)", host.messages.get(host.messages.size() - 1));
        assertEquals(3, main.getCurrentMediaItemIndex());
        assertEquals(0, main.getCurrentPosition());
        assertEquals(0, additional.getCurrentPosition());
        assertFalse(additional.getPlayWhenReady());
        host.finish();
    }

    @Test
    public void aRepeatIsCountedAnAutomaticTransitionIsCountedAndAnimatedASkipIsNeither() throws Exception {
        UnityHost host = new UnityHost().start(UnityHost.ALL_ON, 1, 1, 0); // RepeatOneOn
        // Repeating tale 1 counts it again but sends Unity no selection message.
        host.idleFor(TALE);
        assertEquals(List.of("IncrementPlaybackCounter(1)"), host.callbacks);
        assertEquals(List.of(), host.messages);

        ExoPlayerServiceManager.SetRepeatMode(0); // RepeatListOn
        host.idleFor(TALE);
        // The automatic move to tale 2 is counted with 2 and announced to Unity.
        assertEquals(List.of("IncrementPlaybackCounter(1)", "IncrementPlaybackCounter(2)"), host.callbacks);
        assertEquals(List.of("ObriTecCamera.onPlaySelectedTaleCallback(2-1)"), host.messages);

        // A manual next reaches tale 3 without a count.
        ExoPlayerServiceManager.ExoPlayerNextTale();
        assertEquals(3, ExoPlayerServiceManager.GetCurrentTaleGlobalIndex());
        assertFalse(host.callbacks.contains("IncrementPlaybackCounter(3)"));
        host.finish();
    }

    @Test
    public void transportControlsFromTheSessionMoveAllTracksAndTellUnity() throws Exception {
        UnityHost host = UnityHost.started();
        Player session = ExoPlayerServiceConnector.mediaController; // acts on the session's player
        // The controller acts on the session's player, yet each transport command must reach all
        // four tracks.
        session.pause();
        for (String track : UnityHost.TRACKS)
            assertFalse(track, host.track(track).player.getPlayWhenReady());
        session.play();
        for (String track : UnityHost.TRACKS)
            assertTrue(track, host.track(track).player.getPlayWhenReady());
        session.play(); // again, as a headset may
        assertTrue(ExoPlayerServiceManager.IsGlobalPlaying());

        session.seekToNext();
        assertEquals(1, host.track("additionalTrack").player.getCurrentMediaItemIndex());
        PlaylistNavigationManager.IsOngoingManualTransition = false; // a second later
        session.seekToPrevious();
        assertEquals(0, ExoPlayerServiceManager.GetCurrentTaleGlobalIndex());
        session.seekTo(1500);
        assertEquals(1500, ExoPlayerServiceManager.GetCurrentTalePosition());
        assertEquals(1500, host.track("additionalTrack").player.getCurrentPosition());

        // Every play reports true, even a repeated one, and each skip reports true before its
        // selection message. Three plays, two skips and a seek therefore give exactly this order.
        assertEquals(List.of("ObriTecCamera.OnPlayPauseCallback(false)", "ObriTecCamera.OnPlayPauseCallback(true)",
                "ObriTecCamera.OnPlayPauseCallback(true)",
                "ObriTecCamera.OnPlayPauseCallback(true)", "ObriTecCamera.onPlaySelectedTaleCallback(1-1)",
                "ObriTecCamera.OnPlayPauseCallback(true)", "ObriTecCamera.onPlaySelectedTaleCallback(0-2)",
                "ObriTecCamera.onSeekTaleCallback()"), host.messages);
        host.finish();
    }

    @Test
    public void theNotificationShowsTheTaleTheModesAndTheRepeatIcon() {
        UnityHost host = UnityHost.started();
        // The title is the playing tale's name, the text reflects the favourite and shuffle state,
        // and the small icon follows the repeat mode.
        assertNotification(host, "Moths", "All tales in order", R.drawable.icon_notification_repeat_list_on);

        ExoPlayerServiceManager.ExoPlayerNextTale();
        ExoPlayerServiceManager.SetShuffleMode(1);
        assertNotification(host, "Sleepy", "Shuffle on", R.drawable.icon_notification_repeat_list_on);
        ExoPlayerServiceManager.SetFavouriteMode(true, UnityHost.ALL_PLAYABLE);
        ExoPlayerServiceManager.SetRepeatMode(1); // RepeatOneOn
        // After the pause the service stays in the foreground with the updated notification.
        ExoPlayerServiceManager.ExoPlayerPauseTale();
        assertNotification(host, "Sleepy", "Favourites and shuffle on", R.drawable.icon_notification_repeat_one_on);
        assertFalse(shadowOf(host.service.get()).isForegroundStopped()); // paused, not idle
        NotificationManager notifications = host.application.getSystemService(NotificationManager.class);
        // Each update replaces the one notification rather than posting another.
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        host.finish();
    }

    /**
     * Compares the title, text and small icon resource of the service's last foreground
     * notification.
     */
    private static void assertNotification(UnityHost host, String title, String text, int icon) {
        Notification notification = shadowOf(host.service.get()).getLastForegroundNotification();
        assertEquals(title, notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(text, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(icon, notification.getSmallIcon().getResId());
    }

    @Test
    public void tenMinutesAfterAPauseTheMainPlayerStopsAndPlayPreparesItAgain() throws Exception {
        UnityHost host = UnityHost.started();
        ExoPlayer main = host.track("mainTrack").player;
        ExoPlayerServiceManager.ExoPlayerPauseTale();
        // One millisecond short of ten minutes after the pause, main is still ready.
        host.idleFor(10 * 60_000 - 1);
        assertEquals(Player.STATE_READY, main.getPlaybackState());
        host.idleFor(1);
        // At exactly ten minutes main drops to STATE_IDLE and the service leaves the foreground.
        assertEquals(Player.STATE_IDLE, main.getPlaybackState());
        assertTrue(shadowOf(host.service.get()).isForegroundStopped());

        // Toggling play prepares main again, so it is ready, playing and back in the foreground.
        ExoPlayerServiceManager.ExoPlayerPauseTale();
        assertEquals(Player.STATE_READY, main.getPlaybackState());
        assertTrue(main.getPlayWhenReady());
        assertFalse(shadowOf(host.service.get()).isForegroundStopped());
        host.finish();
    }
}
