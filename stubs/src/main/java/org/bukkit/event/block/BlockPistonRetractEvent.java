// Stand-in for the server's API (Bukkit 1.12.2): a piston retracts.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Cancellable;

public class BlockPistonRetractEvent extends BlockEvent implements Cancellable {
    public BlockPistonRetractEvent(Block block) {
        super(block);
    }
}
