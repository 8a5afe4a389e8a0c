/*
 * Adds a sleep timer that counts down in 15-second ticks, four per displayed minute, using a
 * CountDownTimer. When eight ticks remain, it asks the service to memorize the current volume and
 * then scales all tracks by ticks-left/10 on each tick. At the end it pauses playback if playing,
 * restores the volume and fires a callback. All state is static, and every public method does
 * nothing unless mServiceConnected is set, returning that flag so the caller knows whether it
 * applied.
 */
package com.obritec.exoplayerplugin.MediaController;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;

import androidx.media3.session.SessionCommand;

import com.obritec.exoplayerplugin.Common.CustomCommandIds;

public class ExoPlayerServiceSleepTimerCommander extends ExoPlayerServiceCommander {
    // sleep timer
    final private static long countDownInterval = 15 * 1000;
    /**
     * True from memorizeInitialVolumeForSleeping until resetAllTracksVolume, so coefficients are
     * only sent after the initial volume has been memorized.
     */
    private static boolean volumeAdjustmentInProgress = false;
    /**
     * Eight ticks of 15 seconds is the last two minutes.
     */
    private static final int sleepTimerTimeForAdjustingVolume = 8;
    private static CountDownTimer sleepTimer;
    /**
     * Counts ticks, not seconds or minutes.
     */
    private static int sleepTimerTimeLeft;
    private static SleepTimerState sleepTimerState = SleepTimerState.stsNotActive;


    public ExoPlayerServiceSleepTimerCommander(Activity activity, ExoPlayerServiceCallback callback) {
        super(activity, callback);
    }

    public static boolean CancelSleepTimer() {
        if (mServiceConnected) {
        if (sleepTimer != null) { // при "зануплении" sleep timer
                sleepTimer.cancel();
                sleepTimer = null;
                sleepTimerTimeLeft = 0;
                resetAllTracksVolume();
                sleepTimerState = SleepTimerState.stsNotActive;
            }
        }
        return mServiceConnected;
    }

    public static int GetSleepTimerState() {
        // Returns 0 when disconnected, which is the ordinal of stsNeedToInit, so reordering the
        // enum changes what callers receive.
        return mServiceConnected ? sleepTimerState.ordinal() : 0;
    }

    public static String GetSleepTimerTimeLeft() {
        return mServiceConnected ? GetTimeLeftStr() : null;
    }

    // 4 тика по 15 сек составляют 1 минуту таймера
    private static String GetTimeLeftStr()
    {
        // For example, 5 ticks gives ceil(1.25) = 2, shown as "2", and 3 ticks gives ceil(0.75) =
        // 1, shown as "<1".
        long minutesOnSTLeft = Math.round(Math.ceil(sleepTimerTimeLeft / 4f));
        if (minutesOnSTLeft == 1)
            return "<" + String.valueOf(minutesOnSTLeft);
        else
            return String.valueOf(minutesOnSTLeft);
    }

    public static boolean ResetSleepTimerState() {
        if (mServiceConnected)
            sleepTimerState = SleepTimerState.stsNotActive;
        return mServiceConnected;
    }

    public static boolean StartSleepTimer(int ticks) {
        if (mServiceConnected) {
            if (sleepTimer != null) {
                sleepTimer.cancel();
                sleepTimer = null;
                // Restores the volume lowered by the previous run before starting a new one.
                resetAllTracksVolume();
            }
            volumeAdjustmentInProgress = false;
            // One extra because timerTick decrements before reading, so the first tick leaves
            // exactly ticks.
            sleepTimerTimeLeft = ticks + 1;
            // The total is ticks times 15000 ms in long arithmetic, so 40 ticks gives 600000 ms,
            // which is ten minutes.
            sleepTimer = new CountDownTimer(ticks * countDownInterval, countDownInterval) {
                public void onTick(long millisUntilFinished) {
                    timerTick();
                }
                public void onFinish() {
                    timerFinish();
                }
            }.start(); // отсчет таймера уже запущен
            sleepTimerState = SleepTimerState.stsStarted;
        }
        return mServiceConnected;
    }

    public static boolean UpdateSleepTimer(int ticks) {
        if (mServiceConnected) {
            sleepTimerTimeLeft = ticks;
            // Restarts from scratch through StartSleepTimer, which cancels the running timer and
            // restores the volume.
            StartSleepTimer(sleepTimerTimeLeft);
        }
        return mServiceConnected;
    }

    private static void adjustAllTracksVolumeByCoefficient(float coefficient) {
        if (volumeAdjustmentInProgress)
        {
            Bundle data = new Bundle();
            data.putFloat("VolumeCoefficient", coefficient);
            mediaController.sendCustomCommand(new SessionCommand(CustomCommandIds.Adjust_All_Tracks_Volume_By_Coefficient, data), data);
        }
    }

    private static void memorizeInitialVolumeForSleeping() {
        volumeAdjustmentInProgress = true;
        sleepTimerState = SleepTimerState.stsLoweringVolume;
        // The flag is raised before the command, so the adjustment sent on this same tick is not
        // dropped.
        mediaController.sendCustomCommand(new SessionCommand(CustomCommandIds.Memorize_Initial_Volume_For_Sleeping, new Bundle()), new Bundle());
    }

    private static void resetAllTracksVolume() {
        if (volumeAdjustmentInProgress) {
            // Sent while the flag is still true, because the adjust method checks it, and the flag
            // is cleared only afterwards.
            adjustAllTracksVolumeByCoefficient(1f);
            volumeAdjustmentInProgress = false;
        }
    }

    private static void timerFinish() {
        if (ExoPlayerServiceCommander.IsGlobalPlaying())
            ExoPlayerServiceCommander.ExoPlayerPauseTale();
        resetAllTracksVolume();
        sleepTimerState = SleepTimerState.stsAutoStopped;
        InvokeUnityCallback("ObriTecCamera", "ResetSTParamsDueToAutoStop", "");
    }

    private static void timerTick()
    {
        --sleepTimerTimeLeft;
        // на 2й минуте выключения таймера начинаем понижать звук
        if (sleepTimerTimeLeft == sleepTimerTimeForAdjustingVolume) {
            memorizeInitialVolumeForSleeping();
            InvokeUnityCallback("ObriTecCamera", "ShowSTLoweringVolumeTooltip", "");
        }
        if (sleepTimerTimeLeft <= sleepTimerTimeForAdjustingVolume && sleepTimerTimeLeft >= 0) {
            adjustAllTracksVolumeByCoefficient(sleepTimerTimeLeft / 10f);
        }
        // Every fourth tick is a whole-minute boundary, so 8 ticks left shows "2" and 4 ticks left
        // shows "<1".
        if (sleepTimerTimeLeft % 4 == 0) {
            InvokeUnityCallback("ObriTecCamera", "UpdateSTCurrentTimeLeftControls", GetTimeLeftStr());
        }
    }
}
