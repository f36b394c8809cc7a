/*
 * Drives a five-chapter campaign whose saved progress is entry 5 of the player's PilotRecords
 * array. next shows the chapter's title and briefing, then starts that chapter's mission from the
 * other mission classes. If the mission started, it remembers the chapter in an in-memory map
 * keyed by player UUID. onMissionSuccess advances only when the reported key matches the
 * remembered chapter's key, so successes from other missions are ignored, and onMissionFailed
 * forgets the chapter. Finishing the last chapter gives a title, a sound, XP and items.
 */
package com.oblenix.mission;

import com.oblenix.Compat;
import com.oblenix.aircraft.AircraftType;
import com.oblenix.entity.AircraftEntity;
import com.oblenix.registry.ModItems;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Prediction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

/**
 * The campaign: five chapters across the other mission modes. Progress is kept
 * in {@link PilotRecords}. A chapter only counts once its mission reports the
 * matching success key.
 *
 * <p>The final chapter is the {@linkplain #startBoss duel}: a marked Flanker
 * with a wing of two more.</p>
 */
public final class Campaign {
    /**
     * Also the stored value that means every chapter is done.
     */
    public static final int CHAPTERS = 5;

    /** The success message key each chapter waits on. */
    private static final String[] SUCCESS_KEYS = {
            "message.oblenix.mission.intercept_success",
            "message.oblenix.mission.escort_success",
            "message.oblenix.mission.sam_success",
            "message.oblenix.mission.naval_success",
            "message.oblenix.campaign.boss_success",
    };

    /** Chapter each player is currently flying. */
    private static final Map<UUID, Integer> FLYING = new HashMap<>();

    private Campaign() {}

    public static int chapter(ServerPlayer player) {
        // Entry 5 holds the index of the next chapter, which equals the number of chapters
        // completed.
        return PilotRecords.get(player)[5];
    }

    /** Take on the next chapter's flight. False when the campaign is done or nothing could be set up. */
    public static boolean next(ServerPlayer player) {
        int chapter = chapter(player);
        // At 5 or more only the done message is sent, and nothing is started.
        if (chapter >= CHAPTERS) {
            say(player, Component.translatable("message.oblenix.campaign.done"), ChatFormatting.GOLD);
            return false;
        }
        // Keys are one-based: chapter index 2 shows chapter 3 and uses the title.3 and brief.3
        // keys.
        player.connection.send(new ClientboundSetTitleTextPacket(
                Component.translatable("oblenix.campaign.chapter", chapter + 1)
                        .withStyle(ChatFormatting.GOLD)));
        player.connection.send(new ClientboundSetSubtitleTextPacket(
                Component.translatable("oblenix.campaign.title." + (chapter + 1))
                        .withStyle(ChatFormatting.YELLOW)));
        say(player, Component.translatable("oblenix.campaign.brief." + (chapter + 1)),
                ChatFormatting.AQUA);

        // Chapter is below 5 here, so the default arm is chapter index 4, the boss; BaseRaid.start
        // always returns true, so index 0 always counts as started.
        boolean started = switch (chapter) {
            case 0 -> BaseRaid.start(player);
            case 1 -> Missions.startEscort(player);
            case 2 -> SamStrike.start(player);
            case 3 -> startCarrierStrike(player);
            default -> startBoss(player);
        };
        // Only a started mission is remembered, and it replaces any chapter already in flight.
        if (started) FLYING.put(player.getUUID(), chapter);
        return started;
    }

    /** Marks a chapter as being flown without starting its mission. */
    public static void flyForTest(ServerPlayer player, int chapter) {
        // A later success with this chapter's key will then advance the record as if the mission
        // had run.
        FLYING.put(player.getUUID(), chapter);
    }

    /** Re-fly the campaign from scratch. */
    public static void reset(ServerPlayer player) {
        // Progress goes back to 0 and the pending chapter is dropped, so a success that arrives
        // afterwards is ignored.
        PilotRecords.setCampaign(player, 0);
        FLYING.remove(player.getUUID());
        say(player, Component.translatable("message.oblenix.campaign.reset"), ChatFormatting.YELLOW);
    }

    public static boolean startCarrierStrike(ServerPlayer player) {
        // A null fleet means nothing was placed, so no patrol is spawned and the chapter does not
        // start.
        Vec3 fleet = NavalBattle.startFleet(player, new AircraftType[] {
                AircraftType.NIMITZ_CARRIER, AircraftType.ARLEIGH_BURKE });
        if (fleet == null) return false;
        ServerLevel level = player.level();
        // a combat air patrol over the fleet
        for (int i = 0; i < 2; i++) {
            // Two Flankers sit 80 blocks either side of the fleet along x and 120 above it; a
            // failed creation is skipped and the chapter still counts as started.
            AircraftEntity cap = AircraftEntity.createHostile(level, AircraftType.SU27_FLANKER,
                    fleet.add(i == 0 ? -80.0 : 80.0, 120.0, 0.0), level.getRandom().nextFloat() * 360f,
                    BlockPos.containing(fleet));
            if (cap != null) level.addFreshEntity(cap);
        }
        return true;
    }

    /** One marked Flanker and a wing, closing fast and high. */
    private static boolean startBoss(ServerPlayer player) {
        ServerLevel level = player.level();
        // Zero pitch gives a horizontal unit vector along the player's facing, so the group starts
        // 900 blocks ahead.
        Vec3 dir = Vec3.directionFromRotation(0, player.getYRot());
        Vec3 start = player.position().add(dir.scale(900.0));
        // The group flies at least 90 above the player and 140 above sea level; a player at y 64
        // with sea level 63 gives max(154, 203) = 203.
        double height = Math.max(player.getY() + 90.0, level.getSeaLevel() + 140.0);
        // Turned 180 degrees, the group faces back toward the player.
        float inbound = player.getYRot() + 180f;
        AircraftEntity ace = AircraftEntity.createHostile(level, AircraftType.SU27_FLANKER,
                new Vec3(start.x, height, start.z), inbound, player.blockPosition());
        // Without the boss nothing spawns and the chapter does not start; the wing is only added
        // after it.
        if (ace == null) return false;
        ace.makeBoss(player.getUUID(), Component.translatable("oblenix.campaign.boss_name")
                .withStyle(ChatFormatting.DARK_RED));
        level.addFreshEntity(ace);
        // the wing: two more, abreast of the boss
        Vec3 side = new Vec3(-dir.z, 0.0, dir.x);
        // side is dir turned 90 degrees in the horizontal plane, so the wingmen sit 70 blocks to
        // either side, 40 farther out and 15 higher than the boss.
        for (int i = 0; i < 2; i++) {
            Vec3 at = start.add(side.scale(i == 0 ? -70.0 : 70.0)).add(dir.scale(40.0));
            AircraftEntity wing = AircraftEntity.createHostile(level, AircraftType.SU27_FLANKER,
                    new Vec3(at.x, height + 15.0, at.z), inbound, player.blockPosition());
            if (wing != null) level.addFreshEntity(wing);
        }
        return true;
    }

    /** Mission successes report here; the awaited chapter advances. */
    public static void onMissionSuccess(ServerPlayer player, String key) {
        Integer chapter = FLYING.get(player.getUUID());
        // No chapter in flight, or a key for another chapter, changes nothing and keeps the
        // pending chapter.
        if (chapter == null || !SUCCESS_KEYS[chapter].equals(key)) return;
        FLYING.remove(player.getUUID());
        int next = chapter + 1;
        // max keeps progress from going back when the stored chapter is already past next.
        PilotRecords.setCampaign(player, Math.max(next, chapter(player)));
        // Only chapter index 4 reaches this branch, and its rewards are given on every success of
        // that chapter.
        if (next >= CHAPTERS) {
            player.connection.send(new ClientboundSetTitleTextPacket(
                    Component.translatable("oblenix.campaign.victory")
                            .withStyle(ChatFormatting.GOLD)));
            player.connection.send(new ClientboundSetSubtitleTextPacket(
                    Component.translatable("oblenix.campaign.victory_sub")
                            .withStyle(ChatFormatting.YELLOW)));
            player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.UI_TOAST_CHALLENGE_COMPLETE,
                    SoundSource.PLAYERS, 1.0F, 0.8F);
            PilotRecords.addXp(player, 500);
            // the prize
            for (ItemStack prize : new ItemStack[] {
                    new ItemStack(Items.NETHERITE_INGOT, 2),
                    new ItemStack(ModItems.LASER_BOMB.get(), 4) }) {
                // Whatever does not fit in the inventory is dropped at the player.
                if (!player.getInventory().add(prize))
                    player.drop(prize, false, Prediction.SERVER_ONLY);
            }
            say(player, Component.translatable("message.oblenix.campaign.done"), ChatFormatting.GOLD);
        } else {
            // Both the next chapter's number and its title key are one-based.
            say(player, Component.translatable("message.oblenix.campaign.next", next + 1,
                    Component.translatable("oblenix.campaign.title." + (next + 1))),
                    ChatFormatting.GOLD);
        }
    }

    /** A failed mission ends the chapter being flown. */
    public static void onMissionFailed(ServerPlayer player) {
        // The message is sent only if a chapter was in flight, so failures outside the campaign
        // stay silent.
        if (FLYING.remove(player.getUUID()) != null) {
            say(player, Component.translatable("message.oblenix.campaign.failed"), ChatFormatting.RED);
        }
    }

    /** The marked Flanker went down: reward its owner if they are in this level. */
    public static void onBossDown(ServerLevel level, UUID owner) {
        // The owner is the UUID given to makeBoss; if that player is not in this level, no reward
        // is given.
        if (level.getPlayerByUUID(owner) instanceof ServerPlayer player) {
            Missions.reward(player, "message.oblenix.campaign.boss_success");
        }
    }

    private static void say(ServerPlayer player, Component text, ChatFormatting colour) {
        // The text is copied before styling so the caller's component is left unchanged.
        Compat.message(player, text.copy().withStyle(colour), false);
    }
}
