package com.obritec.exoplayerplugin.MediaSession;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;

import androidx.media3.session.bg;
import androidx.media3.session.f8;
import androidx.media3.session.xf;
import androidx.media3.session.yf;

import com.google.common.util.concurrent.i_2;
import com.google.common.util.concurrent.o_2;
import com.obritec.exoplayerplugin.Common.RepeatMode;
import com.obritec.exoplayerplugin.MediaTrack.ExoPlayerMainTrack;
import com.obritec.exoplayerplugin.MediaTrack.ExoPlayerMusicTrack;
import com.obritec.exoplayerplugin.MediaTrack.ExoPlayerTrack;
import com.obritec.exoplayerplugin.MetaData.TalesMetaDataRepository;
import com.unity3d.player.UnityPlayer;

import i0.n0_2;
import i0.z_2;

public class AudioTracksController {
    public static Context context;
    public static ExoPlayerService exoPlayerService;
    private ExoPlayerMainTrack mainTrack;
    private ExoPlayerMusicTrack additionalTrack;
    private ExoPlayerTrack whiteNoise1Track;
    private ExoPlayerTrack whiteNoise2Track;
    public ExoPlayerNotificationManager exoPlayerNotificationManager;
    private MainTrackPlayerDecorator decoratedMainTrackPlayer;
    private PlaylistNavigationManager playlistNavigationManager;
    private f8 mediaSession;
    private final ExoPlayerService.Callback stopForegroundService;
    private TalesMetaDataRepository talesMetaDataRepository;
    private SessionToControllerCustomCommandSender mediaSessionStateMan;

    public AudioTracksController(ExoPlayerService context,
                                 ExoPlayerService.Callback stopForegroundService) {
        AudioTracksController.context = context;
        AudioTracksController.exoPlayerService = context;
        this.stopForegroundService = stopForegroundService;

        initController();
    }

    private void initController() {
        initTracks();
        talesMetaDataRepository = new TalesMetaDataRepository(context);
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
        mainTrack = new ExoPlayerMainTrack(context, new PlaybackStateListener());
        additionalTrack = new ExoPlayerMusicTrack(context);
        whiteNoise1Track = new ExoPlayerTrack(context);
        whiteNoise2Track = new ExoPlayerTrack(context);
    }

    private void initializeMediaSession() {
        mediaSession = new f8.c_2(context, decoratedMainTrackPlayer)
                .c(new f8.e_2() {
                    @Override
                    public f8.f_2 onConnect(f8 session, f8.h_2 controller) {
                        yf availableSessionCommands = f8.f_2.g.a()
                                .a(new xf("NextTale", new Bundle()))
                                .a(new xf("PreviousTale", new Bundle()))
                                .a(new xf("SetIsGlobalPlaying", new Bundle()))
                                .a(new xf("FavouriteMode", new Bundle()))
                                .a(new xf("SetRepeatMode", new Bundle()))
                                .a(new xf("SetTrackVolume", new Bundle()))
                                .a(new xf("MemorizeInitialVolumeForSleeping", new Bundle()))
                                .a(new xf("AdjustAllTracksVolumeByCoefficient", new Bundle()))
                                .a(new xf("SetTrackOnOff", new Bundle()))
                                .e();

                        return new f8.f_2.a_2(session).c(availableSessionCommands).a();
                    }

                    // result codes: 0 = success, -3 = bad value, -6 = not supported
                    @Override
                    public o_2<bg> onCustomCommand(
                            f8 session, f8.h_2 controller, xf customCommand, Bundle args) {
                        bg sessionResult;

                        if (customCommand.b.equals("NextTale")) {
                            playlistNavigationManager.SkipToNext();
                            sessionResult = new bg(0);

                        } else if (customCommand.b.equals("PreviousTale")) {
                            playlistNavigationManager.SkipToPrevious();
                            sessionResult = new bg(0);

                        } else if (customCommand.b.equals("SetIsGlobalPlaying")) {
                            playlistNavigationManager.TogglePlayPauseTale();
                            exoPlayerNotificationManager.Invalidate();
                            sessionResult = new bg(0);

                        } else if (customCommand.b.equals("FavouriteMode")) {
                            boolean[] talesForPlay = args.getBooleanArray("PlayableTalesArray");
                            boolean favouriteModeOn = args.getBoolean("OnOffValue");
                            playlistNavigationManager.UpdatePlaylist(talesForPlay);
                            exoPlayerNotificationManager.SetFavouriteMode(favouriteModeOn);
                            sessionResult = new bg(0);
                        }

                        else if (customCommand.b.equals("SetRepeatMode")) {
                            int repeatModeOrdinal = args.getInt("RepeatModeValue");
                            RepeatMode[] repeatModes = RepeatMode.values();
                            if (repeatModeOrdinal < 0 || repeatModeOrdinal >= repeatModes.length) {
                                sessionResult = new bg(-3);
                            } else {
                                RepeatMode repeatMode = repeatModes[repeatModeOrdinal];
                                playlistNavigationManager.SetRepeatMode(repeatMode);
                                exoPlayerNotificationManager.SetRepeatMode(repeatMode);
                                sessionResult = new bg(0);
                            }
                        }

                        else if (customCommand.b.equals("SetTrackVolume")) {
                            int track = args.getInt("TrackIndex");
                            float volume = args.getFloat("VolumeValue");
                            playlistNavigationManager.SetTrackVolume(track, volume);
                            sessionResult = new bg(0);
                        }

                        else if (customCommand.b.equals("SetTrackOnOff")) {
                            int track = args.getInt("TrackIndex");
                            boolean onOff = args.getBoolean("OnOffValue");
                            playlistNavigationManager.SetTrackOnOff(track, onOff);
                            if (track == 0 || track == 1)
                                exoPlayerNotificationManager.InvalidateByReplacingMediaItem();
                            sessionResult = new bg(0);
                        }

                        else if (customCommand.b.equals("MemorizeInitialVolumeForSleeping")) {
                            playlistNavigationManager.MemorizeAllTracksInitialVolumeForSleeping();
                            sessionResult = new bg(0);
                        }

                        else if (customCommand.b.equals("AdjustAllTracksVolumeByCoefficient")) {
                            float volumeCoefficient = args.getFloat("VolumeCoefficient");
                            playlistNavigationManager.AdjustTracksVolume(volumeCoefficient);
                            sessionResult = new bg(0);
                        }

                        else {
                            sessionResult = new bg(-6);
                        }

                        return i_2.d(sessionResult);
                    }

                })
                .b();
    }

    private void stopPlayback() {
        playlistNavigationManager.TogglePlayPauseTale();
        exoPlayerNotificationManager.Invalidate();
        mainTrack.ResetPlayTrack(mainTrack.player.getCurrentMediaItemIndex());
        additionalTrack.ResetPlayTrack(additionalTrack.player.getCurrentMediaItemIndex());
    }

    public class SessionToControllerCustomCommandSender {
        public void SendAnimateTaleTransitionCommand(String animationParams) {
            Bundle args = new Bundle();
            args.putString("AnimationParams", animationParams);
            mediaSession.a(
                    new xf("AnimateTaleTransition", args),
                    args);
        }

        public void SendPlayPauseCommand() {
            Bundle args = new Bundle();
            args.putBoolean("IsGlobalPlaying", PlaylistNavigationManager.IsGlobalPlaying);

            mediaSession.a(
                    new xf("PlayPause", args),
                    args);
        }

        public void SendSeekToCommand() {
            mediaSession.a(
                    new xf("SeekTale", new Bundle()),
                    new Bundle());
        }
    }

    public class PlaybackStateListener implements n0_2.d_2 {
        @Override
        public void onMediaItemTransition(z_2 mediaItem, int reason) {
            playlistNavigationManager.RemoveDelayedItemIfAny();
            talesMetaDataRepository.InvalidateCurrentTaleMetaData(mediaItem);
            mainTrack.UpdateCurrentTrackOnOffAndApplyIfNeeded();
            // 0 = repeat, 1 = automatic transition
            if (reason == 0 || reason == 1) {
                additionalTrack.PlayTrack(
                        mainTrack.player.getCurrentMediaItemIndex(),
                        200L);
            }
        }

        @Override
        public void onPlayWhenReadyChanged(boolean play, int reason) {
            switch (reason) {
                // end of media item
                case 5:
                    stopPlayback();
            }
        }

        @Override
        public void onPlaybackStateChanged(int playbackState) {
            // 4 = ended
            if (playbackState == 4) {
                stopPlayback();
            }
        }
    }

    public f8 GetMediaSession() {
        return mediaSession;
    }

    public void ReleaseAudioController() {
        if (mediaSession != null) {
            mediaSession.s();
            mediaSession = null;
        }

        mainTrack.ReleaseVOTrack();
        additionalTrack.ReleasePlayer();
        whiteNoise1Track.ReleasePlayer();
        whiteNoise2Track.ReleasePlayer();
    }

    public void SetPendingIntentToSession(PendingIntent pendingIntent) {
        if (pendingIntent == null)
            return;
        mediaSession.u(pendingIntent);
    }

    public void StartPlayback(int[] localizedTales, boolean[] playableTales, float[] trackVolumes, boolean[] trackOnOffs, int globalTaleIndex, boolean favouriteMode, int repeatModeOrdinal, int shuffleMode) {
        RepeatMode repeatMode = RepeatMode.values()[repeatModeOrdinal];

        playlistNavigationManager.StartPlayback(localizedTales, playableTales, trackVolumes, trackOnOffs, globalTaleIndex, repeatMode, shuffleMode);
        exoPlayerNotificationManager.PreparePlayback(favouriteMode, repeatMode);
        UnityPlayer.UnitySendMessage("PlaylistCamera", "onAudioServicePlaybackStarted", "");
    }
}
