// Stand-in for the Paper server API: an item's lore lines.
package io.papermc.paper.datacomponent.item;

import java.util.List;

import net.kyori.adventure.text.Component;

public interface ItemLore {

    List<Component> lines();
}
