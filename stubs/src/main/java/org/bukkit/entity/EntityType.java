// Stand-in for the server's API (Bukkit 1.12.2): entity types the plug-in and tests use.
package org.bukkit.entity;

public enum EntityType {
    PLAYER, ENDER_DRAGON, VILLAGER, COMPLEX_PART, WITHER, WITHER_SKULL, BOAT, MINECART, ZOMBIE, PIG
}
