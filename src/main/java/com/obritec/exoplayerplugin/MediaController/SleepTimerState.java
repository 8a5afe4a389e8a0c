/*
 * Sleep timer states whose ordinal GetSleepTimerState returns to callers.
 */
package com.obritec.exoplayerplugin.MediaController;

enum SleepTimerState {
    stsNeedToInit,
    stsNotActive,
    stsStarted,
    stsLoweringVolume,
    stsAutoStopped
}
