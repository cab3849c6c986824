// Stand-in for the server's API (Bukkit 1.12.2): a snapshot of a block's extra state.
package org.bukkit.block;

public class BlockState {
}
