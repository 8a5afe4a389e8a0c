package com.obritec.exoplayerplugin.MediaTrack;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;

import com.obritec.exoplayerplugin.Common.RepeatMode;
import com.obritec.exoplayerplugin.MediaSession.AudioTracksController;
import com.obritec.exoplayerplugin.MetaData.TaleMetaData;

public class ExoPlayerMainTrack extends ExoPlayerCompositionTrack{
    public long trackOffPosition;
    private static AutoStopPlaybackTimer autoStopPlaybackTimer;

    // declared fields to preserve RepeatMode and Volume
    public RepeatMode RepeatModeInActivity;
    public float VolumeInActivity;

    private final AudioTracksController.PlaybackStateListener playbackStateListener;

    public ExoPlayerMainTrack(Context context, AudioTracksController.PlaybackStateListener playbackStateListener) {
        super(context);

        this.playbackStateListener = playbackStateListener;
        player.addListener(playbackStateListener);
        autoStopPlaybackTimer = new AutoStopPlaybackTimer();
    }

    // Centralizes repeat logic after seek: repeat one unless trackOnOff is true
    private void returnCorrectRepeatModeAfterSkippingMedia() {
        if (trackOnOff) RepeatModeInActivity.SetPlayerRepeatMode(player);
        else player.setRepeatMode(Player.REPEAT_MODE_ONE);
    }

    /**
     * Method starts or cancels a delayed stop of the player to avoid constant ExoPlayer initialization.
     * Pause starts the timer; if the player is still paused after the delay, the playback is stopped.
     * Unpause cancels the timer and prepares the player again if it was stopped.
     * @param playPauseFlag the play/pause flag
     */

    private void stopUnstopPlaybackWithDelayOnPauseUnpause(boolean playPauseFlag){
        if(playPauseFlag) {
            autoStopPlaybackTimer.CancelAutoStopPlaybackTimer();
            if (player.getPlaybackState() == Player.STATE_IDLE) player.prepare();
        } else{
            autoStopPlaybackTimer.StartAutoStopPlaybackTimer(player);
        }
    }

    /**
     * Method managing turn on/off track
     * when trackOnOff is false, the player is still playing with volume reduced to 0 for very fast return
     * and with RepeatModeOne state to prevent track duration ended event.
     */

    private void toggleTrackOnOff(){
        if (trackOnOff) turnTrackBackOn();
        else turnTrackOff();
    }

    private void turnTrackBackOn(){
        player.seekTo(trackOffPosition);
        player.setVolume(VolumeInActivity);
        RepeatModeInActivity.SetPlayerRepeatMode(player);
    }

    private void turnTrackOff(){
        trackOffPosition = player.getCurrentPosition();
        player.setVolume(0);
        RepeatMode.RepeatOneOn.SetPlayerRepeatMode(player);
    }


    public boolean GetTrackOnOff() { return  this.trackOnOff; }

    public void ClearTrackOffPosition() { trackOffPosition = 0; }

    @Override
    protected void InitialApplyTrackOnOff(){
        player.setPlayWhenReady(true);
        if (!trackOnOff) turnTrackOff();
    }

    @Override
    public void ApplyCurrentTrackOnOff(){
        player.setPlayWhenReady(true);
        toggleTrackOnOff();
    }

    // static class for implementation of the 10-minutes timer to stop playback when paused

    public static class AutoStopPlaybackTimer{
        private final Handler handler = new Handler(Looper.getMainLooper());
        private Player playerToStop;

        private final Runnable autoStopPlaybackRunnable = new Runnable() {
            @Override
            public void run() {
                delayedTaskOfAutoStopPlaybackTimer();
            }
        };

        AutoStopPlaybackTimer() {} // package private constructor

        private void delayedTaskOfAutoStopPlaybackTimer(){
            if (!playerToStop.getPlayWhenReady()) playerToStop.stop();
        }

        public void CancelAutoStopPlaybackTimer(){
            handler.removeCallbacks(autoStopPlaybackRunnable);
        }

        public void StartAutoStopPlaybackTimer(Player playerToStop){
            CancelAutoStopPlaybackTimer();
            this.playerToStop = playerToStop;
            handler.postDelayed(autoStopPlaybackRunnable, 600000); // 10 mins runnable to stop playback
        }
    }

    // The flag of the other type is only stored, and applied at the next transition
    public void SetTrackTaleOnOff(boolean trackOnOff){
        this.trackTaleOnOff = trackOnOff;
        if (currentItemIsOfType(1)) SetTrackOnOff(trackOnOff);
    }

    public void SetTrackLullabySongOnOff(boolean trackOnOff){
        this.trackLullabySongOnOff = trackOnOff;
        if (currentItemIsOfType(2)) SetTrackOnOff(trackOnOff);
    }

    // true when the current item is of the type (1 = tale, 2 = lullaby), or when there is none
    private boolean currentItemIsOfType(int compositionType){
        MediaItem mediaItem = player.getCurrentMediaItem();
        return mediaItem == null || ((TaleMetaData) mediaItem.localConfiguration.tag).CompositionType == compositionType;
    }

    public void SetTrackOnOff(boolean trackOnOff){
        if (this.trackOnOff == trackOnOff) return; // already in the wanted state
        this.trackOnOff = trackOnOff;
        toggleTrackOnOff();
    }

    @Override
    public void PlayPauseTrack(boolean playWhenReady){
        stopUnstopPlaybackWithDelayOnPauseUnpause(playWhenReady); // set or cancel autostop playback timer (10 minutes)
        player.setPlayWhenReady(playWhenReady);
    }


    public void PreparePlayback(RepeatMode repeatMode, boolean shuffleModeEnabled){
        // set repeat mode and shuffle mode
        RepeatModeInActivity = repeatMode;
        repeatMode.SetPlayerRepeatMode(player);
        player.setShuffleModeEnabled(shuffleModeEnabled);
    }

    public int SkipToNext() {
        player.setRepeatMode(Player.REPEAT_MODE_ALL);
        player.seekToNextMediaItem();
        returnCorrectRepeatModeAfterSkippingMedia();
        return player.getCurrentMediaItemIndex();
    }

    public int SkipToPrevious() {
        player.setRepeatMode(Player.REPEAT_MODE_ALL);
        // reset position of the current item before moving to the previous one
        player.seekTo(0);
        player.seekToPreviousMediaItem();
        returnCorrectRepeatModeAfterSkippingMedia();
        return player.getCurrentMediaItemIndex();
    }

    /**
     * Release ExoPlayer, unsubscribe the playback state listener and cancel the auto-stop timer
     */
    public void ReleaseVOTrack(){
        autoStopPlaybackTimer.CancelAutoStopPlaybackTimer();
        // unsubscribe ExoPlayer from the listener
        if (player != null) {
            player.removeListener(playbackStateListener);
        }
        // release ExoPlayer
        ReleasePlayer();
    }

    /**
     * This method should be called (from the exoPlayer event listener) any time we start play new
     * content to properly set trackOnOff flag and if needed to apply track management correctly.
     */
    @Override
    public void UpdateCurrentTrackOnOffAndApplyIfNeeded(){
        ClearTrackOffPosition();
        super.UpdateCurrentTrackOnOffAndApplyIfNeeded();
    }
}
