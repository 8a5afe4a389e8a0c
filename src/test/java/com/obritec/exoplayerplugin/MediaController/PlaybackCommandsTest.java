/*
 * Sends ExoPlayerServiceManager's static commands to a service that UnityHost starts with four
 * tales. Each effect is read from every ExoPlayerTrack's player, which UnityHost reaches by
 * reflection, and from the messages and callbacks Unity would receive. Each test builds its own
 * host and ends with finish, which stops the service and puts System.out back. Playback time moves
 * only through idleFor, which advances the main looper's clock, so positions and tale endings fall
 * at exact milliseconds.
 */
package com.obritec.exoplayerplugin.MediaController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.os.Bundle;

import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.session.SessionCommand;
import androidx.media3.session.SessionError;

import com.obritec.exoplayerplugin.MediaSession.PlaylistNavigationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PlaybackCommandsTest {

    /**
     * ExoPlayerPauseTale toggles: the first call pauses all four tracks and the second resumes
     * them. Each flip reaches Unity once as OnPlayPauseCallback, and reaches the callback once
     * with false because the activity is in the foreground.
     */
    @Test
    public void pauseTaleTogglesAllTracksAndTellsUnity() throws Exception {
        UnityHost host = UnityHost.started();

        assertTrue(ExoPlayerServiceManager.ExoPlayerPauseTale());
        for (String track : UnityHost.TRACKS) assertFalse(host.track(track).player.getPlayWhenReady());
        assertFalse(ExoPlayerServiceManager.IsGlobalPlaying());
        ExoPlayerServiceManager.ExoPlayerPauseTale();
        for (String track : UnityHost.TRACKS) assertTrue(host.track(track).player.getPlayWhenReady());
        assertTrue(ExoPlayerServiceManager.IsGlobalPlaying());

        assertEquals(List.of("ObriTecCamera.OnPlayPauseCallback(false)", "ObriTecCamera.OnPlayPauseCallback(true)"),
                host.messages);
        assertEquals(List.of("SetPlayingInBackgroundAppState(false)", "SetPlayingInBackgroundAppState(false)"),
                host.callbacks);
        host.finish();
    }

    @Test
    public void aPausedActivityHearsNoMessagesAndPlayingIsReportedAsInTheBackground() throws Exception {
        UnityHost host = UnityHost.started();
        // With the activity marked paused, Unity gets no UnitySendMessage at all. The callback
        // still hears each flip and reports true only while playing, so pausing and then resuming
        // yields false, then true.
        ExoPlayerServiceManager.SetActivityIsPaused(true);

        ExoPlayerServiceManager.ExoPlayerPauseTale();
        ExoPlayerServiceManager.ExoPlayerPauseTale();

        assertTrue(host.messages.isEmpty());
        assertEquals(List.of("SetPlayingInBackgroundAppState(false)", "SetPlayingInBackgroundAppState(true)"),
                host.callbacks);
        assertTrue(ExoPlayerServiceManager.IsGlobalPlaying());
        host.finish();
    }

    @Test
    public void nextAndPreviousTaleMoveBothPlaylistsAndASecondTapIsIgnored() throws Exception {
        UnityHost host = UnityHost.started();
        ExoPlayer main = host.track("mainTrack").player, additional = host.track("additionalTrack").player;

        // Next moves main and additional to index 1 together, and the last message names the new
        // selection.
        assertTrue(ExoPlayerServiceManager.ExoPlayerNextTale());
        assertEquals(1, main.getCurrentMediaItemIndex());
        assertEquals(1, additional.getCurrentMediaItemIndex());
        assertEquals("ObriTecCamera.onPlaySelectedTaleCallback(1-1)", host.messages.get(host.messages.size() - 1));

        // A second tap is dropped while PlaylistNavigationManager.IsOngoingManualTransition is
        // still set, so main stays on 1. Clearing the flag by hand stands for the transition
        // having finished.
        ExoPlayerServiceManager.ExoPlayerNextTale();
        assertEquals(1, main.getCurrentMediaItemIndex());

        PlaylistNavigationManager.IsOngoingManualTransition = false;
        host.messages.clear();
        ExoPlayerServiceManager.ExoPlayerPreviousTale();
        assertEquals(0, main.getCurrentMediaItemIndex());
        assertEquals(0, additional.getCurrentMediaItemIndex());
        // A skip reports the play state before its selection message.
        assertEquals(List.of("ObriTecCamera.OnPlayPauseCallback(true)", "ObriTecCamera.onPlaySelectedTaleCallback(0-2)"),
                host.messages);
        host.finish();
    }

    @Test
    public void shuffleIsOnlyForModeOne() throws Exception {
        UnityHost host = UnityHost.started();
        ExoPlayer main = host.track("mainTrack").player;

        // Mode 1 turns shuffle on in the main player, and mode 2 turns it off again.
        assertTrue(ExoPlayerServiceManager.SetShuffleMode(1));
        assertTrue(main.getShuffleModeEnabled());
        ExoPlayerServiceManager.SetShuffleMode(2);
        assertFalse(main.getShuffleModeEnabled());
        host.finish();
    }

    @Test
    public void repeatModesMapOntoTheMainPlayerAndABadValueChangesNothing() throws Exception {
        UnityHost host = UnityHost.started();
        ExoPlayer main = host.track("mainTrack").player;
        // Rows are indexed by the Unity repeat mode. 0 gives repeat all with no pause, 1 repeat
        // one, 2 repeat off, and 3 repeat all plus a pause at the end of each item.
        int[][] expected = {{2, 0}, {1, 0}, {0, 0}, {2, 1}}; // player repeat mode, pause at end

        for (int mode = 0; mode < 4; mode++) {
            assertTrue(ExoPlayerServiceManager.SetRepeatMode(mode));
            assertEquals(expected[mode][0], main.getRepeatMode());
            assertEquals(expected[mode][1] == 1, main.getPauseAtEndOfMediaItems());
        }

        // After the loop the player holds mode 3. Neither SetRepeatMode(7) nor the session command
        // "SetRepeatMode" with -1 (which answers ERROR_BAD_VALUE) may change it, so repeat all and
        // pause-at-end must still hold.
        ExoPlayerServiceManager.SetRepeatMode(7);
        Bundle bad = new Bundle();
        bad.putInt("RepeatModeValue", -1);
        assertEquals(SessionError.ERROR_BAD_VALUE, ExoPlayerServiceConnector.mediaController
                .sendCustomCommand(new SessionCommand("SetRepeatMode", bad), bad).get().resultCode);
        assertEquals(2, main.getRepeatMode());
        assertTrue(main.getPauseAtEndOfMediaItems());
        host.finish();
    }

    @Test
    public void seekTaleMovesMainAndAdditionalTrackAndTheTaleCanBeRead() throws Exception {
        UnityHost host = new UnityHost().start(UnityHost.ALL_ON, 1, 0, 0);

        // SeekTale moves main and additional to the same position and tells Unity once.
        assertTrue(ExoPlayerServiceManager.SeekTale(1200));
        assertEquals(1200, host.track("mainTrack").player.getCurrentPosition());
        assertEquals(1200, host.track("additionalTrack").player.getCurrentPosition());
        assertEquals(List.of("ObriTecCamera.onSeekTaleCallback()"), host.messages);

        // The seek to 1200 plus 500 ms of playback gives 1700, and each tale's voice lasts 3000
        // ms.
        host.idleFor(500);
        assertEquals(1700, ExoPlayerServiceManager.GetCurrentTalePosition());
        assertEquals(3000, ExoPlayerServiceManager.GetCurrentTaleDuration());
        assertEquals(1, ExoPlayerServiceManager.GetCurrentTaleGlobalIndex());
        host.finish();
    }

    @Test
    public void favouriteModeRemovesAndInsertsTalesInOrderAndChangesTheNotificationText() throws Exception {
        UnityHost host = UnityHost.started();

        // Tales flagged false leave both playlists, so {true, false, true, false} keeps media ids
        // "0" and "2"; the notification text follows the favourite state.
        assertTrue(ExoPlayerServiceManager.SetFavouriteMode(true, new boolean[]{true, false, true, false}));
        assertEquals(List.of("0", "2"), playlist(host));
        assertEquals("Favourites on", notificationText(host));

        // Turning favourites off puts the removed tales back in their original order, not at the
        // end.
        ExoPlayerServiceManager.SetFavouriteMode(false, UnityHost.ALL_PLAYABLE);
        assertEquals(List.of("0", "1", "2", "3"), playlist(host));
        assertEquals("All tales in order", notificationText(host));
        host.finish();
    }

    @Test
    public void thePlayingTaleLeavesThePlaylistWhenItEndsUnlessItIsPlayableAgain() throws Exception {
        UnityHost host = UnityHost.started();

        // Tale 0 is playing when it is flagged false, so it stays until it ends. Favourites go off
        // before that, so after its 3000 ms all four tales remain.
        ExoPlayerServiceManager.SetFavouriteMode(true, new boolean[]{false, true, true, true});
        ExoPlayerServiceManager.SetFavouriteMode(false, UnityHost.ALL_PLAYABLE);
        host.idleFor(3000);
        assertEquals(List.of("0", "1", "2", "3"), playlist(host));

        // Now tale 1 is playing and flagged false. The list is unchanged until the tale ends; then
        // it is dropped, main moves to media id "2", and additional lands on index 1, where "2"
        // now sits in the shortened list.
        ExoPlayerServiceManager.SetFavouriteMode(true, new boolean[]{true, false, true, true});
        assertEquals(List.of("0", "1", "2", "3"), playlist(host));
        host.idleFor(3000);
        assertEquals(List.of("0", "2", "3"), playlist(host));
        assertEquals("2", host.track("mainTrack").player.getCurrentMediaItem().mediaId);
        assertEquals(1, host.track("additionalTrack").player.getCurrentMediaItemIndex());

        // An all-false array empties the list once the playing tale ends, after which the current
        // global index reads -1.
        ExoPlayerServiceManager.SetFavouriteMode(true, new boolean[4]);
        host.idleFor(3000);
        assertEquals(0, host.track("mainTrack").player.getMediaItemCount());
        assertEquals(-1, ExoPlayerServiceManager.GetCurrentTaleGlobalIndex());
        host.finish();
    }

    @Test
    public void trackVolumesAreSetOneByOneOrAllTogether() throws Exception {
        UnityHost host = UnityHost.started();

        // Tracks are numbered from 1 in the order of UnityHost.TRACKS, so 2 is additionalTrack,
        // and main keeps its volume.
        assertTrue(ExoPlayerServiceManager.SetTrackVolume(2, 0.25f));
        assertEquals(0.25f, host.track("additionalTrack").player.getVolume(), 0f);
        assertEquals(1f, host.track("mainTrack").player.getVolume(), 0f);

        assertTrue(ExoPlayerServiceManager.SetAllTracksVolume(0.1f, 0.2f, 0.3f, 0.4f));
        // Track i gets 0.1 × (i + 1), so whiteNoise2Track gets 0.4. The 1e-6 tolerance absorbs
        // float rounding in the product.
        for (int i = 0; i < 4; i++)
            assertEquals(0.1f * (i + 1), host.track(UnityHost.TRACKS[i]).player.getVolume(), 1e-6f);
        host.finish();
    }

    @Test
    public void additionalAndWhiteNoiseTracksAreSwitchedOffAndOn() throws Exception {
        UnityHost host = UnityHost.started();
        ExoPlayer additional = host.track("additionalTrack").player;

        // Switch 2 pauses only the additional player while main keeps playing.
        assertTrue(ExoPlayerServiceManager.SetTrackOnOff(2, false));
        assertFalse(additional.getPlayWhenReady());
        host.idleFor(700);
        ExoPlayerServiceManager.SetTrackOnOff(2, true);
        assertTrue(additional.getPlayWhenReady());
        // Switched back on after 700 ms, additional is moved to main's position, 700, rather than
        // resuming at the 0 where it stopped.
        assertEquals(700, additional.getCurrentPosition());

        // Switch 3 is whiteNoise1Track and 4 is whiteNoise2Track, and each pauses only its own
        // player.
        ExoPlayerServiceManager.SetTrackOnOff(3, false);
        assertFalse(host.track("whiteNoise1Track").player.getPlayWhenReady());
        assertTrue(host.track("whiteNoise2Track").player.getPlayWhenReady());
        ExoPlayerServiceManager.SetTrackOnOff(4, false);
        assertFalse(host.track("whiteNoise2Track").player.getPlayWhenReady());
        host.finish();
    }

    @Test
    public void theTaleVoiceIsMutedOnRepeatAndComesBackWhereItWasSwitchedOff() throws Exception {
        UnityHost host = UnityHost.started();
        ExoPlayer main = host.track("mainTrack").player;
        ExoPlayerServiceManager.SetTrackVolume(1, 0.6f);

        host.idleFor(500);
        ExoPlayerServiceManager.SetTrackOnOff(1, true); // already on: nothing moves
        assertEquals(500, main.getCurrentPosition());
        assertEquals(500, host.track("additionalTrack").player.getCurrentPosition());
        // Switching the voice off mutes the main player and sets it to repeat one, but it keeps
        // playing.
        ExoPlayerServiceManager.SetTrackOnOff(1, false);
        assertEquals(0f, main.getVolume(), 0f);
        assertEquals(1, main.getRepeatMode()); // repeat one
        assertTrue(main.getPlayWhenReady());
        // The call runs on another thread and is bounded at 5 s, so a call that blocks fails the
        // test instead of hanging it.
        assertEquals(-1, (long) CompletableFuture.supplyAsync(ExoPlayerServiceManager::GetCurrentTaleDuration)
                .get(5, TimeUnit.SECONDS)); // unknown while the voice is off

        // A further 1000 ms pass with the voice off, so main's own position has moved past 500.
        host.idleFor(1000);
        host.messages.clear();
        // Switching the voice on restores volume 0.6 and RepeatListOn. It also seeks main and
        // additional back to 500, where the voice went off, and reports this as a seek.
        ExoPlayerServiceManager.SetTrackOnOff(1, true);
        assertEquals(0.6f, main.getVolume(), 0f);
        assertEquals(2, main.getRepeatMode()); // back to RepeatListOn
        assertEquals(500, main.getCurrentPosition());
        assertEquals(500, host.track("additionalTrack").player.getCurrentPosition());
        assertEquals(List.of("ObriTecCamera.onSeekTaleCallback()"), host.messages);
        host.finish();
    }

    @Test
    public void theLullabySwitchMutesAPlayingLullabyAndTheTaleSwitchLeavesIt() throws Exception {
        UnityHost host = new UnityHost().start(UnityHost.ALL_ON, 2, 0, 0); // tale 16 is a lullaby
        ExoPlayer main = host.track("mainTrack").player;

        // On a lullaby, switch 1 leaves the main volume at 1, while switch 0 mutes it and
        // switching 0 on restores it.
        ExoPlayerServiceManager.SetTrackOnOff(1, false);
        assertEquals(1f, main.getVolume(), 0f);
        ExoPlayerServiceManager.SetTrackOnOff(0, false);
        assertEquals(0f, main.getVolume(), 0f);
        ExoPlayerServiceManager.SetTrackOnOff(0, true);
        assertEquals(1f, main.getVolume(), 0f);
        host.finish();
    }

    /**
     * Returns main's media ids after asserting that additional has the same count and the same tag
     * at each index, so any drift between the two playlists fails here. Reflection on the players
     * is why it declares ReflectiveOperationException.
     */
    private static List<String> playlist(UnityHost host) throws ReflectiveOperationException {
        ExoPlayer main = host.track("mainTrack").player, additional = host.track("additionalTrack").player;
        List<String> ids = new ArrayList<>();
        assertEquals(main.getMediaItemCount(), additional.getMediaItemCount());
        for (int i = 0; i < main.getMediaItemCount(); i++) {
            assertEquals(main.getMediaItemAt(i).localConfiguration.tag, additional.getMediaItemAt(i).localConfiguration.tag);
            ids.add(main.getMediaItemAt(i).mediaId);
        }
        return ids;
    }

    /**
     * Reads the text of the service's last foreground notification. String.valueOf turns a missing
     * text into "null" rather than throwing.
     */
    private static String notificationText(UnityHost host) {
        Notification notification = shadowOf(host.service.get()).getLastForegroundNotification();
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }
}
