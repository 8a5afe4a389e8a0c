/*
 * Stand-in for Media3's SessionCommand (no registry here serves androidx.media3): a custom
 * command, known by its action string, with extras. Two commands with the same action are equal.
 */
package androidx.media3.session;

import android.os.Bundle;

public final class SessionCommand {
    public final String customAction;
    public final Bundle customExtras;

    public SessionCommand(String customAction, Bundle customExtras) {
        this.customAction = customAction;
        this.customExtras = customExtras;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof SessionCommand && customAction.equals(((SessionCommand) other).customAction);
    }

    @Override
    public int hashCode() {
        return customAction.hashCode();
    }
}
