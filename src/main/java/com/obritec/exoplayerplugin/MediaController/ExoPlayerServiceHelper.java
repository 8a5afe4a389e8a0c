/*
 * Final class with no members, so it carries no behaviour.
 */
package com.obritec.exoplayerplugin.MediaController;

public final class ExoPlayerServiceHelper {
}
