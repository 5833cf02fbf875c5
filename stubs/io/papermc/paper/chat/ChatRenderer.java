// Stand-in for the Paper server API: turns a chat message into what each viewer sees.
package io.papermc.paper.chat;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;

@FunctionalInterface
public interface ChatRenderer {

    /** Called once for each viewer of the message. */
    Component render(Player source, Component sourceDisplayName, Component message, Audience viewer);

    /** A renderer that renders once per message and hands every viewer that result. */
    static ChatRenderer viewerUnaware(ViewerUnaware renderer) {
        return new ChatRenderer() {
            private Component rendered;

            @Override
            public synchronized Component render(Player source, Component sourceDisplayName, Component message, Audience viewer) {
                if (rendered == null) rendered = renderer.render(source, sourceDisplayName, message);
                return rendered;
            }
        };
    }

    @FunctionalInterface
    interface ViewerUnaware {

        Component render(Player source, Component sourceDisplayName, Component message);
    }
}
