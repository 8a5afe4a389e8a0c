package com.obritec.exoplayerplugin.MediaTrack;

import android.content.Context;

import androidx.media3.common.MediaItem;

import com.obritec.exoplayerplugin.MetaData.TaleMetaData;

public class ExoPlayerCompositionTrack extends ExoPlayerTrack {
    protected boolean trackTaleOnOff; // on/off flag applied when the current item is a tale
    protected boolean trackLullabySongOnOff; // on/off flag applied when the current item is a lullaby song

    public ExoPlayerCompositionTrack(Context context) {
        super(context);
    }

    /**
     * Method to init play specific track and to load track managing flags
     * @param indexInActivity index of track in the ExoPlayer playlist
     * @param trackTaleOnOff initialize track voice on/off flag
     * @param trackLullabySongOnOff initialize track lullaby song on/off flag
     */
    public void InitPlayTrack(int indexInActivity, boolean trackTaleOnOff, boolean trackLullabySongOnOff){
        player.seekTo(indexInActivity, 0);
        InitTrackOnOff(trackTaleOnOff, trackLullabySongOnOff);
        InitialApplyTrackOnOff();
    }

    /**
     * Method to init track managing booleans and populate injected ExoPlayer's active track on/off
     * @param trackTaleOnOff flag data to init trackTaleOnOff
     * @param trackLullabySongOnOff flag data to init trackLullabySongOnOff
     */
    public void InitTrackOnOff(boolean trackTaleOnOff, boolean trackLullabySongOnOff){
        this.trackTaleOnOff = trackTaleOnOff;
        this.trackLullabySongOnOff = trackLullabySongOnOff;
        //but initialize track itself according to track id
        MediaItem mediaItem = player.getCurrentMediaItem();

        if (mediaItem != null) {
            TaleMetaData tag =  (TaleMetaData) mediaItem.localConfiguration.tag;
            // set track on off matching current track ExoPlayer by track type (1 = tale, 2 = lullaby)
            switch (tag.CompositionType){
                case 1: {
                    trackOnOff = trackTaleOnOff;
                    break;
                }
                case 2 : {
                    trackOnOff = trackLullabySongOnOff;
                    break;
                }
            }
        }
    }

    protected void InitialApplyTrackOnOff(){
        return;
    }

    public void ApplyCurrentTrackOnOff(){
        return;
    }


    /**
     * This method should be called (from the exoPlayer event listener) any time we start play new
     * content to properly set trackOnOff flag and if needed to apply track management correctly.
     */
    public void UpdateCurrentTrackOnOffAndApplyIfNeeded() {
        MediaItem mediaItem = player.getCurrentMediaItem();

        if (mediaItem != null) {
            TaleMetaData tag =  (TaleMetaData) mediaItem.localConfiguration.tag;

            switch (tag.CompositionType){
                case 1: {
                    if (trackOnOff == trackTaleOnOff) return; // VO On/Off already in the wanted state, exit early!
                    // set state and apply On/Off
                    trackOnOff = trackTaleOnOff;
                    ApplyCurrentTrackOnOff();
                    break;
                }

                case 2: {
                    if (trackOnOff == trackLullabySongOnOff) return; // Music On/Off already in the wanted state, exit early!
                    // set state and apply On/Off
                    trackOnOff = trackLullabySongOnOff;
                    ApplyCurrentTrackOnOff();
                    break;
                }
            }
        }
    }
}
