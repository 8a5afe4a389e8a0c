/*
 * Stand-in for Media3's SessionCommands (no registry here serves androidx.media3): the set of
 * custom commands that a session makes available to a controller.
 */
package androidx.media3.session;

import java.util.HashSet;
import java.util.Set;

public final class SessionCommands {
    private final Set<SessionCommand> commands;

    private SessionCommands(Set<SessionCommand> commands) {
        this.commands = commands;
    }

    public Builder buildUpon() {
        Builder builder = new Builder();
        builder.commands.addAll(commands);
        return builder;
    }

    public boolean contains(SessionCommand command) {
        return commands.contains(command);
    }

    public static final class Builder {
        private final Set<SessionCommand> commands = new HashSet<>();

        public Builder add(SessionCommand command) {
            commands.add(command);
            return this;
        }

        public SessionCommands build() {
            return new SessionCommands(new HashSet<>(commands));
        }
    }
}
