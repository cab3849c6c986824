// Stand-in for the server's API (Bukkit 1.12.2): the pages of a written or writable book.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BookMeta extends ItemMeta {
    private final List<String> pages = new ArrayList<>();

    public synchronized List<String> getPages() {
        return new ArrayList<>(pages);
    }

    public synchronized void addPage(String... pages) {
        this.pages.addAll(Arrays.asList(pages));
    }
}
