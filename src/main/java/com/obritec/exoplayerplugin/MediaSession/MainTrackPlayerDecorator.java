/*
 * Wraps the main tale player so that media-session requests for transport control reach the
 * PlaylistNavigationManager instead of the player alone. Play, pause, seek and skip requests go to
 * the manager, which moves every track together. Play, pause and shuffle changes also ask the
 * notification manager to refresh. The next-item commands are always advertised, and the duration
 * is hidden while the main track is switched off.
 */
package com.obritec.exoplayerplugin.MediaSession;

import androidx.media3.common.C;
import androidx.media3.common.ForwardingPlayer;
import androidx.media3.common.Player;

public class MainTrackPlayerDecorator extends ForwardingPlayer {
    /**
     * Kept in addition to the wrapped player held by the superclass, so duration reads and shuffle
     * changes can reach the same instance directly.
     */
    private final Player MainTrackPlayer;
    private final PlaylistNavigationManager playlistNavigationManager;
    private final ExoPlayerNotificationManager exoPlayerNotificationManager;

    public MainTrackPlayerDecorator(Player player, PlaylistNavigationManager playlistNavigationManager, ExoPlayerNotificationManager exoPlayerNotificationManager){
        super(player);
        MainTrackPlayer = player;
        this.playlistNavigationManager = playlistNavigationManager;
        this.exoPlayerNotificationManager = exoPlayerNotificationManager;
    }

    @Override
    public long getDuration(){
        // When the main track is off, the session is given C.TIME_UNSET, an unknown duration,
        // instead of the real length.
        return playlistNavigationManager.GetMainTrackOnOff() ? super.getDuration() : C.TIME_UNSET;
    }

    @Override
    public Player.Commands getAvailableCommands() {
        // The next commands are added on top of whatever the wrapped player allows, so skipping
        // stays offered even when the main playlist has no later item.
        return super.getAvailableCommands().buildUpon()
                .addCommand(COMMAND_SEEK_TO_NEXT)
                .addCommand(COMMAND_SEEK_TO_NEXT_MEDIA_ITEM)
                .build();
    }

    @Override
    public boolean isCommandAvailable(int command) {
        return command == Player.COMMAND_SEEK_TO_NEXT_MEDIA_ITEM || command == Player.COMMAND_SEEK_TO_NEXT || super.isCommandAvailable(command);
    }

    @Override
    public void play() {
        // Both play and pause set the manager's state, so all four tracks change state
        // together and the controller is told.
        playlistNavigationManager.TogglePlayPauseTale(true);
        // Invalidate to update the play/pause button in the notification
        exoPlayerNotificationManager.Invalidate();
    }

    @Override
    public void pause() {
        playlistNavigationManager.TogglePlayPauseTale(false);
        // Invalidate to update the play/pause button in the notification
        exoPlayerNotificationManager.Invalidate();
    }

    @Override
    public void setShuffleModeEnabled(boolean shuffleModeEnabled) {
        MainTrackPlayer.setShuffleModeEnabled(shuffleModeEnabled);
        // Invalidate to update the shuffle mode button in the notification
        exoPlayerNotificationManager.Invalidate();
    }

    @Override
    public void seekTo(long positionMs) {
        long mediaLength = MainTrackPlayer.getDuration();
        // Keep the seek position before the end of the media
        positionMs = (mediaLength != C.TIME_UNSET && mediaLength <= positionMs ? mediaLength - 1 : positionMs);
        playlistNavigationManager.SeekTale(positionMs);
    }

    @Override
    public void seekTo(int mediaItemIndex, long positionMs) {
        // The mediaItemIndex argument is not used, so this always seeks within the current tale,
        // with the same clamping as seekTo(long).
        long mediaLength = MainTrackPlayer.getDuration();
        // Keep the seek position before the end of the media
        positionMs = (mediaLength != C.TIME_UNSET && mediaLength <= positionMs ? mediaLength - 1 : positionMs);
        playlistNavigationManager.SeekTale(positionMs);
    }

    @Override
    public void seekToNext() {
        // The next and previous variants map to the same manager calls, so both kinds of skip
        // share its one-second tap blocking.
        playlistNavigationManager.SkipToNext();
    }

    @Override
    public void seekToNextMediaItem() {
        playlistNavigationManager.SkipToNext();
    }

    @Override
    public void seekToPrevious() {
        playlistNavigationManager.SkipToPrevious();
    }

    @Override
    public void seekToPreviousMediaItem() {
        playlistNavigationManager.SkipToPrevious();
    }
}
