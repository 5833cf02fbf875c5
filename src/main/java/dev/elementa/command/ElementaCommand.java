/*
 * Handles /elementa for senders holding elementa.admin, replying with messages looked up by key in
 * LangManager and filled through placeholder pairs. onCommand checks the permission, then matches
 * the first argument case-insensitively to reload, version or debug; each handler and the fallback
 * return true, so Bukkit never prints the plugin.yml usage text. Tab completion offers the same
 * names, filtered by prefix and only to permitted senders. Managers are fetched from the plugin on
 * every call, so replies use the objects created by the latest reload.
 */
package dev.elementa.command;

import dev.elementa.Elementa;
import dev.elementa.config.LangManager;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Handles all sub-commands for the {@code /elementa} command.
 *
 * <p>User-facing messages are delegated to {@link LangManager}.</p>
 */
public final class ElementaCommand implements CommandExecutor, TabCompleter {

    /**
     * Checked both for running commands and for tab completion.
     */
    private static final String PERMISSION = "elementa.admin";
    /**
     * Used only for tab completion; the switch in onCommand lists the names separately, so a new
     * sub-command must be added in both places.
     */
    private static final List<String> SUBCOMMANDS = List.of("reload", "version", "debug");

    private final Elementa plugin;

    public ElementaCommand(Elementa plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(
            @NotNull CommandSender sender,
            @NotNull Command command,
            @NotNull String label,
            @NotNull String[] args) {

        // Fetched per call rather than stored, because reload replaces the LangManager instance.
        LangManager lang = plugin.getLangManager();

        // ── Permission guard ─────────────────────────────────────────────────
        if (!sender.hasPermission(PERMISSION)) {
            sender.sendMessage(lang.getComponent("command.no-permission"));
            // Returning true marks the command as handled, so Bukkit does not append its usage
            // message.
            return true;
        }

        // A bare /elementa gets the same reply as an unrecognised sub-command.
        if (args.length == 0) {
            sender.sendMessage(lang.getComponent("command.unknown-subcommand"));
            return true;
        }

        // Lower-casing lets "RELOAD" or "Reload" match the "reload" case.
        return switch (args[0].toLowerCase()) {
            case "reload"  -> handleReload(sender);
            case "version" -> handleVersion(sender);
            case "debug"   -> handleDebug(sender);
            default        -> {
                sender.sendMessage(lang.getComponent("command.unknown-subcommand"));
                yield true;
            }
        };
    }

    // ── Sub-command handlers ─────────────────────────────────────────────────

    private boolean handleReload(CommandSender sender) {
        long elapsed = plugin.reload();
        // Looked up after the reload so the reply comes from the newly loaded language file, not
        // the one in use before.
        LangManager lang = plugin.getLangManager();

        if (elapsed >= 0L) {
            // An elapsed time of 42 turns {time} into "42" before MiniMessage parsing.
            sender.sendMessage(lang.getComponent("command.reload-success", "{time}", String.valueOf(elapsed)));
            plugin.getLogger().info("Configuration reloaded by " + sender.getName() + " in " + elapsed + "ms.");
        } else {
            // Reached when reload returned -1; details are already in the server log.
            sender.sendMessage(lang.getComponent("command.reload-failed"));
        }

        return true;
    }

    private boolean handleVersion(CommandSender sender) {
        LangManager lang = plugin.getLangManager();
        // Version comes from the plugin description.
        String version = plugin.getDescription().getVersion();
        sender.sendMessage(lang.getComponent("command.version", "{version}", version));
        return true;
    }

    private boolean handleDebug(CommandSender sender) {
        LangManager lang = plugin.getLangManager();

        // Header first, then one key/value line per setting, all through the same debug-line
        // message.
        sender.sendMessage(lang.getComponent("command.debug-header"));
        sendDebugLine(sender, lang, "Language",            plugin.getConfigManager().getLanguage());
        sendDebugLine(sender, lang, "Anti-Caps",           String.valueOf(plugin.getConfigManager().isAntiCapsEnabled()));
        sendDebugLine(sender, lang, "Anti-Spam",           String.valueOf(plugin.getConfigManager().isAntiSpamEnabled()));
        sendDebugLine(sender, lang, "Blacklist",           String.valueOf(plugin.getConfigManager().isBlacklistEnabled()));
        // Reports how many patterns the current blacklist filter holds.
        sendDebugLine(sender, lang, "Blacklist Patterns",  String.valueOf(plugin.getBlacklistFilter().getPatternCount()));
        sendDebugLine(sender, lang, "Item Share",          String.valueOf(plugin.getConfigManager().isItemShareEnabled()));
        sendDebugLine(sender, lang, "Performance Logging", String.valueOf(plugin.getConfigManager().isPerformanceLoggingEnabled()));
        // Shows the "default" group format, which falls back to the built-in template when
        // formats.yml has no such entry.
        sendDebugLine(sender, lang, "Chat Format (Default)", plugin.getFormatManager().getFormat("default"));

        return true;
    }

    private void sendDebugLine(CommandSender sender, LangManager lang, String key, String value) {
        // Fills two placeholders in one pass; key "Anti-Caps" with value "true" replaces {key} and
        // {value} respectively.
        sender.sendMessage(lang.getComponent("command.debug-line", "{key}", key, "{value}", value));
    }

    // ── Tab completion ───────────────────────────────────────────────────────

    @Override
    public @Nullable List<String> onTabComplete(
            @NotNull CommandSender sender,
            @NotNull Command command,
            @NotNull String alias,
            @NotNull String[] args) {

        // An empty list rather than null, since a null return makes Bukkit fall back to suggesting
        // player names.
        if (!sender.hasPermission(PERMISSION)) return List.of();

        // Only the first argument is completed; later positions get nothing.
        if (args.length == 1) {
            // Input "RE" becomes "re" and matches "reload"; an empty argument matches all three
            // names because every string starts with "".
            String input = args[0].toLowerCase();
            List<String> completions = new ArrayList<>();
            for (String sub : SUBCOMMANDS) {
                if (sub.startsWith(input)) {
                    completions.add(sub);
                }
            }
            return completions;
        }

        // Reached for a second or later argument.
        return List.of();
    }
}
