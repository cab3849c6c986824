// Stand-in for the server's API (Bukkit 1.12.2): a fixed number of item slots.
package org.bukkit.inventory;

import org.bukkit.Location;
import org.bukkit.entity.Entity;

public class Inventory {
    private final InventoryHolder holder;
    private final ItemStack[] items;
    private final Location location;

    public Inventory(InventoryHolder holder, int size) {
        this(holder, size, null);
    }

    /** For a block's inventory: location is the block's. */
    public Inventory(InventoryHolder holder, int size, Location location) {
        this.holder = holder;
        this.items = new ItemStack[size];
        this.location = location;
    }

    public int getSize() {
        return items.length;
    }

    public synchronized ItemStack getItem(int slot) {
        return items[slot];
    }

    public synchronized void setItem(int slot, ItemStack item) {
        items[slot] = item;
    }

    public InventoryHolder getHolder() {
        return holder;
    }

    /** The holding entity's location, else the location given at creation (null for none). */
    public Location getLocation() {
        return holder instanceof Entity ? ((Entity) holder).getLocation() : location;
    }
}
