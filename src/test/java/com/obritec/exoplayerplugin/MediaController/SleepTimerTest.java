/*
 * Runs the sleep timer through ExoPlayerServiceManager on UnityHost's service, advancing the main
 * looper in 15-second ticks. It checks the reported states, the minutes left as shown, the volume
 * lowering over the last two minutes, and the pause and restore at the end. Cancelling, updating
 * and resetting must each put the volumes back to the ones the host started with.
 */
package com.obritec.exoplayerplugin.MediaController;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class SleepTimerTest {
    /**
     * StartSleepTimer's argument counts ticks of this length, so 12 ticks make 180 s.
     */
    private static final long TICK = 15_000;
    /** The volumes UnityHost starts with, scaled. */
    private static float[] started(float coefficient) {
        // Clones first so that scaling never alters the shared UnityHost.VOLUMES.
        float[] volumes = UnityHost.VOLUMES.clone();
        for (int i = 0; i < volumes.length; i++)
            volumes[i] *= coefficient;
        return volumes;
    }

    private static float[] volumes(UnityHost host) throws Exception {
        float[] volumes = new float[UnityHost.TRACKS.length];
        for (int i = 0; i < UnityHost.TRACKS.length; i++)
            volumes[i] = host.track(UnityHost.TRACKS[i]).player.getVolume();
        return volumes;
    }

    @Test
    public void theTimerCountsDownLowersTheVolumeAndPausesAtTheEnd() throws Exception {
        UnityHost host = UnityHost.started();
        assertTrue(ExoPlayerServiceManager.StartSleepTimer(12)); // three minutes
        // idleFor(0) lets the timer's first step run.
        host.idleFor(0);
        assertEquals(2, ExoPlayerServiceManager.GetSleepTimerState()); // stsStarted

        // After 4 of 12 ticks, 8 ticks (120 s) remain, and every track falls to 8/10 of its
        // starting volume.
        host.idleFor(4 * TICK); // two minutes left
        assertEquals(3, ExoPlayerServiceManager.GetSleepTimerState()); // stsLoweringVolume
        assertArrayEquals(started(0.8f), volumes(host), 1e-6f);

        host.idleFor(8 * TICK);
        // Tale-change messages are filtered out, because RepeatListOn moves to a new tale every 3
        // s over these three minutes.
        assertEquals(List.of("ObriTecCamera.UpdateSTCurrentTimeLeftControls(3)",
                        "ObriTecCamera.ShowSTLoweringVolumeTooltip()",
                        "ObriTecCamera.UpdateSTCurrentTimeLeftControls(2)",
                        "ObriTecCamera.UpdateSTCurrentTimeLeftControls(<1)",
                        "ObriTecCamera.OnPlayPauseCallback(false)",
                        "ObriTecCamera.ResetSTParamsDueToAutoStop()"),
                host.messages.stream().filter(m -> !m.contains("onPlaySelectedTale")).collect(Collectors.toList()));
        for (String track : UnityHost.TRACKS)
            assertFalse(track, host.track(track).player.getPlayWhenReady());
        // At auto stop every track pauses and the volumes return to their starting values; state 4
        // holds until ResetSleepTimerState.
        assertArrayEquals(started(1f), volumes(host), 1e-6f);
        assertEquals(4, ExoPlayerServiceManager.GetSleepTimerState()); // stsAutoStopped
        assertTrue(ExoPlayerServiceManager.ResetSleepTimerState());
        assertEquals(1, ExoPlayerServiceManager.GetSleepTimerState()); // stsNotActive

        ExoPlayerServiceManager.StartSleepTimer(8);
        host.idleFor(0);
        assertArrayEquals(started(0.8f), volumes(host), 1e-6f);
        // Going from 8 ticks to 9 leaves the lowering range, so full volume returns. 9 ticks are
        // 135 s, shown rounded up as "3".
        assertTrue(ExoPlayerServiceManager.UpdateSleepTimer(9));
        host.idleFor(0);
        assertArrayEquals(started(1f), volumes(host), 1e-6f);
        assertEquals("3", ExoPlayerServiceManager.GetSleepTimerTimeLeft());
        assertEquals(2, ExoPlayerServiceManager.GetSleepTimerState());

        host.idleFor(TICK);
        // Cancelling restores the starting volumes and sets the state back to not active.
        assertTrue(ExoPlayerServiceManager.CancelSleepTimer());
        assertArrayEquals(started(1f), volumes(host), 1e-6f);
        assertEquals(1, ExoPlayerServiceManager.GetSleepTimerState());
        host.finish();
    }

    @Test
    public void timeLeftIsInWholeMinutesAndTheVolumeStepsDownByTenths() throws Exception {
        UnityHost host = UnityHost.started();
        // ticks -> minutes left, rounded up; one minute shows as "<1"
        Object[][] timeLeft = {{40, "10"}, {9, "3"}, {5, "2"}, {4, "<1"}, {1, "<1"}};
        for (Object[] row : timeLeft) {
            ExoPlayerServiceManager.StartSleepTimer((int) row[0]);
            host.idleFor(0);
            assertEquals(row[1], ExoPlayerServiceManager.GetSleepTimerTimeLeft());
        }

        ExoPlayerServiceManager.StartSleepTimer(8);
        host.idleFor(0);
        // The factor is ticks left over ten: at 8, main is 0.8 and additional 0.64; at 1, main is
        // 0.1.
        for (int ticksLeft = 8; ticksLeft > 0; ticksLeft--) {
            assertArrayEquals("ticks left " + ticksLeft, started(ticksLeft / 10f), volumes(host), 1e-6f);
            host.idleFor(TICK);
        }
        host.finish();
    }
}
