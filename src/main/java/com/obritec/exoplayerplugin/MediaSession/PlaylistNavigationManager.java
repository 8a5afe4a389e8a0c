/*
 * Keeps four ExoPlayer tracks in step: a main tale playlist, an additional playlist that mirrors
 * it item for item, and two single-item white noise players. StartPlayback builds the media items,
 * fills the playlists, sets volumes and starts every track. UpdatePlaylist later inserts or
 * removes tales as their statuses change, and keeps the playlists ordered by global tale index.
 * Play, pause, seek and skip act on all tracks and then notify the controller through the custom
 * command sender. Two static flags, the global playing state and a one-second navigation block,
 * are shared by every instance and by the timer thread.
 */
package com.obritec.exoplayerplugin.MediaSession;

import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import com.obritec.exoplayerplugin.Common.RepeatMode;
import com.obritec.exoplayerplugin.MediaTrack.ExoPlayerMainTrack;
import com.obritec.exoplayerplugin.MediaTrack.ExoPlayerMusicTrack;
import com.obritec.exoplayerplugin.MediaTrack.ExoPlayerTrack;
import com.obritec.exoplayerplugin.MetaData.TalesMetaDataRepository;

import java.util.Timer;
import java.util.TimerTask;

public class PlaylistNavigationManager {
    /**
     * Starts as true, is set again by StartPlayback, and is changed only through
     * TogglePlayPauseTale; other tracks read it when they are switched on.
     */
    public static boolean IsGlobalPlaying = true;
    /**
     * Set to true by DoBlockNavigationTaps and reset by its timer one second later; SkipToNext and
     * SkipToPrevious do nothing while it is true.
     */
    public static volatile boolean IsOngoingManualTransition;

    public PlaylistNavigationManager(ExoPlayerMainTrack mainTrack, ExoPlayerMusicTrack additionalTrack, ExoPlayerTrack whiteNoise1Track, ExoPlayerTrack whiteNoise2Track, TalesMetaDataRepository talesMetaDataRepository, AudioTracksController.SessionToControllerCustomCommandSender customCommandSender){
        this.mainTrack = mainTrack;
        this.additionalTrack = additionalTrack;
        this.whiteNoise1Track = whiteNoise1Track;
        this.whiteNoise2Track = whiteNoise2Track;
        this.mainPlayer = mainTrack.player;
        this.additionalPlayer = additionalTrack.player;
        this.whiteNoise1Player = whiteNoise1Track.player;
        this.whiteNoise2Player = whiteNoise2Track.player;
        this.talesMetaDataRepository = talesMetaDataRepository;
        this.customCommandSender = customCommandSender;
    }

    private final ExoPlayerMainTrack mainTrack;
    private final ExoPlayerMusicTrack additionalTrack;
    private final ExoPlayerTrack whiteNoise1Track;
    private final ExoPlayerTrack whiteNoise2Track;
    private final ExoPlayer mainPlayer;
    private final ExoPlayer additionalPlayer;
    private final ExoPlayer whiteNoise1Player;
    private final ExoPlayer whiteNoise2Player;
    private final TalesMetaDataRepository talesMetaDataRepository;
    private final AudioTracksController.SessionToControllerCustomCommandSender customCommandSender;
    /**
     * Filled by MemorizeAllTracksInitialVolumeForSleeping and scaled by AdjustTracksVolume; until
     * they are memorized, any adjustment sets the volume to 0.
     */
    private float initialVolumeOnSleepTimerEnding1 = 0f; // Default
    private float initialVolumeOnSleepTimerEnding2 = 0f; // Default
    private float initialVolumeOnSleepTimerEnding3 = 0f; // Default
    private float initialVolumeOnSleepTimerEnding4 = 0f; // Default

    // Variable for delayed-Remove actions from playlist while transition is ongoing
    private int indexOfItemToRemoveFromPlaylist = -1;

    /**
     * Each track is set to its memorized volume times the factor, for example 0.8 × 0.5 = 0.4. A
     * main track that is switched off keeps its present volume.
     */
    public void AdjustTracksVolume(float volumeAtIteration){
        if(GetMainTrackOnOff()){ mainPlayer.setVolume(initialVolumeOnSleepTimerEnding1 * volumeAtIteration); }
        additionalPlayer.setVolume(initialVolumeOnSleepTimerEnding2 * volumeAtIteration);
        whiteNoise1Player.setVolume(initialVolumeOnSleepTimerEnding3 * volumeAtIteration);
        whiteNoise2Player.setVolume(initialVolumeOnSleepTimerEnding4 * volumeAtIteration);
    }

    /**
     * Carries out a removal that delayRemoveOfItemIfNeeded postponed, then resets the index to -1
     * so the removal happens only once.
     */
    public void RemoveDelayedItemIfAny(){
        if(indexOfItemToRemoveFromPlaylist >= 0){
            removePlaylistTrack(indexOfItemToRemoveFromPlaylist);
            indexOfItemToRemoveFromPlaylist = -1;
        }
    }

    /**
     * Relies on both playlists holding active tales in ascending global index. Example: with
     * statuses [T,F,T], the playlist holds globals 0 and 2; setting index 1 to true stops at k=1
     * (global 2 > 1) and inserts there.
     */
    public void UpdatePlaylist(boolean[] trackStatuses){
        // Loop over track statuses in tale
        for (int j = 0; j < trackStatuses.length; j++) {
            boolean trackIsActive = trackStatuses[j];
            if(trackIsActive) {
                // When track is active, check if track in playlist
                // and if it is same position
                boolean trackIsInPlaylist = false;
                for(int k = 0; k < mainPlayer.getMediaItemCount(); k++) {
                    // Stops at the first item whose global index equals or passes j; this works
                    // only because the list is sorted.
                    int taleIndex = talesMetaDataRepository.GetTaleGlobalIndex(mainPlayer.getMediaItemAt(k));
                    if (taleIndex == j){
                        // A playing tale made playable again stays, so its pending removal is dropped.
                        resetDelayedRemoveItem(k);
                        trackIsInPlaylist = true;
                        break;
                    } else if(taleIndex > j){ // inserting the tale before the first later one
                        // After the insert, a pending removal at k would point at the new tale
                        // rather than the item that was shifted forward, so it is dropped.
                        resetDelayedRemoveItem(k);
                        insertPlaylistTrack(k, j);
                        trackIsInPlaylist = true;
                        break;
                    }
                }

                // No later tale was found, so the tale belongs at the end.
                if(!trackIsInPlaylist){ addPlaylistTrack(j); }

            } else {
                for(int k = 0; k < mainPlayer.getMediaItemCount(); k++) {
                    if(talesMetaDataRepository.GetTaleGlobalIndex(mainPlayer.getMediaItemAt(k)) == j){
                        // The item now playing is not removed; its removal waits for
                        // RemoveDelayedItemIfAny.
                        if(!delayRemoveOfItemIfNeeded(k)){ removePlaylistTrack(k); }
                        break;
                    }
                }

            }
        }

        // Need to invalidate CurrentTaleMetaData in case we remove or add tales before the current one
        talesMetaDataRepository.InvalidateCurrentTaleMetaData(mainPlayer.getCurrentMediaItem());
    }

    /**
     * Counts the active tales before globalIndex. Example: statuses [T,F,T,T] with globalIndex 3
     * gives 2. An index past the end gives the number of all active tales.
     */
    public int ConvertGlobalIndexToPlaylistIndex(boolean[] trackStatuses, int globalIndex){
        int playlistIndex = 0;

        for(int i = 0; i < trackStatuses.length; i++){
            if(i == globalIndex){ break; }

            if(trackStatuses[i]){ playlistIndex++; }
        }

        return playlistIndex;
    }

    private void initVolumes(float[] startVolumes){
        // Needs at least four entries: startVolumes[0..3] map to the 1-based track indices that
        // SetTrackVolume uses.
        for(int i = 0; i < 4; i++){
            SetTrackVolume(i + 1, startVolumes[i]);
        }
    }

    private boolean delayRemoveOfItemIfNeeded(int playlistIndex){
        // Only the item currently playing is deferred; every other match is removed at once.
        boolean needToDelayRemove = mainPlayer.getCurrentMediaItemIndex() == playlistIndex;

        if(needToDelayRemove){ indexOfItemToRemoveFromPlaylist = playlistIndex; }

        return needToDelayRemove;
    }

    private void removePlaylistTrack(int playlistIndex){
        // Removes from both players at the same position so the additional playlist stays aligned
        // with the main one.
        mainPlayer.removeMediaItem(playlistIndex);
        additionalPlayer.removeMediaItem(playlistIndex);
    }

    private void insertPlaylistTrack(int insertPosition, int globalIndex){
        // Inserts the same global entry into both lists at one position, keeping the two playlists
        // index-aligned.
        mainPlayer.addMediaItem(insertPosition, talesMetaDataRepository.GetMainMediaItems().get(globalIndex));
        additionalPlayer.addMediaItem(insertPosition, talesMetaDataRepository.GetAdditionalMediaItems().get(globalIndex));
    }

    private void addPlaylistTrack(int globalIndex){
        mainPlayer.addMediaItem(talesMetaDataRepository.GetMainMediaItems().get(globalIndex));
        additionalPlayer.addMediaItem(talesMetaDataRepository.GetAdditionalMediaItems().get(globalIndex));
    }

    private void resetDelayedRemoveItem(int playlistIndex){
        if(indexOfItemToRemoveFromPlaylist == playlistIndex) { indexOfItemToRemoveFromPlaylist = -1; }
    }

    public boolean GetMainTrackOnOff(){ return mainTrack.GetTrackOnOff(); }

    /**
     * Appends to the playlists without clearing them first, so it expects empty players; the white
     * noise players each get one item.
     */
    public void InitPlaylist(boolean[] trackStatuses){
        // Loop over track statuses in tale
        for (int j = 0; j < trackStatuses.length; j++) {
            boolean trackIsActive = trackStatuses[j];

            if(trackIsActive){ addPlaylistTrack(j); }
        }

        // Finally, add the two white noise tracks
        whiteNoise1Player.addMediaItem(talesMetaDataRepository.GetWhiteNoiseMediaItems().get(0));
        whiteNoise2Player.addMediaItem(talesMetaDataRepository.GetWhiteNoiseMediaItems().get(1));
    }

    public void MemorizeAllTracksInitialVolumeForSleeping(){
        // Uses the volume stored for the main track rather than its player's volume;
        // SetTrackVolume keeps both in step.
        initialVolumeOnSleepTimerEnding1 = mainTrack.VolumeInActivity;
        initialVolumeOnSleepTimerEnding2 = additionalPlayer.getVolume();
        initialVolumeOnSleepTimerEnding3 = whiteNoise1Player.getVolume();
        initialVolumeOnSleepTimerEnding4 = whiteNoise2Player.getVolume();
    }

    public void SeekAdditionalTrackToSyncWithMain(long additionalTrackSeekPosition){
        additionalTrack.SeekTrack(additionalTrackSeekPosition);
        // Only the additional track moves here; the main track keeps its position.
        customCommandSender.SendSeekToCommand();
    }

    public void SeekTale(long seekPosition){
        mainTrack.SeekTrack(seekPosition);
        additionalTrack.SeekTrack(seekPosition);
        customCommandSender.SendSeekToCommand();
    }

    /**
     * The mode is always stored on the main track, so it can be applied later when that track
     * turns on.
     */
    public void SetRepeatMode(RepeatMode repeatMode){
        mainTrack.RepeatModeInActivity = repeatMode;
        // Change the repeat mode immediately only if main track is ON
        if(GetMainTrackOnOff()){ repeatMode.SetPlayerRepeatMode(mainTrack.player); }
    }

    public void SetTrackOnOff(int trackIndex, boolean trackOnOffValue){
        // Indexes run 0 to 4: 0 and 1 are the lullaby and tale parts of the main track, 2 is the
        // additional track, and 3 and 4 are the white noise tracks. Other values are ignored.
        switch(trackIndex){
            case 0:
                mainTrack.SetTrackLullabySongOnOff(trackOnOffValue);
                // Switching a main part on moves the additional track to the main track's position,
                // which is its stored off position when it comes back on, so the two stay in sync.
                if(trackOnOffValue){ SeekAdditionalTrackToSyncWithMain(mainTrack.player.getCurrentPosition()); }
                break;
            case 1:
                mainTrack.SetTrackTaleOnOff(trackOnOffValue);
                if(trackOnOffValue){ SeekAdditionalTrackToSyncWithMain(mainTrack.player.getCurrentPosition()); }
                break;
            case 2:
                // The additional track gets the main player's current position so it can start
                // aligned with the main track.
                additionalTrack.SetTrackOnOff(trackOnOffValue, IsGlobalPlaying, mainTrack.player.getCurrentPosition());
                break;
            case 3:
                whiteNoise1Track.SetTrackOnOff(trackOnOffValue, IsGlobalPlaying);
                break;
            case 4:
                whiteNoise2Track.SetTrackOnOff(trackOnOffValue, IsGlobalPlaying);
                break;
        }
    }

    /**
     * Uses indexes 1 to 4, unlike the 0 to 4 of SetTrackOnOff; any other value returns without a
     * change.
     */
    public void SetTrackVolume(int trackIndex, float trackVolumeValue){
        ExoPlayerTrack trackToAdjust = null;

        switch(trackIndex){
            case 1:
                trackToAdjust = mainTrack;
                // Also records the main volume that MemorizeAllTracksInitialVolumeForSleeping
                // later reads.
                mainTrack.VolumeInActivity = trackVolumeValue;
                break;
            case 2:
                trackToAdjust = additionalTrack;
                break;
            case 3:
                trackToAdjust = whiteNoise1Track;
                break;
            case 4:
                trackToAdjust = whiteNoise2Track;
                break;
            default:
                return;
        }

        trackToAdjust.player.setVolume(trackVolumeValue);
    }

    public void SkipToNext() {
        // A second tap within one second of a skip does nothing.
        if(!IsOngoingManualTransition){
            DoBlockNavigationTaps();

            // Skip next in the main playlist, nextIndex will be returned
            int nextIndex = mainTrack.SkipToNext();

            // Set next and prepare additional track for playback to next playlist index
            additionalTrack.PlayTrack(nextIndex, 0);
            // Playback is forced on instead of toggled, so a skip made while paused resumes all
            // tracks.
            TogglePlayPauseTale(true);

            MediaItem nextMediaItem = mainTrack.player.getCurrentMediaItem();
            if(nextMediaItem != null) {
                // The controller receives the new item's mediaId with a "-1" suffix;
                // SkipToPrevious sends "-2".
                customCommandSender.SendAnimateTaleTransitionCommand(nextMediaItem.mediaId + "-1");
            }
        }
    }

    public void SkipToPrevious(){
        if(!IsOngoingManualTransition){
            DoBlockNavigationTaps();

            // Skip previous in the main playlist, prevIndex will be returned
            int prevIndex = mainTrack.SkipToPrevious();

            // Set previous and prepare additional track for playback to previous playlist index
            additionalTrack.PlayTrack(prevIndex, 0);
            TogglePlayPauseTale(true);

            MediaItem prevMediaItem = mainTrack.player.getCurrentMediaItem();
            if(prevMediaItem != null) {
                customCommandSender.SendAnimateTaleTransitionCommand(prevMediaItem.mediaId + "-2");
            }
        }
    }

    private void DoBlockNavigationTaps(){
        // Block for a second to avoid double tapping
        // to navigation icons
        IsOngoingManualTransition = true;
        // A new Timer is made on each call and cancelled inside its own task, so its thread ends
        // after it fires once.
        Timer t = new Timer();
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                IsOngoingManualTransition = false;
                t.cancel();
            }
        }, 1000);
    }

    /**
     * The order matters: media items must exist before InitPlaylist reads them, and the playlists
     * must be filled before indexes are converted and tracks are prepared. trackOnOffs uses the 0
     * to 4 layout of SetTrackOnOff; a shuffleMode of 1 is passed as true.
     */
    public void StartPlayback(int[] talesIds, boolean[] trackStatuses, float[] trackVolumes, boolean[] trackOnOffs, int globalIndexToPlay, RepeatMode taleRepeatMode, int shuffleMode){
        IsGlobalPlaying = true;

        // Create MediaItems for main and additional tracks
        talesMetaDataRepository.BuildMediaItems(talesIds);

        // We init the playlist with track statuses.
        InitPlaylist(trackStatuses);

        // Initialize tracks volumes
        initVolumes(trackVolumes);

        // After playlist initialized, convert the global index to playlist index
        int indexToPlay = ConvertGlobalIndexToPlaylistIndex(trackStatuses, globalIndexToPlay);
        
        mainTrack.PreparePlayback(taleRepeatMode, shuffleMode == 1);
        additionalTrack.PreparePlayback(Player.REPEAT_MODE_ONE);
        whiteNoise1Track.PreparePlayback(Player.REPEAT_MODE_ONE);
        whiteNoise2Track.PreparePlayback(Player.REPEAT_MODE_ONE);

        // Metadata is invalidated by global index here, while the tracks below start at the
        // converted playlist index.
        talesMetaDataRepository.InvalidateCurrentTaleMetaData(globalIndexToPlay);

        // Start tracks playback
        mainTrack.InitPlayTrack(indexToPlay, trackOnOffs[1], trackOnOffs[0]);
        additionalTrack.InitPlayTrack(indexToPlay, trackOnOffs[2], false);
        whiteNoise1Track.InitPlayTrack(0, trackOnOffs[3]);
        whiteNoise2Track.InitPlayTrack(0, trackOnOffs[4]);
    }

    public void TogglePlayPauseTale(){
        // Inverts the shared flag, so calling it twice brings the tracks back to where they
        // started.
        TogglePlayPauseTale(!IsGlobalPlaying);
    }

    /**
     * Toggles tale playback for all tracks and sends the play/pause command to the controller.
     */
    public void TogglePlayPauseTale(boolean isPlaying){
        IsGlobalPlaying = isPlaying;
        mainTrack.PlayPauseTrack(IsGlobalPlaying);
        additionalTrack.PlayPauseTrack(IsGlobalPlaying);
        whiteNoise1Track.PlayPauseTrack(IsGlobalPlaying);
        whiteNoise2Track.PlayPauseTrack(IsGlobalPlaying);

        customCommandSender.SendPlayPauseCommand();
    }
}
