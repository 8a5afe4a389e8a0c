/*
 * Stand-in for Media3's MediaController (no registry here serves androidx.media3). buildAsync
 * binds to the token's service; on connection it takes the service's session for this controller
 * and asks the session callback to accept it. The controller is a Player whose calls act on the
 * session's player, and its custom commands reach the session callback when the connection made
 * them available. Everything runs in-process on the main looper, with no IPC.
 */
package androidx.media3.session;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import androidx.media3.common.ForwardingPlayer;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;

import java.util.List;
import java.util.concurrent.Future;

/**
 * Unlike Media3's MediaController, no call here checks that it runs on the application thread, and
 * only two of the listener's callbacks are ever invoked in this stub: onDisconnected from release
 * and onCustomCommand from MediaSession.broadcastCustomCommand. Media3 also calls
 * onSetCustomLayout, onCustomLayoutChanged, onAvailableSessionCommandsChanged, onExtrasChanged and
 * the others when the session changes them.
 */
public class MediaController extends ForwardingPlayer {
    private final Context context;
    private final ServiceConnection connection;
    private final MediaSession session;
    private final MediaSession.ControllerInfo controllerInfo;
    private final SessionCommands availableSessionCommands;
    final Listener listener;
    private boolean connected = true;

    private MediaController(Context context, ServiceConnection connection, MediaSession session,
                            MediaSession.ControllerInfo controllerInfo, SessionCommands availableSessionCommands,
                            Listener listener) {
        super(session.getPlayer());
        this.context = context;
        this.connection = connection;
        this.session = session;
        this.controllerInfo = controllerInfo;
        this.availableSessionCommands = availableSessionCommands;
        this.listener = listener;
    }

    /** Releases the controller once connected, or gives up the connection still pending. */
    public static void releaseFuture(Future<? extends MediaController> controllerFuture) {
        if (!controllerFuture.cancel(false)) {
            try {
                controllerFuture.get().release();
            } catch (Exception e) {
                // the connection failed: there is nothing to release
            }
        }
    }

    public ListenableFuture<SessionResult> sendCustomCommand(SessionCommand command, Bundle args) {
        if (!connected || !availableSessionCommands.contains(command)) {
            return Futures.immediateFuture(new SessionResult(SessionError.ERROR_PERMISSION_DENIED));
        }
        return session.callback.onCustomCommand(session, controllerInfo, command, args);
    }

    /** Unbinds from the service; the listener hears onDisconnected once. */
    @Override
    public void release() {
        if (connected) {
            connected = false;
            session.controllers.remove(this);
            context.unbindService(connection);
            listener.onDisconnected(this);
        }
    }

    public static final class Builder {
        private final Context context;
        private final SessionToken token;
        private Listener listener = new Listener() {
        };

        public Builder(Context context, SessionToken token) {
            this.context = context;
            this.token = token;
        }

        public Builder setListener(Listener listener) {
            this.listener = listener;
            return this;
        }

        public ListenableFuture<MediaController> buildAsync() {
            SettableFuture<MediaController> future = SettableFuture.create();
            ServiceConnection connection = new ServiceConnection() {
                private MediaController controller;

                @Override
                public void onServiceConnected(ComponentName name, IBinder binder) {
                    MediaSession.ControllerInfo controllerInfo = new MediaSession.ControllerInfo();
                    MediaSession session = binder instanceof MediaSessionService.SessionBinder
                            ? ((MediaSessionService.SessionBinder) binder).connect(controllerInfo) : null;
                    if (session == null) {
                        context.unbindService(this);
                        future.setException(new SecurityException("No session for " + name));
                        return;
                    }
                    MediaSession.ConnectionResult result = session.callback.onConnect(session, controllerInfo);
                    controller = new MediaController(context, this, session, controllerInfo,
                            result.availableSessionCommands, listener);
                    session.controllers.add(controller);
                    if (!future.set(controller))
                        controller.release();
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    if (controller != null)
                        controller.release();
                }
            };
            Intent intent = new Intent(MediaSessionService.SERVICE_INTERFACE).setComponent(token.componentName);
            context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            return future;
        }
    }

    public interface Listener {
        default void onDisconnected(MediaController controller) {}

        default ListenableFuture<SessionResult> onSetCustomLayout(MediaController controller, List<?> layout) {
            return Futures.immediateFuture(new SessionResult(SessionError.ERROR_NOT_SUPPORTED));
        }

        default void onCustomLayoutChanged(MediaController controller, List<?> layout) {}

        default void onAvailableSessionCommandsChanged(MediaController controller, SessionCommands commands) {}

        default ListenableFuture<SessionResult> onCustomCommand(MediaController controller, SessionCommand command,
                                                               Bundle args) {
            return Futures.immediateFuture(new SessionResult(SessionError.ERROR_NOT_SUPPORTED));
        }

        default void onExtrasChanged(MediaController controller, Bundle extras) {}

        default void onSessionActivityChanged(MediaController controller, PendingIntent sessionActivity) {}

        default void onError(MediaController controller, SessionError sessionError) {}
    }
}
