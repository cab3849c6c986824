// Stand-in for the server's internals (NMS v1_12_R1): an item stack copy holding its NBT tag.
package net.minecraft.server.v1_12_R1;

public class ItemStack {
    private final NBTTagCompound tag;

    public ItemStack(NBTTagCompound tag) {
        this.tag = tag;
    }

    /** Null when the item carries no data. */
    public NBTTagCompound getTag() {
        return tag;
    }
}
