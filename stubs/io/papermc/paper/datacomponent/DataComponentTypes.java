// Stand-in for the Paper server API: the item data components the plugin reads.
package io.papermc.paper.datacomponent;

import io.papermc.paper.datacomponent.item.ItemLore;

import net.kyori.adventure.text.Component;

public final class DataComponentTypes {

    public static final DataComponentType.Valued<Component> CUSTOM_NAME = new DataComponentType.Valued<>() { };
    public static final DataComponentType.Valued<Component> ITEM_NAME = new DataComponentType.Valued<>() { };
    public static final DataComponentType.Valued<ItemLore> LORE = new DataComponentType.Valued<>() { };

    private DataComponentTypes() {
    }
}
