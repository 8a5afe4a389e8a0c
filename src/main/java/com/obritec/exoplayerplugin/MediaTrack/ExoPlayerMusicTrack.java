package com.obritec.exoplayerplugin.MediaTrack;

import android.content.Context;

public class ExoPlayerMusicTrack extends ExoPlayerCompositionTrack {

    public ExoPlayerMusicTrack(Context context) {
        super(context);
    }

    @Override
    protected void InitialApplyTrackOnOff(){
        ApplyCurrentTrackOnOff();
    }

    @Override
    public void ApplyCurrentTrackOnOff(){
        player.setPlayWhenReady(trackOnOff);
    }

    public void PlayTrack(int index, long position){
        player.seekTo(index, position);
        // set track on off accordingly to current track selected
        UpdateCurrentTrackOnOffAndApplyIfNeeded();
    }

    /**
     * Special SetTrackOnOff() overload that is applied with flag of Apply or Set without Apply.
     * Sets internal flags and, when applying, seeks to the given position if turned on.
     * @param trackOnOff new track flag state
     * @param apply if set Apply
     * @param position position to seek when turned on
     */
    public void SetTrackOnOff(boolean trackOnOff, boolean apply, long position){
        this.trackTaleOnOff = trackOnOff;
        this.trackOnOff = trackOnOff;
        if (apply) {
            if (trackOnOff) SeekTrack(position);
            player.setPlayWhenReady(trackOnOff);
        }
    }
}
