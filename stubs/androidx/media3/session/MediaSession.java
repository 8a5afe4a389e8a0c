/*
 * Stand-in for Media3's MediaSession (no registry here serves androidx.media3). A session holds a
 * player, a callback that accepts controllers and answers their custom commands, and the
 * controllers that it has accepted; everything runs in-process on the main looper, with no IPC.
 */
package androidx.media3.session;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;

import androidx.media3.common.Player;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike Media3, the builder here ignores its context and never rejects a second session with the
 * same id. setSessionActivity only stores the intent and tells no connected controller.
 * ConnectionResult has no reject(), so a callback cannot refuse a controller as it can in Media3.
 */
public class MediaSession {
    private final Player player;
    final Callback callback;
    final List<MediaController> controllers = new ArrayList<>();
    PendingIntent sessionActivity;

    private MediaSession(Player player, Callback callback) {
        this.player = player;
        this.callback = callback;
    }

    public Player getPlayer() {
        return player;
    }

    public void setSessionActivity(PendingIntent activityPendingIntent) {
        sessionActivity = activityPendingIntent;
    }

    /** Sends the command to every connected controller's listener. */
    public void broadcastCustomCommand(SessionCommand command, Bundle args) {
        for (MediaController controller : new ArrayList<>(controllers))
            controller.listener.onCustomCommand(controller, command, args);
    }

    /** Disconnects every controller; the player stays with its owner. */
    public void release() {
        for (MediaController controller : new ArrayList<>(controllers))
            controller.release();
    }

    public static final class Builder {
        private final Player player;
        private Callback callback = new Callback() {
        };

        public Builder(Context context, Player player) {
            this.player = player;
        }

        public Builder setCallback(Callback callback) {
            this.callback = callback;
            return this;
        }

        public MediaSession build() {
            return new MediaSession(player, callback);
        }
    }

    public interface Callback {
        default ConnectionResult onConnect(MediaSession session, ControllerInfo controller) {
            return new ConnectionResult.AcceptedResultBuilder(session).build();
        }

        default ListenableFuture<SessionResult> onCustomCommand(MediaSession session, ControllerInfo controller,
                                                               SessionCommand customCommand, Bundle args) {
            return Futures.immediateFuture(new SessionResult(SessionError.ERROR_NOT_SUPPORTED));
        }
    }

    /** A bare type: the stand-in's controllers carry nothing about their app. */
    public static final class ControllerInfo {
        ControllerInfo() {
        }
    }

    public static final class ConnectionResult {
        public static final SessionCommands DEFAULT_SESSION_COMMANDS = new SessionCommands.Builder().build();

        final SessionCommands availableSessionCommands;

        private ConnectionResult(SessionCommands availableSessionCommands) {
            this.availableSessionCommands = availableSessionCommands;
        }

        public static final class AcceptedResultBuilder {
            private SessionCommands availableSessionCommands = DEFAULT_SESSION_COMMANDS;

            public AcceptedResultBuilder(MediaSession mediaSession) {
            }

            public AcceptedResultBuilder setAvailableSessionCommands(SessionCommands availableSessionCommands) {
                this.availableSessionCommands = availableSessionCommands;
                return this;
            }

            public ConnectionResult build() {
                return new ConnectionResult(availableSessionCommands);
            }
        }
    }
}
