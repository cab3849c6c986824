// Stand-in for the server's implementation (CraftBukkit 1.12.2): converts Bukkit items to NMS copies.
package org.bukkit.craftbukkit.v1_12_R1.inventory;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.server.v1_12_R1.NBTTagCompound;

import org.bukkit.Material;
import org.bukkit.block.ShulkerBox;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Unlike CraftBukkit, whose copy keeps the item's type, amount, damage and full meta, this stub's
 * copy carries only a tag of book pages or shulker contents, and shulker entries omit Damage.
 */
public final class CraftItemStack {
    private CraftItemStack() {
    }

    /** The copy's tag holds book pages or shulker box contents; null when there are none. */
    public static net.minecraft.server.v1_12_R1.ItemStack asNMSCopy(ItemStack item) {
        NBTTagCompound tag = tagOf(item);
        return new net.minecraft.server.v1_12_R1.ItemStack(tag == null || tag.isEmpty() ? null : tag);
    }

    private static NBTTagCompound tagOf(ItemStack item) {
        ItemMeta meta = item.getItemMeta();
        NBTTagCompound tag = new NBTTagCompound();
        if (meta instanceof BookMeta && !((BookMeta) meta).getPages().isEmpty()) {
            tag.set("pages", ((BookMeta) meta).getPages());
        } else if (meta instanceof BlockStateMeta && ((BlockStateMeta) meta).getBlockState() instanceof ShulkerBox) {
            Inventory inv = ((ShulkerBox) ((BlockStateMeta) meta).getBlockState()).getInventory();
            List<NBTTagCompound> items = new ArrayList<>();
            for (int i = 0; i < inv.getSize(); i++) {
                ItemStack stack = inv.getItem(i);
                if (stack == null || stack.getType() == Material.AIR) continue;
                NBTTagCompound entry = new NBTTagCompound();
                entry.set("Slot", i);
                entry.set("id", "minecraft:" + stack.getType().name().toLowerCase(Locale.ROOT));
                entry.set("Count", stack.getAmount());
                NBTTagCompound inner = tagOf(stack);
                if (!inner.isEmpty()) entry.set("tag", inner);
                items.add(entry);
            }
            if (!items.isEmpty()) {
                NBTTagCompound blockEntity = new NBTTagCompound();
                blockEntity.set("Items", items);
                tag.set("BlockEntityTag", blockEntity);
            }
        }
        return tag;
    }
}
