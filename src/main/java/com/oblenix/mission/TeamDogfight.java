/*
 * Keeps a two-team dogfight match in static memory. join() and leave() edit the member map;
 * start() resets the scores and opens the match; onAircraftDestroyed() scores kills between
 * opposing teams and calls stop() at the limit. sync() pushes the score to members on start, after
 * each scoring kill that doesn't end the match, and every 20 ticks through tick().
 */
package com.oblenix.mission;

import com.oblenix.Compat;
import com.oblenix.entity.AircraftEntity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;

import org.jetbrains.annotations.Nullable;

/**
 * 2-team dogfight: players join Red or Blue, shooting down an enemy aircraft scores a point
 * for the attacker's team, first team to the limit wins and the match auto-stops.
 * In-memory (resets on restart).
 */
public final class TeamDogfight {
	/**
	 * The ordinal indexes SCORE: RED is 0 and BLUE is 1.
	 */
	public enum Team {
		RED(net.minecraft.ChatFormatting.RED), BLUE(net.minecraft.ChatFormatting.BLUE);
		public final net.minecraft.ChatFormatting colour;
		Team(net.minecraft.ChatFormatting colour) { this.colour = colour; }

		public Component title() {
			// The key comes from the lower-cased constant name, as in oblenix.team.red.
			return Component.translatable("oblenix.team." + name().toLowerCase(java.util.Locale.ROOT)).withStyle(colour);
		}
	}

	/**
	 * Membership survives stop() and start(); only leave() removes a player.
	 */
	private static final Map<UUID, Team> TEAMS = new HashMap<>();
	private static final int[] SCORE = new int[2];
	private static boolean running;
	/**
	 * Score needed to win; start() sets it to at least 1.
	 */
	private static int limit = 10;

	private TeamDogfight() {}

	public static void join(ServerPlayer player, Team team) {
		// Joining again moves the player to the new team, even during a match.
		TEAMS.put(player.getUUID(), team);
		broadcast(player.level().getServer(), net.minecraft.network.chat.Component.translatable("message.oblenix.team.joined", player.getDisplayName(), team.title()), net.minecraft.ChatFormatting.WHITE);
	}

	public static int score(Team team) {
		return SCORE[team.ordinal()];
	}

	public static void leave(ServerPlayer player) {
		TEAMS.remove(player.getUUID());
	}

	@Nullable
	public static Team teamOf(@Nullable Entity entity) {
		return entity == null ? null : TEAMS.get(entity.getUUID());
	}

	public static boolean sameTeam(@Nullable Entity first, @Nullable Entity second) {
		Team a = teamOf(pilot(first)), b = teamOf(pilot(second));
		// Aircraft are resolved to their controlling passenger first; the result is false whenever
		// no match is running.
		return running && a != null && a == b;
	}

	@Nullable
	private static Entity pilot(@Nullable Entity entity) {
		return entity instanceof AircraftEntity jet ? jet.getControllingPassenger() : entity;
	}

	public static boolean start(ServerPlayer player, int scoreLimit) {
		// Needs only one member in total, not one per team.
		if (TEAMS.isEmpty()) {
			Compat.message(player, net.minecraft.network.chat.Component.translatable("message.oblenix.team.nobody").withStyle(net.minecraft.ChatFormatting.RED), false);
			return false;
		}
		running = true;
		limit = Math.max(1, scoreLimit);
		SCORE[0] = SCORE[1] = 0;
		for (ServerPlayer p : player.level().getServer().getPlayerList().getPlayers()) {
			if (TEAMS.containsKey(p.getUUID())) {
				p.connection.send(new net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket(Component.translatable("oblenix.team.fight").withStyle(net.minecraft.ChatFormatting.GOLD)));
				p.connection.send(new net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket(Component.translatable("oblenix.team.first_to", limit).withStyle(net.minecraft.ChatFormatting.YELLOW)));
			}
		}
		sync(player.level().getServer());
		return true;
	}

	public static void stop(net.minecraft.server.MinecraftServer server) {
		running = false;
		for (ServerPlayer p : server.getPlayerList().getPlayers()) {
			// Sends ArcadePacket code 6 with empty payloads to each member.
			if (TEAMS.containsKey(p.getUUID())) com.oblenix.network.ArcadePacket.send(p, 6, new int[0], new float[0]);
		}
	}

	public static void onAircraftDestroyed(AircraftEntity victim, DamageSource source) {
		// Nothing scores while stopped or off the server side.
		if (!running || !(victim.level() instanceof ServerLevel level)) return;
		Team victimTeam = null;
		// The victim's team is that of the first passenger who has one.
		for (Entity crew : victim.getPassengers()) victimTeam = victimTeam != null ? victimTeam : teamOf(crew);
		Entity attacker = pilot(source.getEntity());
		Team attackerTeam = teamOf(attacker);
		// Kills by teamless or same-team attackers, or of aircraft with no team aboard, score
		// nothing.
		if (victimTeam == null || attackerTeam == null || victimTeam == attackerTeam) return;
		SCORE[attackerTeam.ordinal()]++;
		if (attacker instanceof ServerPlayer shooter) {
			com.oblenix.mission.PilotRecords.addTeamKill(shooter);
		}
		broadcast(level.getServer(), net.minecraft.network.chat.Component.translatable("message.oblenix.team.kill",
				attacker.getDisplayName(), victim.getPassengers().isEmpty() ? net.minecraft.network.chat.Component.literal("?") : victim.getPassengers().get(0).getDisplayName(),
				SCORE[0], SCORE[1]), attackerTeam.colour);
		// Reaching the limit sends the winner title and the final score, then calls stop(); the
		// return skips sync().
		if (SCORE[attackerTeam.ordinal()] >= limit) {
			for (ServerPlayer p : level.getServer().getPlayerList().getPlayers()) {
				if (TEAMS.containsKey(p.getUUID())) {
					p.connection.send(new net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket(Component.translatable("oblenix.team.wins", attackerTeam.title())));
					p.connection.send(new net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket(net.minecraft.network.chat.Component.literal(SCORE[0] + " - " + SCORE[1])));
				}
			}
			stop(level.getServer());
			return;
		}
		sync(level.getServer());
	}

	public static void tick(ServerLevel level) {
		// Syncs once per 20 game ticks, and only on the overworld, so other dimensions don't send
		// again.
		if (running && level.getGameTime() % 20 == 0 && level == level.getServer().overworld()) {
			sync(level.getServer());
		}
	}

	private static void sync(net.minecraft.server.MinecraftServer server) {
		for (ServerPlayer p : server.getPlayerList().getPlayers()) {
			Team team = TEAMS.get(p.getUUID());
			// Code 5 with payload red score, blue score, limit and the receiver's team ordinal.
			if (team != null) com.oblenix.network.ArcadePacket.send(p, 5, new int[] { SCORE[0], SCORE[1], limit, team.ordinal() }, new float[0]);
		}
	}

	private static void broadcast(net.minecraft.server.MinecraftServer server, net.minecraft.network.chat.Component text, net.minecraft.ChatFormatting colour) {
		for (ServerPlayer p : server.getPlayerList().getPlayers()) {
			// Styles a fresh copy for each recipient.
			if (TEAMS.containsKey(p.getUUID())) Compat.message(p, text.copy().withStyle(colour), false);
		}
	}
}
