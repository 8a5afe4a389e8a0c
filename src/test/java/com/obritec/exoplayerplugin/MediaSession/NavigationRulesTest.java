/*
 * Robolectric tests that fix the plugin's rules for moving between tales and for how its media
 * session answers controllers. Two tests build track and navigation objects straight on the test
 * application's context and call them directly. The other two start a whole host, reach its
 * MediaSession through the audio tracks controller, and call finish on the host at the end. The
 * expectations cover index mapping over a playable mask, position wrapping and clamping, duration
 * hiding, and the reply to a custom command the session does not know.
 */
package com.obritec.exoplayerplugin.MediaSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.session.MediaSession;
import androidx.media3.session.SessionCommand;
import androidx.media3.session.SessionError;

import com.obritec.exoplayerplugin.MediaController.ExoPlayerServiceManager;
import com.obritec.exoplayerplugin.MediaController.UnityHost;
import com.obritec.exoplayerplugin.MediaTrack.ExoPlayerMainTrack;
import com.obritec.exoplayerplugin.MediaTrack.ExoPlayerMusicTrack;
import com.obritec.exoplayerplugin.MediaTrack.ExoPlayerTrack;
import com.obritec.exoplayerplugin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class NavigationRulesTest {
    /**
     * The Robolectric application context that every track built directly in these tests is given.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void globalIndexCountsThePlayableTalesBeforeIt() {
        // The two trailing nulls and the null given to the main track are enough here, because
        // this test only calls the index conversion.
        PlaylistNavigationManager manager = new PlaylistNavigationManager(new ExoPlayerMainTrack(context, null),
                new ExoPlayerMusicTrack(context), new ExoPlayerTrack(context), new ExoPlayerTrack(context), null, null);
        // Worked through the assertions below: the result is the count of true entries before the
        // given index. Index 0 has none before it, so it maps to 0. Index 2 has one (entry 0), so
        // it maps to 1. Index 3 has two (entries 0 and 2), so it maps to 2.
        boolean[] playable = {true, false, true, true};

        assertEquals(0, manager.ConvertGlobalIndexToPlaylistIndex(playable, 0));
        assertEquals(1, manager.ConvertGlobalIndexToPlaylistIndex(playable, 2));
        assertEquals(2, manager.ConvertGlobalIndexToPlaylistIndex(playable, 3));
        // An index past the end of the array is not rejected: it counts every playable entry, here
        // all three.
        assertEquals(3, manager.ConvertGlobalIndexToPlaylistIndex(playable, 9));
    }

    @Test
    public void seekTrackWrapsPastTheEndOfTheItem() {
        ExoPlayerTrack track = new ExoPlayerTrack(context);
        track.player.addMediaItem(new MediaItem.Builder()
                .setUri(new Uri.Builder().scheme("android.resource").path(Integer.toString(R.raw.lullaby1)).build())
                .build());

        // 4000 ms is inside the item's length, so it is expected to land unchanged.
        track.SeekTrack(4000);
        assertEquals(4000, track.player.getCurrentPosition());
        track.SeekTrack(12000); // 5000 ms long: two turns and 2000 ms
        assertEquals(2000, track.player.getCurrentPosition());
    }

    @Test
    public void theSessionPlayerClampsSeeksAndHidesTheDurationWhileTheTaleIsOff() throws Exception {
        UnityHost host = UnityHost.started();
        Player sessionPlayer = host.audioTracksController().GetMediaSession().getPlayer();

        // 10 000 ms is past the 3000 ms the session reports below. Both the main and the
        // additional track are expected at 2999, one millisecond short of that length, rather than
        // at the end itself.
        sessionPlayer.seekTo(10_000);
        assertEquals(2999, host.track("mainTrack").player.getCurrentPosition());
        assertEquals(2999, host.track("additionalTrack").player.getCurrentPosition());
        assertTrue(sessionPlayer.isCommandAvailable(Player.COMMAND_SEEK_TO_NEXT));

        assertEquals(3000, sessionPlayer.getDuration());
        // After this static call switches a tale off, the session's player is expected to report
        // C.TIME_UNSET, so controllers get no length to show.
        ExoPlayerServiceManager.SetTrackOnOff(1, false);
        assertEquals(C.TIME_UNSET, sessionPlayer.getDuration());
        host.finish();
    }

    @Test
    public void theSessionAnswersAnUnknownCommandAsNotSupported() throws Exception {
        UnityHost host = UnityHost.started();
        MediaSession session = host.audioTracksController().GetMediaSession();
        // The session's callback is read by reflection from the private field named "callback", so
        // this test depends on that field's name.
        Field callback = MediaSession.class.getDeclaredField("callback");
        callback.setAccessible(true);

        MediaSession.Callback answers = (MediaSession.Callback) callback.get(session);
        // The controller info is passed as null and the returned future is waited on with get(). A
        // command name the session does not know is expected to end in ERROR_NOT_SUPPORTED.
        assertEquals(SessionError.ERROR_NOT_SUPPORTED, answers.onCustomCommand(session, null, new SessionCommand("Unknown", Bundle.EMPTY),
                Bundle.EMPTY).get().resultCode);
        host.finish();
    }
}
