// Stand-in for the Paper server API: a stack of items with its data components.
package org.bukkit.inventory;

import io.papermc.paper.datacomponent.DataComponentType;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;

public class ItemStack implements Cloneable {

    private final Material type;
    private final int amount;
    private Map<DataComponentType, Object> data = new HashMap<>();

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public boolean isEmpty() {
        // Only AIR counts as empty here; Paper also counts the other air types.
        return type == Material.AIR || amount <= 0;
    }

    public int getAmount() {
        return amount;
    }

    public boolean hasData(DataComponentType type) {
        return data.containsKey(type);
    }

    @SuppressWarnings("unchecked")
    public <T> T getData(DataComponentType.Valued<T> type) {
        return (T) data.get(type);
    }

    public <T> void setData(DataComponentType.Valued<T> type, T value) {
        data.put(type, value);
    }

    @Override
    public ItemStack clone() {
        try {
            ItemStack copy = (ItemStack) super.clone();
            copy.data = new HashMap<>(data);
            return copy;
        } catch (CloneNotSupportedException ex) {
            throw new AssertionError(ex);
        }
    }
}
