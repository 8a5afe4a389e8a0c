/*
 * Maps four plugin repeat states onto an ExoPlayer repeat-mode value, a boolean passed to
 * player.setPauseAtEndOfMediaItems, and a notification icon. GetPlayerRepeatMode reads a player back into one of the
 * states, and SetPlayerRepeatMode writes a state out.
 */
package com.obritec.exoplayerplugin.Common;

import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import com.obritec.exoplayerplugin.R;

public enum RepeatMode {
	// Player repeat modes: 0 = off, 1 = one, 2 = all
	RepeatListOn(Player.REPEAT_MODE_ALL, false,
			R.drawable.icon_notification_repeat_list_on),
	RepeatOneOn(Player.REPEAT_MODE_ONE, false, R.drawable.icon_notification_repeat_one_on),
	RepeatListOff(Player.REPEAT_MODE_OFF, false, R.drawable.icon_notification_repeat_list_off),
	RepeatOneOff(Player.REPEAT_MODE_ALL, true, R.drawable.icon_notification_repeat_one_off);

	private final int playerRepeatMode;
	private final boolean pauseAtEndOfMediaItems;
	private final int notificationIcon;

	RepeatMode(int playerRepeatMode, boolean pauseAtEndOfMediaItems, int notificationIcon) {
		this.playerRepeatMode = playerRepeatMode;
		this.pauseAtEndOfMediaItems = pauseAtEndOfMediaItems;
		this.notificationIcon = notificationIcon;
	}

	public static RepeatMode GetPlayerRepeatMode(ExoPlayer player) {
		RepeatMode repeatMode;

		switch (player.getRepeatMode()) {
			case Player.REPEAT_MODE_ONE:
				repeatMode = RepeatOneOn;
				break;
			case Player.REPEAT_MODE_OFF:
				repeatMode = RepeatListOff;
				break;
			case Player.REPEAT_MODE_ALL:
				// Value 2 is shared by RepeatListOn and RepeatOneOff, so the boolean from
				// player.getPauseAtEndOfMediaItems() is the only thing that tells them apart; true yields RepeatOneOff.
				repeatMode = player.getPauseAtEndOfMediaItems() ? RepeatOneOff : RepeatListOn;
				break;
			default:
				// Any value outside 0 to 2 falls back to RepeatListOn.
				repeatMode = RepeatListOn;
		}

		return repeatMode;
	}

	public int GetNotificationIcon() {
		return notificationIcon;
	}

	public void SetPlayerRepeatMode(ExoPlayer player) {
		player.setRepeatMode(this.playerRepeatMode);
		player.setPauseAtEndOfMediaItems(this.pauseAtEndOfMediaItems);
	}
}
