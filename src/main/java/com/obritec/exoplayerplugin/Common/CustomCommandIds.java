/*
 * String identifiers for custom commands exchanged with ExoPlayerService. The commander sends the
 * track, repeat, favourite, tale-navigation and Set_Is_Global_Playing ids. The connector matches
 * incoming commands against Play_Pause, Seek_Tale and Animate_Tale_Transition.
 */
package com.obritec.exoplayerplugin.Common;

public class CustomCommandIds {
	/*
	  ...................................................
	  ...................................................
	  ...................                 ................
	  .............   Custom IDs   ......................
	  ...................                 ................
	  ...................................................
	  ...................................................
	 */
	public static final String Set_Is_Global_Playing = "SetIsGlobalPlaying";
	/**
	 * Matching uses String.equals on these exact values, so sender and receiver must both read
	 * them from this class.
	 */
	public static final String Play_Pause = "PlayPause";
	public static final String Next_Tale = "NextTale";
	public static final String Previous_Tale = "PreviousTale";
	public static final String Seek_Tale = "SeekTale";
	public static final String Animate_Tale_Transition = "AnimateTaleTransition";
	public static final String Favourite_Mode = "FavouriteMode";
	//track commands
	public static final String Set_Track_Volume = "SetTrackVolume";
	public static final String Adjust_All_Tracks_Volume_By_Coefficient = "AdjustAllTracksVolumeByCoefficient";
	public static final String Set_Track_On_Off = "SetTrackOnOff";
	public static final String Set_Repeat_Mode = "SetRepeatMode";
	public static final String Memorize_Initial_Volume_For_Sleeping =
			"MemorizeInitialVolumeForSleeping";
}
