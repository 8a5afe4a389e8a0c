/*
 * Hosts the media session as a Media3 session service. onCreate builds the controller and
 * registers its notification manager as the notification provider, and onGetSession hands every
 * connecting controller the same session. Playback starts only from a start intent carrying the
 * tales array. Removing the task or unbinding releases the controller and stops the service, and
 * onDestroy releases it as well.
 */
package com.obritec.exoplayerplugin.MediaSession;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;

import androidx.media3.common.Player;
import androidx.media3.session.MediaSession;
import androidx.media3.session.MediaSessionService;

public class ExoPlayerService extends MediaSessionService {
    private AudioTracksController audioTracksController;

    @Override
    public void onCreate() {
        super.onCreate();

        // stopForeground(true) leaves the foreground state and removes the notification; the
        // controller passes this callback on to the notification manager.
        Callback stopForegroundService = () -> this.stopForeground(true);
        audioTracksController = new AudioTracksController(this, stopForegroundService);
        // Must follow the controller's construction, since the provider is the controller's
        // notification manager.
        this.setMediaNotificationProvider(audioTracksController.exoPlayerNotificationManager);
    }

    // Remember to release the player!
    @Override
    public void onDestroy() {
        audioTracksController.ReleaseAudioController();
        super.onDestroy();
    }

    // Returns the session for a connecting controller
    @Override
    public MediaSession onGetSession(MediaSession.ControllerInfo controllerInfo) {
        return audioTracksController.GetMediaSession();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // A null intent, or one without LocalizedTalesArray, gets only the base class handling.
        if (intent != null && intent.hasExtra("LocalizedTalesArray")) {
            // get passed parameters, set to audio tracks
            int[] localizedTales = intent.getIntArrayExtra("LocalizedTalesArray");
            boolean[] playableTales = intent.getBooleanArrayExtra("PlayableTalesArray");
            float[] trackVolumes = intent.getFloatArrayExtra("TrackVolumesArray");
            boolean[] trackOnOffs = intent.getBooleanArrayExtra("TrackOnOffsArray");
            // Absent extras fall back to tale index 0, favourite off, repeat ordinal 2 and shuffle
            // 0; absent arrays arrive as null.
            int globalTaleIndex = intent.getIntExtra("GlobalTaleIndex", 0);
            boolean favouriteMode = intent.getBooleanExtra("FavouriteMode", false);
            int repeatModeOrdinal = intent.getIntExtra("RepeatMode", 2);
            int shuffleMode  = intent.getIntExtra("ShuffleMode", 0);
            audioTracksController.StartPlayback(
                    localizedTales,
                    playableTales,
                    trackVolumes,
                    trackOnOffs,
                    globalTaleIndex,
                    favouriteMode,
                    repeatModeOrdinal,
                    shuffleMode);

            PendingIntent pendingIntent = intent.getParcelableExtra("PendingIntent");
            audioTracksController.SetPendingIntentToSession(pendingIntent);
        }

        // If the system kills the service, it is not recreated until another start command
        // arrives.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        audioTracksController.ReleaseAudioController();
        this.stopSelf();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Unbinding releases everything and stops the service; returning true asks Android to call
        // onRebind when a client binds again.
        audioTracksController.ReleaseAudioController();
        this.stopSelf();

        return true;
    }

    /**
     * Keeps the service in the foreground only while the player is not idle.
     */
    @Override
    public void onUpdateNotification(MediaSession session, boolean startInForegroundRequired) {
        // 1 = idle
        boolean isPlayerIdle = session.getPlayer().getPlaybackState() == Player.STATE_IDLE;
        super.onUpdateNotification(session, /* startInForegroundRequired= */ !isPlayerIdle);
    }

    public interface Callback {
        void Invoke();
    }

    public interface StartForegroundService {
        void Callback(int notificationId, Notification notification);
    }
}
