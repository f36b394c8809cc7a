package com.oblenix.mission;

import com.oblenix.Compat;
import com.oblenix.ObleNixMod;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.storage.LevelResource;

/**
 * Persistent pilot service records — rank progression, mission scoring
 * and personal bests — kept in a plain text file in the world's data folder.
 *
 * <p>Each rank is reached on accumulated XP and may unlock a paint scheme
 * ({@link PaintSchemes}). XP is earned from combat, trap grades and the
 * missions.
 */
public final class PilotRecords {
    /**
     * Thresholds must stay in ascending declaration order: of() walks values() and keeps the last
     * rank whose threshold is met.
     */
    public enum Rank {
        CADET(0), LIEUTENANT(150), CAPTAIN(400), MAJOR(900), COLONEL(1800), ACE(3500);

        /** XP required to hold this rank. */
        public final int xp;

        Rank(int xp) { this.xp = xp; }

        /** Localised display title, e.g. "Captain". */
        public Component title() {
            return Component.translatable("oblenix.rank." + name().toLowerCase(Locale.ROOT));
        }

        /**
         * Negative XP still yields CADET; 1000 XP yields MAJOR (900 ≤ 1000 < 1800).
         */
        public static Rank of(int xp) {
            Rank out = CADET;
            for (Rank r : values()) if (xp >= r.xp) out = r;
            return out;
        }
    }

    // Field indices into the per-pilot int array.
    public static final int XP = 0, KILLS = 1, RACE = 2, WAVE = 3, SHIPS = 4, CAMPAIGN = 5;
    /** Recovered carrier traps. */
    public static final int TRAPS = 6;
    /** Cumulative LSO grade points across all carrier traps. */
    public static final int LSO_POINTS = 7;
    /** Compact record of recent carrier trap grades. */
    public static final int LSO_HISTORY = 8;
    /** Combat kills against fellow players. */
    public static final int TEAM_KILLS = 9;
    /**
     * Row width; shorter rows in the file are padded with zeros and extra columns are ignored on
     * load.
     */
    private static final int FIELDS = 10;

    /**
     * Rows are shared across all callers; edit() hands out the live array, get() a copy.
     */
    private static final Map<UUID, int[]> DATA = new HashMap<>();
    /**
     * Path of the file DATA was loaded from; a different world path clears and reloads the cache.
     */
    private static String loadedFor = "";

    private PilotRecords() {}

    private static MinecraftServer server(ServerPlayer p) { return p.level().getServer(); }

    private static Path file(MinecraftServer server) {
        return server.getWorldPath(LevelResource.ROOT).resolve("data").resolve("oblenix_pilots.txt");
    }

    private static void ensureLoaded(MinecraftServer server) {
        Path file = file(server);
        if (loadedFor.equals(file.toString())) return;
        // Set before reading, so a failed read is not retried. An unreadable line is skipped and
        // the rows around it stay in use.
        loadedFor = file.toString();
        DATA.clear();
        if (!Files.exists(file)) return;
        try {
            for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                int eq = line.indexOf('=');
                // Skips lines without '=' or with an empty id.
                if (eq <= 0) continue;
                try {
                    String[] parts = line.substring(eq + 1).split(",");
                    int[] row = new int[FIELDS];
                    for (int i = 0; i < row.length && i < parts.length; i++) row[i] = Integer.parseInt(parts[i].trim());
                    DATA.put(UUID.fromString(line.substring(0, eq).trim()), row);
                } catch (IllegalArgumentException e) {
                    ObleNixMod.LOGGER.warn("Skipping unreadable pilot record line in {}: {}", file, e.toString());
                }
            }
        } catch (IOException e) {
            ObleNixMod.LOGGER.warn("Could not read pilot records {}: {}", file, e.toString());
        }
    }

    /**
     * Rewrites every pilot's row on each call; the data folder is created if absent.
     */
    private static void save(MinecraftServer server) {
        List<String> lines = new ArrayList<>();
        DATA.forEach((id, row) -> {
            StringBuilder sb = new StringBuilder(id.toString()).append('=');
            for (int i = 0; i < row.length; i++) sb.append(i == 0 ? "" : ",").append(row[i]);
            lines.add(sb.toString());
        });
        try {
            Files.createDirectories(file(server).getParent());
            Files.write(file(server), lines, StandardCharsets.UTF_8);
        } catch (IOException e) {
            ObleNixMod.LOGGER.warn("Could not save pilot records: {}", e.toString());
        }
    }

    // ---- access ------------------------------------------------------

    /** The pilot's record (a defensive copy). */
    public static int[] get(ServerPlayer p) {
        ensureLoaded(server(p));
        // Also creates an all-zero row for a new pilot, which is written on the next save.
        return DATA.computeIfAbsent(p.getUUID(), k -> new int[FIELDS]).clone();
    }

    public static Rank rank(ServerPlayer p) { return Rank.of(get(p)[XP]); }

    /**
     * Returns the live row; callers must save() themselves or go through addXp(), which saves.
     */
    private static int[] edit(ServerPlayer p) {
        ensureLoaded(server(p));
        return DATA.computeIfAbsent(p.getUUID(), k -> new int[FIELDS]);
    }

    /** Remembers the last reached campaign chapter. */
    public static void setCampaign(ServerPlayer p, int chapter) {
        edit(p)[CAMPAIGN] = chapter;
        save(server(p));
    }

    /** Counts a kill against a fellow player and awards XP. */
    public static void addTeamKill(ServerPlayer p) {
        edit(p)[TEAM_KILLS]++;
        addXp(p, 25);
    }

    public static void recordTrap(ServerPlayer p, LsoGrade grade) {
        int[] r = edit(p);
        r[TRAPS]++;
        r[LSO_POINTS] += grade.points;
        // Base-7 digits, one per trap; the modulo keeps only the most recent grades.
        r[LSO_HISTORY] = r[LSO_HISTORY] % 823543 * 7 + grade.ordinal() + 1;
        addXp(p, grade.xp);
        save(server(p));
    }

    public static Component lsoCard(ServerPlayer p) {
        int[] r = get(p);
        // "-" for zero traps avoids dividing by zero; 7 points over 2 traps shows "3.50".
        String gpa = r[TRAPS] == 0 ? "-" : String.format(Locale.ROOT, "%.2f",
                (double) r[LSO_POINTS] / r[TRAPS]);
        return Component.translatable("message.oblenix.lso_card",
                r[TRAPS], gpa, lsoBoard(p));
    }

    public static String lsoBoard(ServerPlayer p) {
        int[] r = get(p);
        StringBuilder out = new StringBuilder();
        int value = r[LSO_HISTORY];
        // Reads the lowest digit first, so the newest grade is listed first: 22 gives ordinal 0,
        // then ordinal 2.
        while (value > 0) {
            LsoGrade grade = LsoGrade.values()[Math.max(0, (value % 7) - 1)
                    % LsoGrade.values().length];
            out.append(out.length() == 0 ? "" : "  ").append(grade.symbol);
            value /= 7;
        }
        return out.length() == 0 ? "-" : out.toString();
    }

    /**
     * Awards XP and announces a promotion with a title, a toast sound
     * and a chat message naming any unlocked paint scheme.
     */
    public static void addXp(ServerPlayer p, int amount) {
        // Zero or negative awards are ignored entirely, with no save and no message.
        if (amount <= 0 || server(p) == null) return;
        int[] r = edit(p);
        Rank before = Rank.of(r[XP]);
        r[XP] += amount;
        Rank after = Rank.of(r[XP]);
        save(server(p));
        Compat.message(p, Component.translatable("message.oblenix.xp_gain", amount, r[XP])
                .withStyle(ChatFormatting.YELLOW), true);
        // Crossing several ranks in one award announces only the final rank.
        if (after != before) {
            p.connection.send(new ClientboundSetTitleTextPacket(
                    Component.translatable("message.oblenix.promoted").withStyle(ChatFormatting.GOLD)));
            p.connection.send(new ClientboundSetSubtitleTextPacket(
                    after.title().copy().withStyle(ChatFormatting.YELLOW)));
            p.level().playSound(null, p.getX(), p.getY(), p.getZ(),
                    SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, SoundSource.PLAYERS, 1f, 1f);
            Compat.message(p, Component.translatable("message.oblenix.promoted_chat",
                    after.title(), PaintSchemes.unlockedBy(after))
                    .withStyle(ChatFormatting.GOLD), false);
        }
    }

    // ---- recorders ---------------------------------------------------

    /** Counts a confirmed kill and awards XP. */
    public static void addKill(ServerPlayer p, boolean ship) {
        int[] r = edit(p);
        r[ship ? SHIPS : KILLS]++;
        addXp(p, ship ? 40 : 25);
    }

    /** Records a race time in game-ticks; returns {@code true} on a new best. */
    public static boolean recordRace(ServerPlayer p, int ticks) {
        int[] r = edit(p);
        // Zero marks "no time yet", so any first finish counts as a best; saves only on a new
        // best.
        boolean best = r[RACE] == 0 || ticks < r[RACE];
        if (best) { r[RACE] = ticks; save(server(p)); }
        return best;
    }

    /** Records the highest Swarm wave reached. */
    public static void recordWave(ServerPlayer p, int wave) {
        int[] r = edit(p);
        // Saves only when the wave beats the stored one.
        if (wave > r[WAVE]) { r[WAVE] = wave; save(server(p)); }
    }

    /** Chat-ready service record. */
    public static Component describe(ServerPlayer p) {
        int[] r = get(p);
        Rank rank = Rank.of(r[XP]);
        // Null at ACE, which leaves the "to next rank" part empty.
        Rank next = rank.ordinal() + 1 < Rank.values().length ? Rank.values()[rank.ordinal() + 1] : null;
        Component toNext = next == null ? Component.literal("")
                : Component.translatable("message.oblenix.rank_next", next.title(), next.xp - r[XP]);
        return Component.translatable("message.oblenix.rank_card", rank.title(), r[XP], toNext,
                r[KILLS], r[SHIPS], r[WAVE], r[RACE] > 0 ? Races.formatTicks(r[RACE]) : "-");
    }
}
