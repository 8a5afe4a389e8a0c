/*
 * Drives a real ExoPlayer through every RepeatMode and expects GetPlayerRepeatMode to read each
 * one back from the player's settings, with each mode carrying its own notification icon.
 */
package com.obritec.exoplayerplugin.Common;

import static org.junit.Assert.assertEquals;

import androidx.media3.exoplayer.ExoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class RepeatModeTest {
    @Test
    public void eachModeGoesToThePlayerAndReadsBackWithItsOwnIcon() {
        // The player runs on Robolectric's application context, so no device is needed.
        ExoPlayer player = new ExoPlayer.Builder(RuntimeEnvironment.getApplication()).build();
        Set<Integer> icons = new HashSet<>();

        for (RepeatMode mode : RepeatMode.values()) {
            mode.SetPlayerRepeatMode(player);
            assertEquals(mode, RepeatMode.GetPlayerRepeatMode(player));
            icons.add(mode.GetNotificationIcon());
        }
        // Four distinct entries in the set means no two modes share an icon.
        assertEquals(4, icons.size());

        // RepeatListOn and RepeatOneOff share repeat all; only pause-at-end tells them apart
        RepeatMode.RepeatOneOff.SetPlayerRepeatMode(player);
        // 2 is Media3's Player.REPEAT_MODE_ALL.
        assertEquals(2, player.getRepeatMode());
        RepeatMode.RepeatListOn.SetPlayerRepeatMode(player);
        assertEquals(false, player.getPauseAtEndOfMediaItems());
    }
}
