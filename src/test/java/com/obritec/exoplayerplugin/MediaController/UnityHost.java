/*
 * The host's part for the tests, and no more. As Unity: an activity, a callback that records its
 * calls, and the messages that UnitySendMessage prints. As Android: the service created for the
 * controller's bind and handed the started intent, its unbind and end, and the main looper's
 * clock. It also clears the statics that an earlier test in the same sandbox left behind.
 */
package com.obritec.exoplayerplugin.MediaController;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.obritec.exoplayerplugin.MediaSession.AudioTracksController;
import com.obritec.exoplayerplugin.MediaSession.ExoPlayerService;
import com.obritec.exoplayerplugin.MediaSession.PlaylistNavigationManager;
import com.obritec.exoplayerplugin.MediaTrack.ExoPlayerTrack;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class UnityHost {
    public static final int[] TALES = {0, 3, 16, 7};
    public static final boolean[] ALL_PLAYABLE = {true, true, true, true};
    public static final boolean[] ALL_ON = {true, true, true, true, true};
    /** The track volumes that start() gives, in the order of TRACKS. */
    public static final float[] VOLUMES = {1f, 0.8f, 0.5f, 0.5f};
    /** AudioTracksController's four tracks, in the order of SetTrackVolume's 1 to 4. */
    public static final String[] TRACKS = {"mainTrack", "additionalTrack", "whiteNoise1Track", "whiteNoise2Track"};

    public final Application application = RuntimeEnvironment.getApplication();
    public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    public final ServiceController<ExoPlayerService> service = Robolectric.buildService(ExoPlayerService.class);
    /** What Unity heard, as "Object.Method(message)". */
    public final List<String> messages = new ArrayList<>();
    /** The calls on Unity's ExoPlayerServiceCallback, as "Method(argument)". */
    public final List<String> callbacks = new ArrayList<>();
    private final PrintStream console = System.out;

    public UnityHost() {
        ExoPlayerServiceConnector.mServiceConnected = false;
        ExoPlayerServiceConnector.activityIsPaused = false;
        ExoPlayerServiceConnector.isGlobalPlaying = true;
        PlaylistNavigationManager.IsOngoingManualTransition = false;
        System.setOut(new PrintStream(new ByteArrayOutputStream() {
            @Override
            public void flush() {
                for (String line : toString().split("\n"))
                    if (line.startsWith("UnitySendMessage "))
                        messages.add(line.substring("UnitySendMessage ".length()));
                console.print(toString());
                reset();
            }
        }, true));
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, ExoPlayerService.class), service.get().onBind(null));
        new ExoPlayerServiceManager(activity, new ExoPlayerServiceCallback() {
            public void IncrementPlaybackCounter(String taleGlobalIndex) {
                callbacks.add("IncrementPlaybackCounter(" + taleGlobalIndex + ")");
            }

            public void SetPlayingInBackgroundAppState(boolean isInBackground) {
                callbacks.add("SetPlayingInBackgroundAppState(" + isInBackground + ")");
            }

            public void LogOnServiceConnectedError() {
                callbacks.add("LogOnServiceConnectedError()");
            }

            public void LogOnServiceDisconnected() {
                callbacks.add("LogOnServiceDisconnected()");
            }
        });
    }

    /** The four tales, all playable and on, from the first, RepeatListOn, no shuffle. */
    public static UnityHost started() {
        return new UnityHost().start(ALL_ON, 0, 0, 0);
    }

    /** Unity starts the service; Android creates it for the bind and hands it the started intent. */
    public UnityHost start(boolean[] trackOnOffs, int index, int repeatMode, int shuffleMode) {
        ExoPlayerServiceManager.StartExoPlayerService(TALES, ALL_PLAYABLE, VOLUMES,
                trackOnOffs, index, false, repeatMode, shuffleMode);
        shadowOf(application).getNextStartedService(); // the controller's bind
        service.withIntent(shadowOf(application).getNextStartedService()).create().startCommand(0, 1);
        messages.clear();
        callbacks.clear();
        return this;
    }

    /** The service's AudioTracksController. */
    public AudioTracksController audioTracksController() throws ReflectiveOperationException {
        Field controller = ExoPlayerService.class.getDeclaredField("audioTracksController");
        controller.setAccessible(true);
        return (AudioTracksController) controller.get(service.get());
    }

    /** One of AudioTracksController's tracks, named as in TRACKS. */
    public ExoPlayerTrack track(String name) throws ReflectiveOperationException {
        Field track = AudioTracksController.class.getDeclaredField(name);
        track.setAccessible(true);
        return (ExoPlayerTrack) track.get(audioTracksController());
    }

    public void idleFor(long milliseconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(milliseconds));
    }

    /** Unity stops the service; Android unbinds and ends it. */
    public void finish() {
        if (ExoPlayerServiceConnector.controllerFuture != null) {
            ExoPlayerServiceManager.CancelSleepTimer();
            ExoPlayerServiceManager.ResetSleepTimerState();
            ExoPlayerServiceManager.StopExoPlayerService();
            service.unbind().destroy();
        }
        System.setOut(console);
    }
}
