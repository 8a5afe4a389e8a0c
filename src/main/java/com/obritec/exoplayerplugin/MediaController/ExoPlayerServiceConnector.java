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

import androidx.media3.session.bg;
import androidx.media3.session.cg;
import androidx.media3.session.g0_2;
import androidx.media3.session.h0_2;
import androidx.media3.session.xf;
import androidx.media3.session.yf;
import androidx.media3.session.zf;

import com.google.common.util.concurrent.i_2;
import com.google.common.util.concurrent.o_2;
import com.google.common.util.concurrent.r_2;
import com.obritec.exoplayerplugin.Common.CustomCommandIds;
import com.obritec.exoplayerplugin.MediaSession.ExoPlayerService;
import com.unity3d.player.UnityPlayer;

import i0.d1_2;
import i0.f0_2;
import i0.h1_2;
import i0.l0_2;
import i0.l1_2;
import i0.m0_2;
import i0.m_2;
import i0.n0_2;
import i0.o0_2;
import i0.y0_2;
import i0.z_2;

import java.util.List;
import java.util.concurrent.ExecutionException;

import k0.d_2;

public class ExoPlayerServiceConnector
{
	// Members **************************************************************************************

	public static Activity unityActivity;

	/**
	 * Null until the completion task assigns it, and reset to null if setup throws; the commander
	 * only uses it once mServiceConnected is true.
	 */
	protected static g0_2 mediaController;
	protected static o_2<g0_2> controllerFuture;
	/**
	 * isGlobalPlaying starts true and is overwritten by each Play_Pause command, defaulting to
	 * false if the argument is missing.
	 */
	protected static boolean mServiceConnected, isGlobalPlaying = true, activityIsPaused;
	/**
	 * Index of the last media item the listener saw, parsed from field a. It starts at 0, so a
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
			cg sessionToken = new cg (unityActivity, new ComponentName (unityActivity,
					ExoPlayerService.class));

			controllerFuture = new g0_2.a_2 (unityActivity, sessionToken).f (new g0_2.c_2 ()
			{
				@Override
				public void onAvailableSessionCommandsChanged (g0_2 controller,
						yf availableSessionCommands)
				{
					// These controller callbacks pass their arguments straight to the matching
					// static on h0_2 and add no plugin behaviour.
					h0_2.a (this, controller, availableSessionCommands);
				}

				@Override
				public o_2<bg> onCustomCommand (g0_2 controller, xf customCommand,
												Bundle args)
				{
					bg result;

					// Matches the command by comparing its b field with three ids from
					// CustomCommandIds. The chosen bg value is passed through i_2.d to form the
					// method's result.
					if (customCommand.b.equals (CustomCommandIds.Play_Pause))
					{
						isGlobalPlaying = args.getBoolean ("IsGlobalPlaying");
						InvokeUnityCallback ("ObriTecCamera", "OnPlayPauseCallback",
								isGlobalPlaying ? "true" : "false");
						// Reports background playing only when playback is on and the activity is
						// paused. For example, isGlobalPlaying true with activityIsPaused false
						// reports false.
						exoPlayerServiceCallback.SetPlayingInBackgroundAppState (isGlobalPlaying && activityIsPaused);
						// success
						result = new bg (0);
					}
					else if (customCommand.b.equals (CustomCommandIds.Seek_Tale))
					{
						InvokeUnityCallback ("ObriTecCamera", "onSeekTaleCallback", "");
						result = new bg (0);
					}
					else if (customCommand.b.equals (CustomCommandIds.Animate_Tale_Transition))
					{
						// The AnimationParams string is forwarded to Unity unchanged; a missing
						// key yields null.
						InvokeUnityCallback ("ObriTecCamera", "onPlaySelectedTaleCallback",
								args.getString ("AnimationParams"));
						result = new bg (0);
					}
					else
					{
						// command not supported
						result = new bg (-6);
					}

					return i_2.d (result);
				}

				@Override
				public void onCustomLayoutChanged (g0_2 controller, List layout)
				{
					h0_2.c (this, controller, layout);
				}

				@Override
				public void onDisconnected (g0_2 controller)
				{
					h0_2.d (this, controller);
				}

				@Override
				public void onError (g0_2 controller, zf sessionError)
				{
					h0_2.e (this, controller, sessionError);
				}

				@Override
				public void onExtrasChanged (g0_2 controller, Bundle extras)
				{
					h0_2.f (this, controller, extras);
				}

				@Override
				public void onSessionActivityChanged (g0_2 controller,
						PendingIntent sessionActivity)
				{
					h0_2.g (this, controller, sessionActivity);
				}

				@Override
				public o_2 onSetCustomLayout (g0_2 controller, List layout)
				{
					return h0_2.h (this, controller, layout);
				}
			}).b ();

			// Registers a task on controllerFuture through a, with r_2.a() as the second argument;
			// the task stores the controller and wires the listener.
			controllerFuture.a (() ->
			{
				try
				{
					mediaController = controllerFuture.get ();
					// Apart from onMediaItemTransition, every override of this listener forwards
					// its arguments to a static on o0_2 and adds nothing.
					mediaController.addListener (new n0_2.d_2 ()
					{

						@Override
						public void onAudioAttributesChanged (i0.b_2 audioAttributes)
						{
							o0_2.a (this, audioAttributes);
						}

						public void onAudioSessionIdChanged (int audioSessionId)
						{
							o0_2.b (this, audioSessionId);
						}

						@Override
						public void onAvailableCommandsChanged (n0_2.b_2 availableCommands)
						{
							o0_2.c (this, availableCommands);
						}

						@SuppressWarnings ("deprecation")
						@Override
						public void onCues (List cues)
						{
							o0_2.d (this, cues);
						}

						@Override
						public void onCues (d_2 cueGroup)
						{
							o0_2.e (this, cueGroup);
						}

						@Override
						public void onDeviceInfoChanged (m_2 deviceInfo)
						{
							o0_2.f (this, deviceInfo);
						}

						@Override
						public void onDeviceVolumeChanged (int volume, boolean muted)
						{
							o0_2.g (this, volume, muted);
						}

						@Override
						public void onEvents (n0_2 player, n0_2.c_2 events)
						{
							o0_2.h (this, player, events);
						}

						@Override
						public void onIsLoadingChanged (boolean isLoading)
						{
							o0_2.i (this, isLoading);
						}

						@Override
						public void onIsPlayingChanged (boolean isPlaying)
						{
							o0_2.j (this, isPlaying);
						}

						@SuppressWarnings ("deprecation")
						@Override
						public void onLoadingChanged (boolean isLoading)
						{
							o0_2.k (this, isLoading);
						}

						@Override
						public void onMaxSeekToPreviousPositionChanged (
								long maxSeekToPreviousPositionMs)
						{
							o0_2.l (this, maxSeekToPreviousPositionMs);
						}

						@Override
						public void onMediaItemTransition (z_2 mediaItem, int reason)
						{
							if (mediaItem == null)
							{
								// A null item ends handling early and leaves
								// currentMediaItemIndexInActivity unchanged.
								return;
							}

							// repeat of the same item
							if (reason == 0)
							{
								// The counter is keyed by the item's string a, not by the parsed
								// index.
								exoPlayerServiceCallback.IncrementPlaybackCounter (mediaItem.a);
							}

							int mediaItemIndex = Integer.parseInt (mediaItem.a);

							// Example: with stored index 3, a reason-1 transition to item "4"
							// sends "4-1" to onPlaySelectedTaleCallback and counts a play for "4".
							// A reason-0 repeat of item 3 only counts the play. Any other reason
							// just updates the stored index.
							if (currentMediaItemIndexInActivity != mediaItemIndex)
							{
								// automatic transition to the next item
								if (reason == 1)
								{
									InvokeUnityCallback ("ObriTecCamera",
											"onPlaySelectedTaleCallback",
											mediaItem.a + "-1");
									exoPlayerServiceCallback.IncrementPlaybackCounter (mediaItem.a);
								}
							}

							// Updated for every non-null item whatever the reason, so the next
							// comparison is against the item just entered.
							currentMediaItemIndexInActivity = Integer.parseInt (mediaItem.a);
						}

						@Override
						public void onMediaMetadataChanged (f0_2 mediaMetadata)
						{
							o0_2.n (this, mediaMetadata);
						}

						@Override
						public void onMetadata (i0.g0_2 metadata)
						{
							o0_2.o (this, metadata);
						}

						@Override
						public void onPlayWhenReadyChanged (boolean playWhenReady,
								int playbackState)
						{
							o0_2.p (this, playWhenReady, playbackState);
						}

						@Override
						public void onPlaybackParametersChanged (m0_2 playbackParameters)
						{
							o0_2.q (this, playbackParameters);
						}

						@Override
						public void onPlaybackStateChanged (int playbackState)
						{
							o0_2.r (this, playbackState);
						}

						@Override
						public void onPlaybackSuppressionReasonChanged (
								int playbackSuppressionReason)
						{
							o0_2.s (this, playbackSuppressionReason);
						}

						@Override
						public void onPlayerError (l0_2 error)
						{
							o0_2.t (this, error);
						}

						@Override
						public void onPlayerErrorChanged (l0_2 error)
						{
							o0_2.u (this, error);
						}

						@SuppressWarnings ("deprecation")
						@Override
						public void onPlayerStateChanged (boolean playWhenReady, int playbackState)
						{
							o0_2.v (this, playWhenReady, playbackState);
						}

						@Override
						public void onPlaylistMetadataChanged (f0_2 mediaMetadata)
						{
							o0_2.w (this, mediaMetadata);
						}

						@SuppressWarnings ("deprecation")
						@Override
						public void onPositionDiscontinuity (int reason)
						{
							o0_2.x (this, reason);
						}

						@Override
						public void onPositionDiscontinuity (n0_2.e_2 oldPosition,
								n0_2.e_2 newPosition, int reason)
						{
							o0_2.y (this, oldPosition, newPosition, reason);
						}

						@Override
						public void onRenderedFirstFrame ()
						{
							o0_2.z (this);
						}

						@Override
						public void onRepeatModeChanged (int repeatMode)
						{
							o0_2.A (this, repeatMode);
						}

						@Override
						public void onSeekBackIncrementChanged (long seekBackIncrementMs)
						{
							o0_2.B (this, seekBackIncrementMs);
						}

						@Override
						public void onSeekForwardIncrementChanged (long seekForwardIncrementMs)
						{
							o0_2.C (this, seekForwardIncrementMs);
						}

						@Override
						public void onShuffleModeEnabledChanged (boolean shuffleModeEnabled)
						{
							o0_2.D (this, shuffleModeEnabled);
						}

						@Override
						public void onSkipSilenceEnabledChanged (boolean skipSilenceEnabled)
						{
							o0_2.E (this, skipSilenceEnabled);
						}

						@Override
						public void onSurfaceSizeChanged (int width, int height)
						{
							o0_2.F (this, width, height);
						}

						@Override
						public void onTimelineChanged (y0_2 timeline, int reason)
						{
							o0_2.G (this, timeline, reason);
						}

						@Override
						public void onTrackSelectionParametersChanged (
								d1_2 parameters)
						{
							o0_2.H (this, parameters);
						}

						@Override
						public void onTracksChanged (h1_2 tracks)
						{
							o0_2.I (this, tracks);
						}

						@Override
						public void onVideoSizeChanged (l1_2 videoSize)
						{
							o0_2.J (this, videoSize);
						}

						@Override
						public void onVolumeChanged (float volume)
						{
							o0_2.K (this, volume);
						}
					});

					// Set last, so commander calls do nothing until the controller is stored and
					// its listener attached.
					mServiceConnected = true;
				}
				catch (ExecutionException | InterruptedException e)
				{
					// Rethrows unchecked from inside the completion task, so mServiceConnected
					// stays false and the outer catch never sees this failure.
					throw new RuntimeException (e);
				}
			}, r_2.a ());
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
