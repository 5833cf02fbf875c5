package dev.elementa.item;

import dev.elementa.Elementa;
import dev.elementa.config.ConfigManager;
import dev.elementa.config.LangManager;
import dev.elementa.formatting.MiniMessageParser;

import io.papermc.paper.datacomponent.DataComponentTypes;
import io.papermc.paper.datacomponent.item.ItemLore;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextReplacementConfig;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Handles the {@code [item]} placeholder in chat.
 *
 * <h3>Thread safety</h3>
 * <p>Item data <strong>must</strong> be captured on the main server thread because
 * the Bukkit API is not thread-safe for reading live inventory state. The caller
 * (typically {@link dev.elementa.listener.AsyncChatListener}) captures an
 * {@link ItemSnapshot} on the main thread, then passes the immutable snapshot to the
 * async rendering pipeline.
 *
 * <h3>Hover tooltip</h3>
 * <p>The hover event exposes the item's name and lore, similar to the vanilla
 * item hover behaviour. The entire item visual display is driven by the MiniMessage
 * {@code display-format} and {@code hover-header} config keys.
 */
public final class ItemShareHandler {

    private ItemShareHandler() {
        // Prevent instantiation
    }

    // ----------------------------------------------------------------
    // Snapshot
    // ----------------------------------------------------------------

    /**
     * An immutable snapshot of a player's main-hand item at the time a chat
     * message was sent. Capturing on the main thread ensures we never read
     * potentially mutating inventory state from an async thread.
     *
     * @param isEmpty     {@code true} when the player's main hand was empty or air
     * @param displayName custom name component (or vanilla name fallback)
     * @param material    the material of the item
     * @param amount      the stack size
     * @param lore        list of lore lines as Adventure components
     * @param itemStack   a <em>clone</em> of the held stack (the live stack when empty)
     */
    public record ItemSnapshot(
            boolean isEmpty,
            Component displayName,
            Material material,
            int amount,
            List<Component> lore,
            ItemStack itemStack
    ) {}

    /**
     * Captures a snapshot of the player's main-hand item.
     *
     * <p><strong>Must be called on the main server thread.</strong></p>
     *
     * @param player the player whose main hand to capture
     * @return an immutable item snapshot
     */
    public static ItemSnapshot captureMainHand(Player player) {
        // Reads the live inventory, which is why this method must run on the main thread.
        ItemStack item = player.getInventory().getItemInMainHand();

        // An empty hand gives a snapshot with amount 0 and no lore. Its stack is the live one, not
        // a clone.
        if (item.getType() == Material.AIR || item.isEmpty()) {
            return new ItemSnapshot(true, Component.empty(), Material.AIR, 0,
                    List.of(), item);
        }

        // Resolve display name (custom name or vanilla item name)
        Component name;
        // Name precedence: custom name, then the item-name data component, then the translatable
        // vanilla name for the material.
        if (item.hasData(DataComponentTypes.CUSTOM_NAME)) {
            name = item.getData(DataComponentTypes.CUSTOM_NAME);
        } else if (item.hasData(DataComponentTypes.ITEM_NAME)) {
            name = item.getData(DataComponentTypes.ITEM_NAME);
        } else {
            name = Component.translatable(item.getType().translationKey());
        }

        // Gather lore
        List<Component> lore = new ArrayList<>();
        if (item.hasData(DataComponentTypes.LORE)) {
            ItemLore itemLore = item.getData(DataComponentTypes.LORE);
            // Guards against a null value even though hasData returned true.
            if (itemLore != null) {
                lore.addAll(itemLore.lines());
            }
        }

        // Lore is copied into an unmodifiable list and the stack is cloned, so later inventory
        // changes cannot alter the snapshot.
        return new ItemSnapshot(
                false,
                name,
                item.getType(),
                item.getAmount(),
                List.copyOf(lore),
                item.clone()   // clone so the snapshot is fully detached
        );
    }

    // ----------------------------------------------------------------
    // Processing
    // ----------------------------------------------------------------

    /**
     * Replaces the {@code [item]} placeholder(s) in {@code message} with the
     * interactive item component built from {@code snapshot}.
     *
     * <p>If the message does not contain the placeholder, the original component
     * is returned unchanged. Permission is checked against {@code player}.</p>
     *
     * @param message    the fully-formatted chat component
     * @param rawMessage the player's raw input text (used for placeholder detection)
     * @param snapshot   pre-captured item snapshot (from {@link #captureMainHand})
     * @param player     the sending player — used for the permission check
     * @return updated component with item replaced, or original if no placeholder found
     */
    public static Component process(
            Component message,
            String rawMessage,
            ItemSnapshot snapshot,
            Player player
    ) {
        Elementa plugin = Elementa.getInstance();
        ConfigManager config = plugin.getConfigManager();
        LangManager lang = plugin.getLangManager();

        if (!config.isItemShareEnabled()) {
            return message;
        }

        String placeholder = config.getItemSharePlaceholder();
        String alias = config.getItemShareAlias();

        // The placeholder and its alias are both searched for in the raw text, not in the
        // formatted component.
        boolean containsPlaceholder = rawMessage.contains(placeholder)
                || rawMessage.contains(alias);

        if (!containsPlaceholder) {
            return message;
        }

        // Permission check — sender must have elementa.item.share
        if (!player.hasPermission("elementa.item.share")) {
            // Without permission the sender is told privately, and every occurrence is still
            // replaced with a gray "[?]" so the raw token never appears in chat.
            player.sendMessage(lang.getComponent("item-share.no-permission"));
            return replaceText(message, placeholder, alias, Component.text("[?]", NamedTextColor.GRAY));
        }

        Component itemDisplay;

        if (snapshot.isEmpty()) {
            String emptyFormat = config.getItemShareEmptyFormat();
            // An empty hand uses the configured empty format instead of building a tooltip.
            itemDisplay = MiniMessageParser.parse(emptyFormat);
        } else {
            itemDisplay = buildItemComponent(snapshot, config, lang);
        }

        return replaceText(message, placeholder, alias, itemDisplay);
    }

    /**
     * Builds the fully-interactive item component with:
     * <ul>
     *   <li>A MiniMessage-formatted display name (via {@code display-format})</li>
     *   <li>A hover tooltip showing name, amount, and lore</li>
     * </ul>
     */
    private static Component buildItemComponent(
            ItemSnapshot snapshot,
            ConfigManager config,
            LangManager lang
    ) {
        // --- Display name / visual ---
        // Replace {item_name} with the serialised MiniMessage representation of displayName
        String displayFormat = config.getItemShareDisplayFormat()
                .replace("{item_name}", MiniMessageParser.serialize(snapshot.displayName()));

        // The display name is re-serialised to MiniMessage and spliced into the format string
        // before the whole string is parsed, so the name's own styling survives inside the
        // configured layout.
        Component displayText = MiniMessageParser.parse(displayFormat);

        // --- Hover tooltip ---
        List<Component> tooltipLines = new ArrayList<>();

        // Header — e.g. "Diamond Sword"
        String headerFormat = config.getItemShareHoverHeader()
                .replace("{item_name}", MiniMessageParser.serialize(snapshot.displayName()));
        tooltipLines.add(MiniMessageParser.parse(headerFormat));

        // Amount
        if (snapshot.amount() > 1) {
            // The amount line appears only for stacks of two or more. A single item shows no
            // count.
            tooltipLines.add(lang.getComponent("item-share.amount",
                    "{amount}", String.valueOf(snapshot.amount())));
        }

        // Lore lines
        if (!snapshot.lore().isEmpty()) {
            // A blank line separates the header and amount from the lore block.
            tooltipLines.add(Component.empty());
            tooltipLines.add(lang.getComponent("item-share.lore-header"));
            for (Component loreLine : snapshot.lore()) {
                // Each lore line is serialised back to MiniMessage so it can be inserted into the
                // configured lore-line template.
                String lineStr = MiniMessageParser.serialize(loreLine);
                tooltipLines.add(lang.getComponent("item-share.lore-line", "{line}", lineStr));
            }
        }

        // Build multi-line tooltip component
        Component tooltip = Component.empty();
        // Lines are joined with newlines between them but not after the last one. For example,
        // three lines produce two newlines.
        for (int i = 0; i < tooltipLines.size(); i++) {
            tooltip = tooltip.append(tooltipLines.get(i));
            if (i < tooltipLines.size() - 1) {
                tooltip = tooltip.append(Component.newline());
            }
        }

        // The item hover is built but not used; the custom text tooltip is shown instead.
        HoverEvent.showItem(
                snapshot.itemStack().getType().key(),
                snapshot.amount()
        );

        // Italic is explicitly disabled so the item text does not inherit italics from the
        // surrounding component.
        return displayText
                .hoverEvent(HoverEvent.showText(tooltip))
                .decoration(TextDecoration.ITALIC, false);
    }

    // ----------------------------------------------------------------
    // Helpers
    // ----------------------------------------------------------------

    /**
     * Replaces both the primary placeholder and its short alias in a chat component
     * using Adventure's text-replacement API.
     */
    private static Component replaceText(
            Component message,
            String placeholder,
            String alias,
            Component replacement
    ) {
        // The primary placeholder is first turned into the alias, then the alias pass replaces
        // every token with the replacement component, so text inside it is never replaced again.
        TextReplacementConfig primaryConfig = TextReplacementConfig.builder()
                .matchLiteral(placeholder)
                .replacement(alias)
                .build();

        TextReplacementConfig aliasConfig = TextReplacementConfig.builder()
                .matchLiteral(alias)
                .replacement(replacement)
                .build();

        return message
                .replaceText(primaryConfig)
                .replaceText(aliasConfig);
    }
}
