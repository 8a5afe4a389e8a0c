/*
 * Static entry points start, query and stop the playback service from the host activity.
 * StartExoPlayerService first calls the inherited InitMediaController. It then packs the playlist
 * arrays, the start index, the modes and a PendingIntent back to the activity into Intent extras,
 * records the index, and arms canStopService. StopExoPlayerService acts only while that flag is
 * armed: it cancels the sleep timer before handing controllerFuture to MediaController.releaseFuture. The battery and
 * running-service checks read system services through the inherited static unityActivity.
 */
package com.obritec.exoplayerplugin.MediaController;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;

import androidx.media3.session.MediaController;

import com.google.common.util.concurrent.ListenableFuture;
import com.obritec.exoplayerplugin.MediaSession.ExoPlayerService;

public class ExoPlayerServiceManager extends ExoPlayerServiceSleepTimerCommander {
    /**
     * Armed by every StartExoPlayerService and cleared by the next StopExoPlayerService, so a
     * second stop in a row returns false.
     */
    private static boolean canStopService = false;

    public ExoPlayerServiceManager(Activity activity, ExoPlayerServiceCallback callback) {
        super(activity, callback);
    }

    public static boolean IsIgnoringBatteryOptimizations() {
        // Before Android P this returns true without asking PowerManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String packageName = unityActivity.getPackageName();
            PowerManager pm = (PowerManager) unityActivity.getSystemService(Context.POWER_SERVICE);
            return pm.isIgnoringBatteryOptimizations(packageName);
        }
        return true;
    }

    public static boolean IsServiceRunning() {
        ActivityManager manager = (ActivityManager) unityActivity.getSystemService(Context.ACTIVITY_SERVICE);
        // Matches by the literal class name string, so this must change if ExoPlayerService is
        // renamed or moved.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
            if (service.service.getClassName().equals("com.obritec.exoplayerplugin.MediaSession.ExoPlayerService"))
                return true;
        return false;
    }

    public static void SetActivityIsPaused(boolean enableActivityIsPaused) {
        activityIsPaused = enableActivityIsPaused;
    }

    public static boolean StartExoPlayerService(int[] localizedTalesArray, boolean[] playableTalesArray, float[] trackVolumesArray, boolean[] trackOnOffsArray,
                                                int currentTaleIndexForExoService, boolean favouriteMode, int repeatMode, int shuffleMode) {
        // Runs before the Intent is built, so the controller setup always happens before the
        // service is started. A controller from an earlier start is released once the new one
        // binds, so the service keeps a binding and a stop leaves none.
        ListenableFuture<MediaController> earlierControllerFuture = controllerFuture;
        InitMediaController();
        if (earlierControllerFuture != null) MediaController.releaseFuture(earlierControllerFuture);
        Intent serviceIntent = new Intent(unityActivity, ExoPlayerService.class);
        serviceIntent.putExtra("LocalizedTalesArray", localizedTalesArray);
        serviceIntent.putExtra("PlayableTalesArray", playableTalesArray);
        serviceIntent.putExtra("TrackVolumesArray", trackVolumesArray);
        serviceIntent.putExtra("TrackOnOffsArray", trackOnOffsArray);
        serviceIntent.putExtra("GlobalTaleIndex", currentTaleIndexForExoService);
        serviceIntent.putExtra("FavouriteMode", favouriteMode);
        serviceIntent.putExtra("RepeatMode", repeatMode);
        serviceIntent.putExtra("ShuffleMode", shuffleMode);
        // Gives the service a way to bring the current activity back to the front.
        serviceIntent.putExtra("PendingIntent", createPendingIntentForActivity());

        currentMediaItemIndexInActivity = currentTaleIndexForExoService;

        unityActivity.startService(serviceIntent);

        // Both flags are set and true is returned without checking the result of startService.
        canStopService = true;
        isGlobalPlaying = true;
        return true;
    }

    public static boolean StopExoPlayerService() {
        if (canStopService) {
            // Runs first because it may still send a volume-restore command through
            // mediaController.
            CancelSleepTimer();
            MediaController.releaseFuture(controllerFuture);
            canStopService = false;
            return true;
        }
        return false;
    }

    private static PendingIntent createPendingIntentForActivity() {
        // Targets the activity's runtime class, with request code 0.
        Intent intent = new Intent(unityActivity, unityActivity.getClass());
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return PendingIntent.getActivity(unityActivity, 0, intent, 0);
        else
            return PendingIntent.getActivity(unityActivity, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }
}
