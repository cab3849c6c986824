// Stand-in for the server's API (Bukkit 1.12.2): a piston extends.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Cancellable;

public class BlockPistonExtendEvent extends BlockEvent implements Cancellable {
    public BlockPistonExtendEvent(Block block) {
        super(block);
    }
}
