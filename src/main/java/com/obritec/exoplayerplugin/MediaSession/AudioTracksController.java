/*
 * Builds and wires the audio side of the playback service: four players (a main track, a music
 * track and two more ExoPlayerTrack players), a navigation manager that drives them, a decorated
 * main-track player that the media session exposes, and the notification manager. Controllers
 * connect through the session and send named custom commands. onCustomCommand turns these into
 * navigation-manager calls and notification refreshes, while the inner sender broadcasts commands
 * back to the controllers. The main player's listener keeps the music track in step on automatic
 * or repeat transitions and stops playback at the end of media.
 */
package com.obritec.exoplayerplugin.MediaSession;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;

import androidx.media3.session.SessionResult;
import androidx.media3.session.MediaSession;
import androidx.media3.session.SessionCommand;
import androidx.media3.session.SessionCommands;
import androidx.media3.session.SessionError;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.obritec.exoplayerplugin.Common.RepeatMode;
import com.obritec.exoplayerplugin.MediaTrack.ExoPlayerMainTrack;
import com.obritec.exoplayerplugin.MediaTrack.ExoPlayerMusicTrack;
import com.obritec.exoplayerplugin.MediaTrack.ExoPlayerTrack;
import com.obritec.exoplayerplugin.MetaData.TalesMetaDataRepository;
import com.unity3d.player.UnityPlayer;

import androidx.media3.common.Player;
import androidx.media3.common.MediaItem;

public class AudioTracksController {
    /**
     * Static, and set by each constructor call, so a newly built controller replaces the values
     * that every reader of these fields sees; the tracks and the repository are all built from
     * this context.
     */
    public static Context context;
    public static ExoPlayerService exoPlayerService;
    private ExoPlayerMainTrack mainTrack;
    private ExoPlayerMusicTrack additionalTrack;
    private ExoPlayerTrack whiteNoise1Track;
    private ExoPlayerTrack whiteNoise2Track;
    public ExoPlayerNotificationManager exoPlayerNotificationManager;
    private MainTrackPlayerDecorator decoratedMainTrackPlayer;
    private PlaylistNavigationManager playlistNavigationManager;
    private MediaSession mediaSession;
    /**
     * Supplied by the service and handed on to the notification manager, whose release step
     * invokes it.
     */
    private final ExoPlayerService.Callback stopForegroundService;
    private TalesMetaDataRepository talesMetaDataRepository;
    private SessionToControllerCustomCommandSender customCommandSender;

    public AudioTracksController(ExoPlayerService context,
                                 ExoPlayerService.Callback stopForegroundService) {
        AudioTracksController.context = context;
        AudioTracksController.exoPlayerService = context;
        this.stopForegroundService = stopForegroundService;

        initController();
    }

    /**
     * The order is fixed by dependencies. The tracks must exist before the navigation manager
     * takes them, and the navigation and notification managers before the decorator wraps the main
     * player. The decorator must exist before the session is built on it, and the session before
     * the notification manager receives it.
     */
    private void initController() {
        initTracks();
        talesMetaDataRepository = new TalesMetaDataRepository(context);
        // The sender created here reads the session field only when it sends, so it can be created
        // before the session exists. Any send before initializeMediaSession assigns it, or after
        // ReleaseAudioController nulls it, would dereference null.
        playlistNavigationManager = new PlaylistNavigationManager(
                mainTrack, additionalTrack, whiteNoise1Track, whiteNoise2Track, talesMetaDataRepository, new SessionToControllerCustomCommandSender());
        exoPlayerNotificationManager = new ExoPlayerNotificationManager(exoPlayerService);
        decoratedMainTrackPlayer = new MainTrackPlayerDecorator(
                mainTrack.player,
                playlistNavigationManager,
                exoPlayerNotificationManager);
        initializeMediaSession();
        exoPlayerNotificationManager.InitializeNotification(decoratedMainTrackPlayer,
                mediaSession,
                stopForegroundService);
    }

    private void initTracks() {
        // The listener is created before the navigation manager and repository exist; as an inner
        // class it reads those outer fields only when a player event fires.
        mainTrack = new ExoPlayerMainTrack(context, new PlaybackStateListener());
        additionalTrack = new ExoPlayerMusicTrack(context);
        whiteNoise1Track = new ExoPlayerTrack(context);
        whiteNoise2Track = new ExoPlayerTrack(context);
    }

    private void initializeMediaSession() {
        mediaSession = new MediaSession.Builder(context, decoratedMainTrackPlayer)
                .setCallback(new MediaSession.Callback() {
                    @Override
                    public MediaSession.ConnectionResult onConnect(MediaSession session, MediaSession.ControllerInfo controller) {
                        // Every controller is accepted with the default session commands plus the
                        // custom actions below. Media3 only lets a controller send custom commands
                        // that are in this available set, so a new action must be added here as
                        // well as in onCustomCommand.
                        SessionCommands availableSessionCommands = MediaSession.ConnectionResult.DEFAULT_SESSION_COMMANDS.buildUpon()
                                .add(new SessionCommand("NextTale", new Bundle()))
                                .add(new SessionCommand("PreviousTale", new Bundle()))
                                .add(new SessionCommand("SetIsGlobalPlaying", new Bundle()))
                                .add(new SessionCommand("FavouriteMode", new Bundle()))
                                .add(new SessionCommand("SetRepeatMode", new Bundle()))
                                .add(new SessionCommand("SetTrackVolume", new Bundle()))
                                .add(new SessionCommand("MemorizeInitialVolumeForSleeping", new Bundle()))
                                .add(new SessionCommand("AdjustAllTracksVolumeByCoefficient", new Bundle()))
                                .add(new SessionCommand("SetTrackOnOff", new Bundle()))
                                .build();

                        return new MediaSession.ConnectionResult.AcceptedResultBuilder(session).setAvailableSessionCommands(availableSessionCommands).build();
                    }

                    // result codes: 0 = success, -3 = bad value, -6 = not supported
                    @Override
                    public ListenableFuture<SessionResult> onCustomCommand(
                            MediaSession session, MediaSession.ControllerInfo controller, SessionCommand customCommand, Bundle args) {
                        // Dispatches on the action string, and each branch sets sessionResult. The
                        // result is returned as an already completed future because all work runs
                        // synchronously within this call.
                        SessionResult sessionResult;

                        if (customCommand.customAction.equals("NextTale")) {
                            playlistNavigationManager.SkipToNext();
                            sessionResult = new SessionResult(SessionResult.RESULT_SUCCESS);

                        } else if (customCommand.customAction.equals("PreviousTale")) {
                            playlistNavigationManager.SkipToPrevious();
                            sessionResult = new SessionResult(SessionResult.RESULT_SUCCESS);

                        } else if (customCommand.customAction.equals("SetIsGlobalPlaying")) {
                            // The command's arguments are ignored; each call toggles the playing
                            // state, then refreshes the notification so its play/pause state
                            // follows.
                            playlistNavigationManager.TogglePlayPauseTale();
                            exoPlayerNotificationManager.Invalidate();
                            sessionResult = new SessionResult(SessionResult.RESULT_SUCCESS);

                        } else if (customCommand.customAction.equals("FavouriteMode")) {
                            // Bundle getters return null, false or 0 for absent keys, so a command
                            // without these extras passes a null array to UpdatePlaylist and turns
                            // favourite mode off.
                            boolean[] talesForPlay = args.getBooleanArray("PlayableTalesArray");
                            boolean favouriteModeOn = args.getBoolean("OnOffValue");
                            playlistNavigationManager.UpdatePlaylist(talesForPlay);
                            exoPlayerNotificationManager.SetFavouriteMode(favouriteModeOn);
                            sessionResult = new SessionResult(SessionResult.RESULT_SUCCESS);
                        }

                        else if (customCommand.customAction.equals("SetRepeatMode")) {
                            int repeatModeOrdinal = args.getInt("RepeatModeValue");
                            RepeatMode[] repeatModes = RepeatMode.values();
                            // The ordinal comes from the controller, so it is range-checked before
                            // indexing. For example, -1, or a value equal to the number of
                            // RepeatMode constants, is answered with ERROR_BAD_VALUE and changes
                            // nothing.
                            if (repeatModeOrdinal < 0 || repeatModeOrdinal >= repeatModes.length) {
                                sessionResult = new SessionResult(SessionError.ERROR_BAD_VALUE);
                            } else {
                                RepeatMode repeatMode = repeatModes[repeatModeOrdinal];
                                // Both the navigation manager and the notification icon get the
                                // same mode so they stay in agreement.
                                playlistNavigationManager.SetRepeatMode(repeatMode);
                                exoPlayerNotificationManager.SetRepeatMode(repeatMode);
                                sessionResult = new SessionResult(SessionResult.RESULT_SUCCESS);
                            }
                        }

                        else if (customCommand.customAction.equals("SetTrackVolume")) {
                            int track = args.getInt("TrackIndex");
                            // A missing VolumeValue reads as 0.0f, and that is passed on as the
                            // volume.
                            float volume = args.getFloat("VolumeValue");
                            playlistNavigationManager.SetTrackVolume(track, volume);
                            sessionResult = new SessionResult(SessionResult.RESULT_SUCCESS);
                        }

                        else if (customCommand.customAction.equals("SetTrackOnOff")) {
                            int track = args.getInt("TrackIndex");
                            boolean onOff = args.getBoolean("OnOffValue");
                            playlistNavigationManager.SetTrackOnOff(track, onOff);
                            // Only track indices 0 and 1 force the notification to be rebuilt by
                            // replacing the current media item; other indices change
                            // navigation-manager state only.
                            if (track == 0 || track == 1)
                                exoPlayerNotificationManager.InvalidateByReplacingMediaItem();
                            sessionResult = new SessionResult(SessionResult.RESULT_SUCCESS);
                        }

                        else if (customCommand.customAction.equals("MemorizeInitialVolumeForSleeping")) {
                            playlistNavigationManager.MemorizeAllTracksInitialVolumeForSleeping();
                            sessionResult = new SessionResult(SessionResult.RESULT_SUCCESS);
                        }

                        else if (customCommand.customAction.equals("AdjustAllTracksVolumeByCoefficient")) {
                            float volumeCoefficient = args.getFloat("VolumeCoefficient");
                            playlistNavigationManager.AdjustTracksVolume(volumeCoefficient);
                            sessionResult = new SessionResult(SessionResult.RESULT_SUCCESS);
                        }

                        else {
                            sessionResult = new SessionResult(SessionError.ERROR_NOT_SUPPORTED);
                        }

                        return Futures.immediateFuture(sessionResult);
                    }

                })
                .build();
    }

    /**
     * Reached from either end-of-media listener callback. It toggles the playing state through the
     * navigation manager, refreshes the notification, and resets the main and music tracks at the
     * item each player currently stands on.
     */
    private void stopPlayback() {
        playlistNavigationManager.TogglePlayPauseTale();
        exoPlayerNotificationManager.Invalidate();
        mainTrack.ResetPlayTrack(mainTrack.player.getCurrentMediaItemIndex());
        additionalTrack.ResetPlayTrack(additionalTrack.player.getCurrentMediaItemIndex());
    }

    /**
     * Pushes custom commands from the session to every connected controller through
     * broadcastCustomCommand; each Bundle is sent both as the command's extras and as the call's
     * arguments.
     */
    public class SessionToControllerCustomCommandSender {
        public void SendAnimateTaleTransitionCommand(String animationParams) {
            Bundle args = new Bundle();
            args.putString("AnimationParams", animationParams);
            mediaSession.broadcastCustomCommand(
                    new SessionCommand("AnimateTaleTransition", args),
                    args);
        }

        public void SendPlayPauseCommand() {
            Bundle args = new Bundle();
            // Reports the navigation manager's static global playing flag as it stands at send
            // time.
            args.putBoolean("IsGlobalPlaying", PlaylistNavigationManager.IsGlobalPlaying);

            mediaSession.broadcastCustomCommand(
                    new SessionCommand("PlayPause", args),
                    args);
        }

        public void SendSeekToCommand() {
            mediaSession.broadcastCustomCommand(
                    new SessionCommand("SeekTale", new Bundle()),
                    new Bundle());
        }
    }

    /**
     * Passed into the main track at creation; reacts to that track's player events by calling into
     * the navigation manager, the repository and the tracks.
     */
    public class PlaybackStateListener implements Player.Listener {
        @Override
        public void onMediaItemTransition(MediaItem mediaItem, int reason) {
            // On every item change, the pending delayed item is cleared, the repository is told
            // which item is now current, and the main track re-applies its on/off state, all
            // before the music track is considered.
            playlistNavigationManager.RemoveDelayedItemIfAny();
            talesMetaDataRepository.InvalidateCurrentTaleMetaData(mediaItem);
            mainTrack.UpdateCurrentTrackOnOffAndApplyIfNeeded();
            // 0 = repeat, 1 = automatic transition
            if (reason == Player.MEDIA_ITEM_TRANSITION_REASON_REPEAT || reason == Player.MEDIA_ITEM_TRANSITION_REASON_AUTO) {
                // Only repeat and automatic transitions restart the music track at the main
                // player's new index, keeping the two aligned item by item; other reasons, such as
                // seeks or playlist changes, leave the music track as it is.
                additionalTrack.PlayTrack(
                        mainTrack.player.getCurrentMediaItemIndex(),
                        200L);
            }
        }

        @Override
        public void onPlayWhenReadyChanged(boolean play, int reason) {
            // A single case with no break; any other reason does nothing.
            switch (reason) {
                // end of media item
                case Player.PLAY_WHEN_READY_CHANGE_REASON_END_OF_MEDIA_ITEM:
                    stopPlayback();
            }
        }

        @Override
        public void onPlaybackStateChanged(int playbackState) {
            // 4 = ended
            if (playbackState == Player.STATE_ENDED) {
                stopPlayback();
            }
        }
    }

    public MediaSession GetMediaSession() {
        return mediaSession;
    }

    /**
     * Called from onDestroy, onTaskRemoved and onUnbind. The null check makes a repeated call skip
     * the session release, but the player and notification-manager releases run on every call; the
     * last step invokes the service's stop-foreground callback.
     */
    public void ReleaseAudioController() {
        if (mediaSession != null) {
            mediaSession.release();
            mediaSession = null;
        }

        mainTrack.ReleaseVOTrack();
        additionalTrack.ReleasePlayer();
        whiteNoise1Track.ReleasePlayer();
        whiteNoise2Track.ReleasePlayer();
        exoPlayerNotificationManager.ReleaseNotificationManager();
    }

    public void SetPendingIntentToSession(PendingIntent pendingIntent) {
        // A null intent leaves any previously set session activity in place.
        if (pendingIntent == null)
            return;
        mediaSession.setSessionActivity(pendingIntent);
    }

    public void StartPlayback(int[] localizedTales, boolean[] playableTales, float[] trackVolumes, boolean[] trackOnOffs, int globalTaleIndex, boolean favouriteMode, int repeatModeOrdinal, int shuffleMode) {
        // The ordinal indexes RepeatMode.values() directly with no range check, so the caller must
        // pass a value inside the enum's range.
        RepeatMode repeatMode = RepeatMode.values()[repeatModeOrdinal];

        // The navigation manager starts first. The notification manager then sets favourite and
        // repeat modes, each of which refreshes the notification.
        playlistNavigationManager.StartPlayback(localizedTales, playableTales, trackVolumes, trackOnOffs, globalTaleIndex, repeatMode, shuffleMode);
        exoPlayerNotificationManager.PreparePlayback(favouriteMode, repeatMode);
        // Tells the Unity object PlaylistCamera, through UnitySendMessage with an empty message,
        // that playback has been started.
        UnityPlayer.UnitySendMessage("PlaylistCamera", "onAudioServicePlaybackStarted", "");
    }
}
