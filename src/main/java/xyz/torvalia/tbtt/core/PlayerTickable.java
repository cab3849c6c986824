/*
 * Declares a per-player tick taking a non-null Player, plus canExecute.
 */
package xyz.torvalia.tbtt.core;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public interface PlayerTickable {
    void tick(@NotNull Player player);

    boolean canExecute();
}
