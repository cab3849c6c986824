// Stand-in for the server's API (Bukkit 1.12.2): an entity others ride (boats, minecarts).
package org.bukkit.entity;

public interface Vehicle extends Entity {
}
