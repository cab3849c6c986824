/*
 * Stores one player's chat and display settings in ./plugins/2b2t/players/<uuid>.yml. The
 * constructor reads every setting, passes it back through its setter and saves. This fills missing
 * keys with defaults and clears values the player's rank no longer allows. Chat and name colours
 * require a rank or operator status. Prefix and suffix also exclude the DIAMOND rank.
 */
package xyz.torvalia.tbtt.config;

import java.io.File;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import util.base.Enums;

import xyz.torvalia.tbtt.util.Rank;
import xyz.torvalia.tbtt.util.Util;
import xyz.torvalia.tomeito_api.providers.ConfigProvider;

public class UserConfig extends ConfigProvider {
    private final UUID uuid;

    public UserConfig(@NotNull UUID uuid) {
        super(new File("./plugins/2b2t/players/" + uuid.toString() + ".yml"));
        this.uuid = uuid;
        // Each getter's result goes through its setter, so defaults are written and rank rules
        // applied before the save below.
        setShowChatMessages(isShowChatMessages());
        setShowPlayerLeftLog(isShowPlayerLeftLog());
        setShowPlayerJoinLog(isShowPlayerJoinLog());
        setShowDeathMessages(isShowDeathMessages());
        // getChatColor falls back to WHITE, so a ranked player with no chosen colour gets WHITE
        // written here, unlike the name colour below.
        setChatColor(getChatColor());
        // Only a chosen colour is kept; without one the rank's current colour applies.
        setNameColor(Enums.valueOf(ChatColor.class, getString("nameColor", "")).orElse(null));
        setPrefix(getPrefix());
        setSuffix(getSuffix());
        save();
    }

    public boolean isShowChatMessages() {
        // Chat is shown by default. The three log and message settings below default to hidden.
        return getBoolean("showChatMessages", true);
    }

    public void setShowChatMessages(boolean flag) {
        set("showChatMessages", flag);
    }

    public boolean isShowPlayerLeftLog() {
        return getBoolean("showPlayerLeft", false);
    }

    public void setShowPlayerLeftLog(boolean flag) {
        set("showPlayerLeft", flag);
    }

    public boolean isShowPlayerJoinLog() {
        return getBoolean("showPlayerJoin", false);
    }

    public void setShowPlayerJoinLog(boolean flag) {
        set("showPlayerJoin", flag);
    }

    public boolean isShowDeathMessages() {
        return getBoolean("showDeathMessages", false);
    }

    public void setShowDeathMessages(boolean flag) {
        set("showDeathMessages", flag);
    }

    @NotNull
    public ChatColor getChatColor() {
        // A missing or unrecognised colour name gives WHITE.
        return Enums.valueOf(ChatColor.class, getString("chatColor", "")).orElse(ChatColor.WHITE);
    }

    public void setChatColor(@Nullable ChatColor color) {
        // Without a rank or operator status, the colour is cleared whatever was passed.
        if (Util.getRank(uuid) == null && !Util.isOp(uuid)) color = null;
        set("chatColor", color == null ? null : color.name());
    }

    @NotNull
    public ChatColor getNameColor() {
        Rank rank = Util.getRank(uuid);
        // A stored colour wins. Otherwise the rank's colour applies, or WHITE when the player has
        // no rank.
        return Enums.valueOf(ChatColor.class, getString("nameColor", ""))
                .orElse(rank == null ? ChatColor.WHITE : rank.getColor());
    }

    public void setNameColor(@Nullable ChatColor color) {
        if (Util.getRank(uuid) == null && !Util.isOp(uuid)) color = null;
        set("nameColor", color == null ? null : color.name());
    }

    @NotNull
    public String getPrefix() {
        // An unset prefix reads as an empty string.
        return getString("prefix", "");
    }

    public void setPrefix(@Nullable String prefix) {
        Rank rank = Util.getRank(uuid);
        // Players with no rank or the DIAMOND rank keep no prefix unless they are operators, so
        // the constructor clears a prefix after such a rank change.
        if ((rank == null || rank == Rank.DIAMOND) && !Util.isOp(uuid)) prefix = null;
        set("prefix", prefix);
    }

    @NotNull
    public String getSuffix() {
        return getString("suffix", "");
    }

    public void setSuffix(@Nullable String suffix) {
        Rank rank = Util.getRank(uuid);
        // Same rule as setPrefix: a suffix survives only for operators or ranks other than
        // DIAMOND.
        if ((rank == null || rank == Rank.DIAMOND) && !Util.isOp(uuid)) suffix = null;
        set("suffix", suffix);
    }
}
