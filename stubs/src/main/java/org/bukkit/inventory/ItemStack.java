// Stand-in for the server's API (Bukkit 1.12.2): an item stack with its meta.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.block.ShulkerBox;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
    private final Material type;
    private final int amount;
    private final short durability;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this(type, amount, (short) 0);
    }

    public ItemStack(Material type, int amount, short durability) {
        this.type = type;
        this.amount = amount;
        this.durability = durability;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    /** The same meta object on every call, so edits to it stick. */
    public synchronized ItemMeta getItemMeta() {
        // Bukkit returns a clone here, so edits stick only after setItemMeta; this stub hands out
        // one shared object.
        if (meta == null) {
            if (type == Material.WRITTEN_BOOK || type == Material.BOOK_AND_QUILL) meta = new BookMeta();
            else if (type.name().endsWith("SHULKER_BOX")) meta = new BlockStateMeta(new ShulkerBox());
            else meta = new ItemMeta();
        }
        return meta;
    }

    public synchronized boolean setItemMeta(ItemMeta meta) {
        this.meta = meta;
        return true;
    }
}
