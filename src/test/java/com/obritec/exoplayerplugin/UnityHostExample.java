/*
 * The start: one short run that does the host's part and no more. As Unity would, it creates
 * ExoPlayerServiceManager with an activity and a callback that prints each call, starts the
 * service with a small playlist, pauses and skips to the next tale. As Android would, it creates
 * ExoPlayerService for the controller's bind and hands it the started intent. The UnityPlayer
 * stand-in prints every message that comes back.
 */
package com.obritec.exoplayerplugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.obritec.exoplayerplugin.MediaController.ExoPlayerServiceCallback;
import com.obritec.exoplayerplugin.MediaController.ExoPlayerServiceManager;
import com.obritec.exoplayerplugin.MediaSession.ExoPlayerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void run() {
        // Android's part: the service that will answer the controller's bind
        Application application = RuntimeEnvironment.getApplication();
        ServiceController<ExoPlayerService> service = Robolectric.buildService(ExoPlayerService.class);
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, ExoPlayerService.class), service.get().onBind(null));

        // Unity's part
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new ExoPlayerServiceManager(activity, new ExoPlayerServiceCallback() {
            public void IncrementPlaybackCounter(String taleGlobalIndex) {
                System.out.println("callback IncrementPlaybackCounter(" + taleGlobalIndex + ")");
            }

            public void SetPlayingInBackgroundAppState(boolean isInBackground) {
                System.out.println("callback SetPlayingInBackgroundAppState(" + isInBackground + ")");
            }

            public void LogOnServiceConnectedError() {
                System.out.println("callback LogOnServiceConnectedError()");
            }

            public void LogOnServiceDisconnected() {
                System.out.println("callback LogOnServiceDisconnected()");
            }
        });
        ExoPlayerServiceManager.StartExoPlayerService(new int[]{0, 3, 16, 7}, new boolean[]{true, true, true, true},
                new float[]{1f, 0.8f, 0.5f, 0.5f}, new boolean[]{true, true, true, true, true}, 1, false, 0, 0);

        // Android's part: create the service for the bind and hand it the started intent
        shadowOf(application).getNextStartedService(); // the controller's bind comes first
        Intent started = shadowOf(application).getNextStartedService();
        service.withIntent(started).create().startCommand(0, 1);

        // Unity's part again
        ExoPlayerServiceManager.ExoPlayerPauseTale();
        ExoPlayerServiceManager.ExoPlayerNextTale();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
