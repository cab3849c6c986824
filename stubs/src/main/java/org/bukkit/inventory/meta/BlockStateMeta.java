// Stand-in for the server's API (Bukkit 1.12.2): item meta carrying a block state (shulker boxes).
package org.bukkit.inventory.meta;

import org.bukkit.block.BlockState;

public class BlockStateMeta extends ItemMeta {
    private BlockState state;

    public BlockStateMeta(BlockState state) {
        this.state = state;
    }

    public BlockState getBlockState() {
        return state;
    }

    public void setBlockState(BlockState state) {
        this.state = state;
    }
}
