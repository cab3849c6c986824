// Stand-in for the server's API (Bukkit 1.12.2): the extra data of an item (none for plain items).
package org.bukkit.inventory.meta;

public class ItemMeta {
}
