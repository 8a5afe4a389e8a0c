package com.obritec.exoplayerplugin.MediaTrack;

import android.content.Context;

import androidx.media3.exoplayer.ExoPlayer;

// ExoPlayerTrack class manages track player base actions and track base variables
public class ExoPlayerTrack {
    public ExoPlayer player;
    protected boolean trackOnOff; // used for track mute/unmute mainly for mainTrack and musicTrack

    protected Context context;

    public ExoPlayerTrack(Context context) {
        this.context = context;
        InitializeExoPlayer();
    }

    /**
     * Method to initialize ExoPlayer if it has not been created yet.
     */
    public void InitializeExoPlayer() {
        if (player == null) {
            player = new ExoPlayer.Builder(context).build();
            player.setPlayWhenReady(false);
            player.prepare();
        }
    }

    /**
     * Method to init play specific track and to load track managing boolean
     * @param indexInActivity index of track in internal ExoPlayer playlist or index of the MediaItem depend on the level.
     * @param trackOnOff initialize ExoPlayerTrack on/off flag
     */
    public void InitPlayTrack(int indexInActivity, boolean trackOnOff){
        player.seekTo(indexInActivity, 0);
        this.trackOnOff = trackOnOff;
        player.setPlayWhenReady(trackOnOff);
    }

    /**
     * Method managing Play/Pause track, applied only when the track is on (mainTrack overrides this method)
     * @param playPauseFlag the play/pause flag
     */
    public void PlayPauseTrack(boolean playPauseFlag) {
        if (trackOnOff)
            player.setPlayWhenReady(playPauseFlag);
    }

    /**
     * Method to reset playing back to the beginning of MediaItem
     * @param indexInActivity index of track in internal ExoPlayer playlist or index of the MediaItem depend on the level.
     */
    public void ResetPlayTrack(int indexInActivity){
        player.seekTo(indexInActivity, 0);
    }

    /**
     * Method to set playback repeat mode
     * @param repeatMode repeat mode state
     */
    public void PreparePlayback(int repeatMode){
        // set repeat mode
        player.setRepeatMode(repeatMode);
    }

    /**
     * Method to seek track and wrap the seek position into the range of the media item duration.
     * @param position position to seek
     */
    public void SeekTrack(long position){
        long positionMod = position;
        long contentDuration = player.getDuration(); //duration of the current media item
        long repeatsFromStart = positionMod / contentDuration; // number of additional turnovers
        if (repeatsFromStart >= 1) {
            positionMod -= (repeatsFromStart *contentDuration);
        }
        player.seekTo(positionMod);
    }

    /**
     * Release ExoPlayer
     */
    public void ReleasePlayer() {
        if (player != null){
            player.release();
            player = null;
        }
    }

    /**
     * Special SetTrackOnOff() overload that is applied with flag of Apply or Set without Apply.
     * @param trackOnOff new track flag state
     * @param apply if set Apply
     */
    public void SetTrackOnOff(boolean trackOnOff, boolean apply){
        this.trackOnOff = trackOnOff;
        if (apply) player.setPlayWhenReady(trackOnOff);
    }

}
