package dev.elementa.listener;

import dev.elementa.Elementa;
import dev.elementa.config.ConfigManager;
import dev.elementa.config.LangManager;
import dev.elementa.formatting.ChatFormatter;
import dev.elementa.formatting.MiniMessageParser;
import dev.elementa.item.ItemShareHandler;
import dev.elementa.metrics.PerformanceLogger;
import dev.elementa.security.AntiCapsFilter;
import dev.elementa.security.AntiSpamFilter;
import dev.elementa.security.BlacklistFilter;

import io.papermc.paper.chat.ChatRenderer;
import io.papermc.paper.event.player.AsyncChatEvent;

import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

/**
 * Intercepts chat messages asynchronously and formats them with MiniMessage,
 * color permissions, PlaceholderAPI, item sharing, and security filters.
 *
 * <p>Pipeline: AntiSpam → Blacklist → AntiCaps → strip formatting → format
 * → item share.</p>
 *
 * <p>Item sharing requires capturing item data on the main thread (Bukkit API
 * is not thread-safe for live inventory reads). {@link ItemShareHandler#captureMainHand}
 * is therefore called via {@code runTask} (directly when the event is fired on the main
 * thread), and the renderer waits for the resulting {@link ItemShareHandler.ItemSnapshot}.</p>
 */
public final class AsyncChatListener implements Listener {

    private final Elementa plugin;

    public AsyncChatListener(Elementa plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onAsyncChat(AsyncChatEvent event) {
        // Capture start time for performance logging
        long startNano = System.nanoTime();

        Player player = event.getPlayer();
        // Filters and placeholder detection all work on the plain-text form of the message, not
        // the styled component.
        String rawMessage = MiniMessageParser.toPlainText(event.message());

        ConfigManager config = plugin.getConfigManager();
        LangManager lang = plugin.getLangManager();
        AntiSpamFilter antiSpam = plugin.getAntiSpamFilter();
        AntiCapsFilter antiCaps = plugin.getAntiCapsFilter();
        BlacklistFilter blacklist = plugin.getBlacklistFilter();
        PerformanceLogger perfLogger = plugin.getPerformanceLogger();

        // ---- 1. Anti-Spam check ----
        if (!player.hasPermission("elementa.bypass.spam")) {
            long remaining = antiSpam.check(player.getUniqueId());
            if (remaining > 0L) {
                // Each rejection cancels the event, records the timing and returns before any
                // formatting work is done.
                event.setCancelled(true);
                player.sendMessage(lang.getComponent("antispam.cooldown",
                        "{remaining}", String.valueOf(remaining)));
                perfLogger.record(startNano);
                return;
            }
        }

        // ---- 2. Blacklist check ----
        if (!player.hasPermission("elementa.bypass.blacklist")) {
            Optional<String> matched = blacklist.check(rawMessage);
            if (matched.isPresent()) {
                event.setCancelled(true);
                player.sendMessage(lang.getComponent("blacklist.blocked"));
                if (blacklist.isLogViolations()) {
                    plugin.getLogger().info("[Blacklist] Blocked message from " + player.getName()
                            + " \u2014 matched pattern: " + matched.get());
                }
                perfLogger.record(startNano);
                return;
            }
        }

        // ---- 3. Anti-Caps check ----
        String processedMessage = rawMessage;
        if (!player.hasPermission("elementa.bypass.caps")) {
            AntiCapsFilter.Result capsResult = antiCaps.process(rawMessage);
            if (capsResult.blocked()) {
                event.setCancelled(true);
                player.sendMessage(lang.getComponent("anticaps.cancelled"));
                perfLogger.record(startNano);
                return;
            }
            // A normalised message continues through the pipeline with the replacement text, and
            // the sender gets a warning.
            if (capsResult.normalized()) {
                processedMessage = capsResult.message();
                player.sendMessage(lang.getComponent("anticaps.warn"));
            }
        }

        // ---- 4. Parse colors/tags ----
        // If the player doesn't have elementa.chat.color, strip any MiniMessage tags.
        String safeMessage;
        // Without the color permission, MiniMessage tags are stripped. Legacy "&" codes are not
        // stripped by this call.
        if (player.hasPermission("elementa.chat.color")) {
            safeMessage = processedMessage;
        } else {
            safeMessage = MiniMessageParser.stripTags(processedMessage);
        }

        // ---- 5. Format the chat message (synchronously on this thread) ----
        // Permission guard: players without elementa.chat.papi cannot inject PAPI
        // placeholders via their message text.
        boolean parsePapi = player.hasPermission("elementa.chat.papi");
        Component formatted = ChatFormatter.format(player, safeMessage, parsePapi);

        // ---- 6. Item share: capture snapshot on main thread, then process in renderer ----
        boolean needsItemShare = config.isItemShareEnabled()
                && (rawMessage.contains(config.getItemSharePlaceholder())
                    || rawMessage.contains(config.getItemShareAlias()));

        if (needsItemShare) {
            // We must capture item data on the main thread; use a CompletableFuture
            // to bridge from main thread to the async renderer.
            CompletableFuture<ItemShareHandler.ItemSnapshot> snapshotFuture =
                    new CompletableFuture<>();

            // Inventory reads are handed to the main thread, or run here when the event is fired
            // on it, as a task queued there could not run before the renderer below waits on it.
            // Failures complete the future exceptionally, so the renderer never waits on a future
            // that will not complete.
            Runnable capture = () -> {
                try {
                    snapshotFuture.complete(ItemShareHandler.captureMainHand(player));
                } catch (Exception ex) {
                    snapshotFuture.completeExceptionally(ex);
                    plugin.getLogger().warning(
                            "[ItemShare] Failed to capture item for " + player.getName()
                                    + ": " + ex.getMessage());
                }
            };
            if (Bukkit.isPrimaryThread()) {
                capture.run();
            } else {
                Bukkit.getScheduler().runTask(plugin, capture);
            }

            // The renderer ignores its message and display-name arguments. It is viewer-unaware,
            // so it renders once per message and every viewer gets that one component.
            event.renderer(ChatRenderer.viewerUnaware((source, sourceDisplayName, message) -> {
                try {
                    // Blocks until the main-thread capture task has completed.
                    ItemShareHandler.ItemSnapshot snapshot = snapshotFuture.join();
                    // safeMessage is passed as the raw text, so placeholder detection here sees
                    // the message after caps normalisation and tag stripping.
                    return ItemShareHandler.process(formatted, safeMessage, snapshot, source);
                } catch (Exception ex) {
                    plugin.getLogger().warning(
                            "[ItemShare] Error rendering item: " + ex.getMessage());
                    return formatted;
                } finally {
                    perfLogger.record(startNano);
                }
            }));
        } else {
            // With no item share, the prebuilt component is rendered directly and the timing is
            // recorded immediately.
            event.renderer((source, sourceDisplayName, message, audience) -> formatted);
            perfLogger.record(startNano);
        }
    }
}
