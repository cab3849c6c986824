// Stand-in for the server's API (Bukkit 1.12.2): a shulker box's state with its 27 slots.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class ShulkerBox extends BlockState implements InventoryHolder {
    private final Inventory inventory = new Inventory(this, 27);

    @Override
    public Inventory getInventory() {
        return inventory;
    }
}
