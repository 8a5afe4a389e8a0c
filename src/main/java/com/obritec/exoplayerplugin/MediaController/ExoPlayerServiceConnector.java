/*
 * Binds the plugin to ExoPlayerService through a media controller and relays service events back
 * to Unity. InitMediaController builds a session token for the service and builds the controller
 * asynchronously, with a callback that answers the service's custom commands. When the future
 * completes, the task stores the controller, attaches a player listener and only then sets
 * mServiceConnected. All state is static, so every connector and commander shares one controller,
 * one callback and one set of flags. The constructor records the activity and callback and must
 * run before InitMediaController.
 */
package com.obritec.exoplayerplugin.MediaController;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.os.Bundle;

import androidx.media3.session.SessionResult;
import androidx.media3.session.SessionToken;
import androidx.media3.session.MediaController;
import androidx.media3.session.SessionCommand;
import androidx.media3.session.SessionCommands;
import androidx.media3.session.SessionError;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;
import com.obritec.exoplayerplugin.Common.CustomCommandIds;
import com.obritec.exoplayerplugin.MediaSession.ExoPlayerService;
import com.unity3d.player.UnityPlayer;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.Metadata;
import androidx.media3.common.Tracks;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.VideoSize;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.DeviceInfo;
import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.common.MediaItem;

import java.util.List;
import java.util.concurrent.ExecutionException;

import androidx.media3.common.text.CueGroup;

public class ExoPlayerServiceConnector
{
	// Members **************************************************************************************

	public static Activity unityActivity;

	/**
	 * Null until the completion task assigns it, and reset to null if setup throws; the commander
	 * only uses it once mServiceConnected is true.
	 */
	protected static MediaController mediaController;
	protected static ListenableFuture<MediaController> controllerFuture;
	/**
	 * isGlobalPlaying starts true and is overwritten by each Play_Pause command, defaulting to
	 * false if the argument is missing.
	 */
	protected static boolean mServiceConnected, isGlobalPlaying = true, activityIsPaused;
	/**
	 * Index of the last media item the listener saw, parsed from field mediaId. It starts at 0, so a
	 * first transition to item "0" does not count as a change.
	 */
	protected static int currentMediaItemIndexInActivity;
	private static ExoPlayerServiceCallback exoPlayerServiceCallback;

	// Constructor **********************************************************************************

	public ExoPlayerServiceConnector (Activity unityActivity, ExoPlayerServiceCallback exoPlayerServiceCallback)
	{
		ExoPlayerServiceConnector.unityActivity = unityActivity;
		ExoPlayerServiceConnector.exoPlayerServiceCallback = exoPlayerServiceCallback;
	}

	// Service connector ****************************************************************************

	protected static void InitMediaController ()
	{
		try
		{
			SessionToken sessionToken = new SessionToken (unityActivity, new ComponentName (unityActivity,
					ExoPlayerService.class));

			controllerFuture = new MediaController.Builder (unityActivity, sessionToken).setListener (new MediaController.Listener ()
			{
				@Override
				public void onAvailableSessionCommandsChanged (MediaController controller,
						SessionCommands availableSessionCommands)
				{
					// These controller callbacks pass their arguments straight to the matching
					// static on MediaController.Listener and add no plugin behaviour.
					MediaController.Listener.super.onAvailableSessionCommandsChanged (controller, availableSessionCommands);
				}

				@Override
				public ListenableFuture<SessionResult> onCustomCommand (MediaController controller, SessionCommand customCommand,
												Bundle args)
				{
					SessionResult result;

					// Matches the command by comparing its customAction field with three ids from
					// CustomCommandIds. The chosen SessionResult value is passed through Futures.immediateFuture to form the
					// method's result.
					if (customCommand.customAction.equals (CustomCommandIds.Play_Pause))
					{
						isGlobalPlaying = args.getBoolean ("IsGlobalPlaying");
						InvokeUnityCallback ("ObriTecCamera", "OnPlayPauseCallback",
								isGlobalPlaying ? "true" : "false");
						// Reports background playing only when playback is on and the activity is
						// paused. For example, isGlobalPlaying true with activityIsPaused false
						// reports false.
						exoPlayerServiceCallback.SetPlayingInBackgroundAppState (isGlobalPlaying && activityIsPaused);
						// success
						result = new SessionResult (SessionResult.RESULT_SUCCESS);
					}
					else if (customCommand.customAction.equals (CustomCommandIds.Seek_Tale))
					{
						InvokeUnityCallback ("ObriTecCamera", "onSeekTaleCallback", "");
						result = new SessionResult (SessionResult.RESULT_SUCCESS);
					}
					else if (customCommand.customAction.equals (CustomCommandIds.Animate_Tale_Transition))
					{
						// The AnimationParams string is forwarded to Unity unchanged; a missing
						// key yields null.
						InvokeUnityCallback ("ObriTecCamera", "onPlaySelectedTaleCallback",
								args.getString ("AnimationParams"));
						result = new SessionResult (SessionResult.RESULT_SUCCESS);
					}
					else
					{
						// command not supported
						result = new SessionResult (SessionError.ERROR_NOT_SUPPORTED);
					}

					return Futures.immediateFuture (result);
				}

				@Override
				public void onCustomLayoutChanged (MediaController controller, List layout)
				{
					MediaController.Listener.super.onCustomLayoutChanged (controller, layout);
				}

				@Override
				public void onDisconnected (MediaController controller)
				{
					MediaController.Listener.super.onDisconnected (controller);
					exoPlayerServiceCallback.LogOnServiceDisconnected ();
				}

				@Override
				public void onError (MediaController controller, SessionError sessionError)
				{
					MediaController.Listener.super.onError (controller, sessionError);
				}

				@Override
				public void onExtrasChanged (MediaController controller, Bundle extras)
				{
					MediaController.Listener.super.onExtrasChanged (controller, extras);
				}

				@Override
				public void onSessionActivityChanged (MediaController controller,
						PendingIntent sessionActivity)
				{
					MediaController.Listener.super.onSessionActivityChanged (controller, sessionActivity);
				}

				@Override
				public ListenableFuture onSetCustomLayout (MediaController controller, List layout)
				{
					return MediaController.Listener.super.onSetCustomLayout (controller, layout);
				}
			}).buildAsync ();

			// Registers a task on controllerFuture through addListener, with MoreExecutors.directExecutor() as the second argument;
			// the task stores the controller and wires the listener.
			controllerFuture.addListener (() ->
			{
				try
				{
					mediaController = controllerFuture.get ();
					// Apart from onMediaItemTransition, every override of this listener forwards
					// its arguments to a static on Player.Listener and adds nothing.
					mediaController.addListener (new Player.Listener ()
					{

						@Override
						public void onAudioAttributesChanged (AudioAttributes audioAttributes)
						{
							Player.Listener.super.onAudioAttributesChanged (audioAttributes);
						}

						public void onAudioSessionIdChanged (int audioSessionId)
						{
							Player.Listener.super.onAudioSessionIdChanged (audioSessionId);
						}

						@Override
						public void onAvailableCommandsChanged (Player.Commands availableCommands)
						{
							Player.Listener.super.onAvailableCommandsChanged (availableCommands);
						}

						@SuppressWarnings ("deprecation")
						@Override
						public void onCues (List cues)
						{
							Player.Listener.super.onCues (cues);
						}

						@Override
						public void onCues (CueGroup cueGroup)
						{
							Player.Listener.super.onCues (cueGroup);
						}

						@Override
						public void onDeviceInfoChanged (DeviceInfo deviceInfo)
						{
							Player.Listener.super.onDeviceInfoChanged (deviceInfo);
						}

						@Override
						public void onDeviceVolumeChanged (int volume, boolean muted)
						{
							Player.Listener.super.onDeviceVolumeChanged (volume, muted);
						}

						@Override
						public void onEvents (Player player, Player.Events events)
						{
							Player.Listener.super.onEvents (player, events);
						}

						@Override
						public void onIsLoadingChanged (boolean isLoading)
						{
							Player.Listener.super.onIsLoadingChanged (isLoading);
						}

						@Override
						public void onIsPlayingChanged (boolean isPlaying)
						{
							Player.Listener.super.onIsPlayingChanged (isPlaying);
						}

						@SuppressWarnings ("deprecation")
						@Override
						public void onLoadingChanged (boolean isLoading)
						{
							Player.Listener.super.onLoadingChanged (isLoading);
						}

						@Override
						public void onMaxSeekToPreviousPositionChanged (
								long maxSeekToPreviousPositionMs)
						{
							Player.Listener.super.onMaxSeekToPreviousPositionChanged (maxSeekToPreviousPositionMs);
						}

						@Override
						public void onMediaItemTransition (MediaItem mediaItem, int reason)
						{
							if (mediaItem == null)
							{
								// A null item ends handling early and leaves
								// currentMediaItemIndexInActivity unchanged.
								return;
							}

							// repeat of the same item
							if (reason == Player.MEDIA_ITEM_TRANSITION_REASON_REPEAT)
							{
								// The counter is keyed by the item's string mediaId, not by the parsed
								// index.
								exoPlayerServiceCallback.IncrementPlaybackCounter (mediaItem.mediaId);
							}

							int mediaItemIndex = Integer.parseInt (mediaItem.mediaId);

							// Example: with stored index 3, a reason-1 transition to item "4"
							// sends "4-1" to onPlaySelectedTaleCallback and counts a play for "4".
							// A reason-0 repeat of item 3 only counts the play. Any other reason
							// just updates the stored index.
							if (currentMediaItemIndexInActivity != mediaItemIndex)
							{
								// automatic transition to the next item
								if (reason == Player.MEDIA_ITEM_TRANSITION_REASON_AUTO)
								{
									InvokeUnityCallback ("ObriTecCamera",
											"onPlaySelectedTaleCallback",
											mediaItem.mediaId + "-1");
									exoPlayerServiceCallback.IncrementPlaybackCounter (mediaItem.mediaId);
								}
							}

							// Updated for every non-null item whatever the reason, so the next
							// comparison is against the item just entered.
							currentMediaItemIndexInActivity = mediaItemIndex;
						}

						@Override
						public void onMediaMetadataChanged (MediaMetadata mediaMetadata)
						{
							Player.Listener.super.onMediaMetadataChanged (mediaMetadata);
						}

						@Override
						public void onMetadata (Metadata metadata)
						{
							Player.Listener.super.onMetadata (metadata);
						}

						@Override
						public void onPlayWhenReadyChanged (boolean playWhenReady,
								int playbackState)
						{
							Player.Listener.super.onPlayWhenReadyChanged (playWhenReady, playbackState);
						}

						@Override
						public void onPlaybackParametersChanged (PlaybackParameters playbackParameters)
						{
							Player.Listener.super.onPlaybackParametersChanged (playbackParameters);
						}

						@Override
						public void onPlaybackStateChanged (int playbackState)
						{
							Player.Listener.super.onPlaybackStateChanged (playbackState);
						}

						@Override
						public void onPlaybackSuppressionReasonChanged (
								int playbackSuppressionReason)
						{
							Player.Listener.super.onPlaybackSuppressionReasonChanged (playbackSuppressionReason);
						}

						@Override
						public void onPlayerError (PlaybackException error)
						{
							Player.Listener.super.onPlayerError (error);
						}

						@Override
						public void onPlayerErrorChanged (PlaybackException error)
						{
							Player.Listener.super.onPlayerErrorChanged (error);
						}

						@SuppressWarnings ("deprecation")
						@Override
						public void onPlayerStateChanged (boolean playWhenReady, int playbackState)
						{
							Player.Listener.super.onPlayerStateChanged (playWhenReady, playbackState);
						}

						@Override
						public void onPlaylistMetadataChanged (MediaMetadata mediaMetadata)
						{
							Player.Listener.super.onPlaylistMetadataChanged (mediaMetadata);
						}

						@SuppressWarnings ("deprecation")
						@Override
						public void onPositionDiscontinuity (int reason)
						{
							Player.Listener.super.onPositionDiscontinuity (reason);
						}

						@Override
						public void onPositionDiscontinuity (Player.PositionInfo oldPosition,
								Player.PositionInfo newPosition, int reason)
						{
							Player.Listener.super.onPositionDiscontinuity (oldPosition, newPosition, reason);
						}

						@Override
						public void onRenderedFirstFrame ()
						{
							Player.Listener.super.onRenderedFirstFrame ();
						}

						@Override
						public void onRepeatModeChanged (int repeatMode)
						{
							Player.Listener.super.onRepeatModeChanged (repeatMode);
						}

						@Override
						public void onSeekBackIncrementChanged (long seekBackIncrementMs)
						{
							Player.Listener.super.onSeekBackIncrementChanged (seekBackIncrementMs);
						}

						@Override
						public void onSeekForwardIncrementChanged (long seekForwardIncrementMs)
						{
							Player.Listener.super.onSeekForwardIncrementChanged (seekForwardIncrementMs);
						}

						@Override
						public void onShuffleModeEnabledChanged (boolean shuffleModeEnabled)
						{
							Player.Listener.super.onShuffleModeEnabledChanged (shuffleModeEnabled);
						}

						@Override
						public void onSkipSilenceEnabledChanged (boolean skipSilenceEnabled)
						{
							Player.Listener.super.onSkipSilenceEnabledChanged (skipSilenceEnabled);
						}

						@Override
						public void onSurfaceSizeChanged (int width, int height)
						{
							Player.Listener.super.onSurfaceSizeChanged (width, height);
						}

						@Override
						public void onTimelineChanged (Timeline timeline, int reason)
						{
							Player.Listener.super.onTimelineChanged (timeline, reason);
						}

						@Override
						public void onTrackSelectionParametersChanged (
								TrackSelectionParameters parameters)
						{
							Player.Listener.super.onTrackSelectionParametersChanged (parameters);
						}

						@Override
						public void onTracksChanged (Tracks tracks)
						{
							Player.Listener.super.onTracksChanged (tracks);
						}

						@Override
						public void onVideoSizeChanged (VideoSize videoSize)
						{
							Player.Listener.super.onVideoSizeChanged (videoSize);
						}

						@Override
						public void onVolumeChanged (float volume)
						{
							Player.Listener.super.onVolumeChanged (volume);
						}
					});

					// Set last, so commander calls do nothing until the controller is stored and
					// its listener attached.
					mServiceConnected = true;
				}
				catch (ExecutionException | InterruptedException e)
				{
					// The outer catch never sees this failure, so it is reported here before it is
					// rethrown unchecked from inside the completion task; mServiceConnected stays false.
					exoPlayerServiceCallback.LogOnServiceConnectedError ();
					throw new RuntimeException (e);
				}
			}, MoreExecutors.directExecutor ());
		}
		catch (Exception e)
		{
			// Only failures while building the token or the controller land here; the state is
			// cleared so later commander calls return false.
			controllerFuture = null;
			mediaController = null;
			exoPlayerServiceCallback.LogOnServiceConnectedError();
			mServiceConnected = false;
		}
	}

	protected static void InvokeUnityCallback (String objectName, String callbackFunctionName,
											   String messageParameter)
	{
		// Messages sent while activityIsPaused is true are dropped, not queued, so Unity misses
		// any play-pause, seek or transition callbacks that arrive during that time.
		if (!activityIsPaused)
		{
			UnityPlayer.UnitySendMessage (objectName, callbackFunctionName, messageParameter);
		}
	}
}
