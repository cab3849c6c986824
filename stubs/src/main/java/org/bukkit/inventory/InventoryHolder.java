// Stand-in for the server's API (Bukkit 1.12.2): anything that owns an inventory.
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
