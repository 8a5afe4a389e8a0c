/*
 * Follows ExoPlayerService from start to end through ExoPlayerServiceManager. It checks what
 * starting builds, and how a stop, a second start, a removed task and a failed bind each release
 * the service and report to Unity. The status getters are checked against Android system services
 * whose answers the Robolectric shadows set.
 */
package com.obritec.exoplayerplugin.MediaController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.PowerManager;

import com.obritec.exoplayerplugin.MediaSession.ExoPlayerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServiceLifecycleTest {
    @Test
    public void startBuildsThePlaylistsAndPlaysFromTheGivenTale() throws Exception {
        UnityHost host = new UnityHost();
        // Index 2 starts the third tale, with all five switches on.
        host.start(UnityHost.ALL_ON, 2, 0, 0);

        assertTrue(ExoPlayerServiceManager.IsGlobalPlaying());
        assertEquals(2, ExoPlayerServiceManager.GetCurrentTaleGlobalIndex());
        // All four tales of UnityHost.TALES go into main's playlist, and additional follows to
        // index 2 with its volume from VOLUMES[1].
        assertEquals(4, host.track("mainTrack").player.getMediaItemCount());
        assertEquals(2, host.track("additionalTrack").player.getCurrentMediaItemIndex());
        assertTrue(host.track("whiteNoise2Track").player.getPlayWhenReady());
        assertEquals(0.8f, host.track("additionalTrack").player.getVolume(), 0f);
        host.finish();
    }

    @Test
    public void stopReleasesEverythingOnceAndTheServiceLeavesTheForeground() throws Exception {
        UnityHost host = UnityHost.started();
        // A running timer lets the test check that stopping also clears it.
        assertTrue(ExoPlayerServiceManager.StartSleepTimer(40));

        assertTrue(ExoPlayerServiceManager.StopExoPlayerService());
        // A second stop returns false, and Unity hears of the disconnect only once.
        assertFalse(ExoPlayerServiceManager.StopExoPlayerService());
        assertEquals(List.of("LogOnServiceDisconnected()"), host.callbacks);
        assertEquals(1, ExoPlayerServiceManager.GetSleepTimerState()); // stsNotActive

        // Only after the unbind does the service leave the foreground; the tracks' players are
        // already released and set to null.
        host.service.unbind();
        assertTrue(shadowOf(host.service.get()).isForegroundStopped());
        assertNull(host.track("mainTrack").player);
        host.finish();
    }

    @Test
    public void aSecondStartReleasesTheFirstControllerSoStopLeavesNoBinding() {
        UnityHost host = UnityHost.started();

        // Starting again while connected must release the first controller's binding, or a
        // connection would remain after the stop.
        ExoPlayerServiceManager.StartExoPlayerService(UnityHost.TALES, UnityHost.ALL_PLAYABLE, UnityHost.VOLUMES,
                UnityHost.ALL_ON, 1, false, 0, 0);
        // idleFor(0) runs the main looper's pending tasks so the new connection completes.
        host.idleFor(0);
        assertTrue(ExoPlayerServiceManager.StopExoPlayerService());
        assertTrue(shadowOf(host.application).getBoundServiceConnections().isEmpty());
        host.finish();
    }

    @Test
    public void statusReadsTheSystemServices() {
        UnityHost host = UnityHost.started();
        ActivityManager activityManager = host.application.getSystemService(ActivityManager.class);
        // False until the shadowed ActivityManager lists a running service with ExoPlayerService's
        // component name.
        assertFalse(ExoPlayerServiceManager.IsServiceRunning());
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(host.application, ExoPlayerService.class);
        shadowOf(activityManager).setServices(Collections.singletonList(running));
        assertTrue(ExoPlayerServiceManager.IsServiceRunning());

        PowerManager powerManager = (PowerManager) host.application.getSystemService(Context.POWER_SERVICE);
        // Asks PowerManager about this app's package name, which stays false until the shadow is
        // told otherwise.
        assertFalse(ExoPlayerServiceManager.IsIgnoringBatteryOptimizations());
        shadowOf(powerManager).setIgnoringBatteryOptimizations(host.application.getPackageName(), true);
        assertTrue(ExoPlayerServiceManager.IsIgnoringBatteryOptimizations());
        host.finish();
    }

    @Test
    public void theServiceEndsWhenItsTaskIsRemoved() throws Exception {
        UnityHost host = UnityHost.started();
        assertFalse(shadowOf(host.service.get()).isForegroundStopped());

        // A null intent is passed for the removed task.
        host.service.get().onTaskRemoved(null);

        assertTrue(shadowOf(host.service.get()).isForegroundStopped());
        // Removing the task makes the service stop itself and drop the foreground, release its
        // tracks and report one disconnect.
        assertTrue(shadowOf(host.service.get()).isStoppedBySelf());
        assertNull(host.track("additionalTrack").player);
        assertEquals(List.of("LogOnServiceDisconnected()"), host.callbacks);
        host.finish();
    }

    @Test
    public void aConnectionThatCannotBeMadeIsLoggedAndCommandsAreNotSent() {
        UnityHost host = new UnityHost();
        // With the service removed from the package manager, the controller's bind cannot succeed.
        shadowOf(host.application.getPackageManager()).removeService(
                new ComponentName(host.application, ExoPlayerService.class));

        ExoPlayerServiceManager.StartExoPlayerService(UnityHost.TALES, UnityHost.ALL_PLAYABLE, new float[4],
                UnityHost.ALL_ON, 0, false, 0, 0);

        // The failure reaches Unity as one LogOnServiceConnectedError. With no controller,
        // commands return false and the global index reads -1.
        assertEquals(List.of("LogOnServiceConnectedError()"), host.callbacks);
        assertFalse(ExoPlayerServiceManager.ExoPlayerPauseTale());
        assertEquals(-1, ExoPlayerServiceManager.GetCurrentTaleGlobalIndex());
        host.finish();
    }
}
