// Stand-in for the Paper server API: a player's chat message, fired off the server thread.
package io.papermc.paper.event.player;

import io.papermc.paper.chat.ChatRenderer;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;

public class AsyncChatEvent {

    private final Player player;
    /**
     * This is final with no setter here, whereas Paper lets handlers replace the message through
     * message(Component).
     */
    private final Component message;
    private ChatRenderer renderer = (source, sourceDisplayName, message, viewer) ->
            Component.text("<").append(sourceDisplayName).append(Component.text("> ")).append(message);
    private boolean cancelled;

    public AsyncChatEvent(Player player, Component message) {
        this.player = player;
        this.message = message;
    }

    public final Player getPlayer() {
        return player;
    }

    public Component message() {
        return message;
    }

    public ChatRenderer renderer() {
        return renderer;
    }

    public void renderer(ChatRenderer renderer) {
        this.renderer = renderer;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
