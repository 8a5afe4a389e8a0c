/*
 * Static entry points that drive the shared media controller. Each call first checks
 * mServiceConnected. It then either calls a controller method directly (shuffle, seek, position,
 * duration, current item) or packs its arguments into a Bundle and sends a custom command built
 * from a CustomCommandIds string. Every command method returns the connection flag, so false means
 * nothing was sent. The constructor only forwards to the connector, whose InitMediaController must
 * have finished before any call does work.
 */
package com.obritec.exoplayerplugin.MediaController;

import android.app.Activity;
import android.os.Bundle;

import androidx.media3.session.SessionCommand;

import com.obritec.exoplayerplugin.Common.CustomCommandIds;

public class ExoPlayerServiceCommander extends ExoPlayerServiceConnector
{
	public ExoPlayerServiceCommander (Activity unityActivity,
									  ExoPlayerServiceCallback serviceCallback)
	{
		super (unityActivity, serviceCallback);
	}

	// Core player commands *****************************************************

	public static boolean IsGlobalPlaying ()
	{
		return isGlobalPlaying;
	}

	/**
	 * Sends the Set_Is_Global_Playing command with an empty Bundle, both as the command's own
	 * extras and as the call arguments.
	 */
	public static boolean ExoPlayerPauseTale ()
	{
		if (mServiceConnected)
		{
			SessionCommand command = new SessionCommand (CustomCommandIds.Set_Is_Global_Playing, new Bundle ());
			Bundle params = new Bundle ();

			mediaController.sendCustomCommand (command, params);
		}
		return mServiceConnected;
	}

	public static boolean ExoPlayerNextTale ()
	{
		if (mServiceConnected)
		{
			SessionCommand command = new SessionCommand (CustomCommandIds.Next_Tale, new Bundle ());
			Bundle params = new Bundle ();

			mediaController.sendCustomCommand (command, params);
		}
		return mServiceConnected;
	}

	public static boolean ExoPlayerPreviousTale ()
	{
		if (mServiceConnected)
		{
			SessionCommand command = new SessionCommand (CustomCommandIds.Previous_Tale, new Bundle ());
			Bundle params = new Bundle ();

			mediaController.sendCustomCommand (command, params);
		}
		return mServiceConnected;
	}

	public static boolean SetShuffleMode (final int mode)
	{
		if (mServiceConnected)
		{
			// Only mode 1 enables shuffle; every other value, negatives included, disables it.
			mediaController.setShuffleModeEnabled (mode == 1);
		}
		return mServiceConnected;
	}

	public static boolean SetRepeatMode (final int repeatMode)
	{
		if (mServiceConnected)
		{
			Bundle params = new Bundle ();

			params.putInt ("RepeatModeValue", repeatMode);

			// The same Bundle is passed as the command's extras and as the arguments of the call.
			SessionCommand command = new SessionCommand (CustomCommandIds.Set_Repeat_Mode, params);

			mediaController.sendCustomCommand (command, params);
		}
		return mServiceConnected;
	}

	public static boolean SeekTale (final long newPositionMilliseconds)
	{
		if (mServiceConnected)
		{
			mediaController.seekTo (newPositionMilliseconds);
		}
		return mServiceConnected;
	}

	public static long GetCurrentTaleDuration ()
	{
		// Stays -1 when disconnected, so callers get -1 without any controller call.
		long duration = -1;
		if (mServiceConnected)
		{
			// Read once: an unknown duration, while an item loads or the tale voice is off, is
			// reported as -1, since the controller cannot update while this thread waits.
			duration = Math.max (mediaController.getDuration (), -1);
		}

		return duration;
	}

	public static long GetCurrentTalePosition ()
	{
		return mServiceConnected ? mediaController.getCurrentPosition () : 0;
	}

	public static int GetCurrentTaleGlobalIndex ()
	{
		// The current media item's field mediaId must hold a decimal integer string, since parseInt
		// throws NumberFormatException otherwise. Position falls back to 0 when disconnected, but
		// this index falls back to -1, as it does when no item is loaded.
		return mServiceConnected && mediaController.getCurrentMediaItem () != null ? Integer.parseInt (
						   mediaController.getCurrentMediaItem ().mediaId)
									 : -1;
	}

	// Tales Favourites/Sorting Mode *****************************************************

	public static boolean SetFavouriteMode (final boolean onOffValue,
											final boolean[] playableTales)
	{
		if (mServiceConnected)
		{
			Bundle params = new Bundle ();

			params.putBooleanArray ("PlayableTalesArray", playableTales);
			// Both values travel in one Bundle used for extras and arguments alike; a null
			// playableTales array is stored as a null entry.
			params.putBoolean ("OnOffValue", onOffValue);

			SessionCommand command = new SessionCommand (CustomCommandIds.Favourite_Mode, params);

			mediaController.sendCustomCommand (command, params);
		}
		return mServiceConnected;
	}

	// Tracks volume and state manipulation *****************************************************

	public static boolean SetTrackVolume (final int trackIndex, final float newVolumeValue)
	{
		if (mServiceConnected)
		{
			Bundle params = new Bundle ();
			SessionCommand command;

			params.putInt ("TrackIndex", trackIndex);
			params.putFloat ("VolumeValue", newVolumeValue);

			command = new SessionCommand (CustomCommandIds.Set_Track_Volume, params);

			mediaController.sendCustomCommand (command, params);
		}
		return mServiceConnected;
	}

	protected static boolean SetAllTracksVolume (final float newVolume1Value,
												 final float newVolume2Value,
												 final float newVolume3Value,
												 final float newVolume4Value)
	{
		// Tracks are numbered 1 to 4 here. Because && stops at the first false, only the first
		// call runs when disconnected and the result is false.
		return SetTrackVolume (1, newVolume1Value) && SetTrackVolume (2, newVolume2Value) &&
					   SetTrackVolume (3, newVolume3Value) && SetTrackVolume (4, newVolume4Value);
	}

	public static boolean SetTrackOnOff (final int trackIndex, final boolean newOnOffValue)
	{
		if (mServiceConnected)
		{
			Bundle params = new Bundle ();
			SessionCommand command;

			params.putInt ("TrackIndex", trackIndex);
			params.putBoolean ("OnOffValue", newOnOffValue);

			command = new SessionCommand (CustomCommandIds.Set_Track_On_Off, params);

			mediaController.sendCustomCommand (command, params);
		}
		return mServiceConnected;
	}
}
