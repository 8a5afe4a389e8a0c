/*
 * Hooks the connector calls for play counts, background-play state and connection logging.
 */
package com.obritec.exoplayerplugin.MediaController;

public interface ExoPlayerServiceCallback
{
	public void IncrementPlaybackCounter (String taleGlobalIndex);
	public void SetPlayingInBackgroundAppState (boolean isInBackground);
	public void LogOnServiceConnectedError ();
	public void LogOnServiceDisconnected ();
}
