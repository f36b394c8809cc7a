/*
 * Registers two Brigadier command trees and implements the handlers they need beyond one-line
 * calls. The /f22 tree forwards pilot subcommands to static start, stop or join methods in the
 * mission classes and turns their boolean results into 1 or 0. The /oblenix tree is gated by a
 * requires predicate to gamemasters or creative-mode players; it adds spawning, refuelling,
 * construction, self-test and raid, and repeats the wingman and two mission subcommands. The
 * private handlers read the source's level, position and rotation, create entities through
 * AircraftEntity factory methods, and report through sendSuccess or sendFailure. None of these
 * commands exist until register has been given the dispatcher.
 */
package com.oblenix.command;

import com.oblenix.Compat;
import com.oblenix.carrier.AirbaseLayout;
import com.oblenix.carrier.AirbaseSpawner;
import com.oblenix.carrier.CarrierConstruction;
import com.oblenix.carrier.CarrierLayout;
import com.oblenix.entity.AircraftEntity;
import com.oblenix.flight.AircraftMath;
import com.oblenix.interior.Interiors;
import com.oblenix.mission.BaseRaid;
import com.oblenix.mission.Campaign;
import com.oblenix.mission.Missions;
import com.oblenix.mission.NavalBattle;
import com.oblenix.mission.PilotRecords;
import com.oblenix.mission.Races;
import com.oblenix.mission.RescueFlight;
import com.oblenix.mission.SamStrike;
import com.oblenix.mission.TeamDogfight;
import com.oblenix.mission.Waves;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/** The mod's commands: pilot verbs ({@code /f22} — missions, waves, races, teams, radio) and
 *  operator controls ({@code /oblenix} — gamemasters or creative players only). */
public final class F22Commands {

    /**
     * Private constructor so the class is only a holder for static command code.
     */
    private F22Commands() {}

    /**
     * Each executes lambda returns the command's int result, and mission starters returning false
     * give 0. getPlayerOrException throws a CommandSyntaxException for a non-player source such as
     * the console, so most /f22 verbs fail before any mission code runs.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Pilot verbs.
        dispatcher.register(Commands.literal("f22")
                .then(Commands.literal("wingman").executes(F22Commands::wingman))
                // Solo missions.
                .then(Commands.literal("mission")
                        .then(Commands.literal("intercept")
                                .executes(c -> Missions.startIntercept(c.getSource().getPlayerOrException()) ? 1 : 0))
                        .then(Commands.literal("escort")
                                .executes(c -> Missions.startEscort(c.getSource().getPlayerOrException()) ? 1 : 0))
                        .then(Commands.literal("sam")
                                .executes(c -> SamStrike.start(c.getSource().getPlayerOrException()) ? 1 : 0))
                        .then(Commands.literal("naval")
                                .executes(c -> NavalBattle.start(c.getSource().getPlayerOrException()) ? 1 : 0))
                        .then(Commands.literal("carrier")
                                .executes(c -> Campaign.startCarrierStrike(c.getSource().getPlayerOrException()) ? 1 : 0)))
                .then(Commands.literal("waves")
                        .executes(c -> Waves.start(c.getSource().getPlayerOrException()) ? 1 : 0)
                        .then(Commands.literal("stop").executes(c -> {
                            // The stop branches ignore whatever the stop call does and always
                            // return 1, so stopping when nothing is running still counts as a
                            // success.
                            Waves.stop(c.getSource().getPlayerOrException(), false);
                            return 1;
                        })))
                .then(Commands.literal("race")
                        .executes(c -> Races.start(c.getSource().getPlayerOrException(), false) ? 1 : 0)
                        .then(Commands.literal("again")
                                .executes(c -> Races.start(c.getSource().getPlayerOrException(), true) ? 1 : 0))
                        .then(Commands.literal("stop").executes(c -> {
                            // As with waves, the race stop result is always 1 whether or not a
                            // race was active.
                            Races.stop(c.getSource().getPlayerOrException());
                            return 1;
                        })))
                .then(Commands.literal("rescue")
                        .executes(c -> RescueFlight.call(c.getSource().getPlayerOrException()) ? 1 : 0))
                .then(Commands.literal("campaign")
                        .executes(c -> Campaign.next(c.getSource().getPlayerOrException()) ? 1 : 0)
                        .then(Commands.literal("reset").executes(c -> {
                            // Reset also returns 1 unconditionally; the campaign's own code
                            // decides what, if anything, to clear.
                            Campaign.reset(c.getSource().getPlayerOrException());
                            return 1;
                        })))
                .then(Commands.literal("lso").executes(c -> {
                    // LSO report card.
                    ServerPlayer pilot = c.getSource().getPlayerOrException();
                    // copy() turns the logbook component into a MutableComponent before withStyle.
                    // The GOLD style is therefore applied to the copy and not to the component
                    // PilotRecords returned.
                    Compat.message(pilot, PilotRecords.lsoCard(pilot).copy().withStyle(ChatFormatting.GOLD), false);
                    return 1;
                }))
                .then(Commands.literal("teams")
                        .then(Commands.literal("join")
                                .then(Commands.literal("red").executes(c -> {
                                    // Red and blue joins differ only in the Team constant passed;
                                    // each needs a player source.
                                    TeamDogfight.join(c.getSource().getPlayerOrException(), com.oblenix.mission.TeamDogfight.Team.RED);
                                    return 1;
                                }))
                                .then(Commands.literal("blue").executes(c -> {
                                    TeamDogfight.join(c.getSource().getPlayerOrException(), com.oblenix.mission.TeamDogfight.Team.BLUE);
                                    return 1;
                                })))
                        .then(Commands.literal("leave").executes(c -> {
                            TeamDogfight.leave(c.getSource().getPlayerOrException());
                            return 1;
                        }))
                        .then(Commands.literal("start")
                                .executes(c -> TeamDogfight.start(c.getSource().getPlayerOrException(), 10) ? 1 : 0)
                                .then(Commands.argument("score", IntegerArgumentType.integer(1, 100))
                                        .executes(c -> TeamDogfight.start(c.getSource().getPlayerOrException(),
                                                IntegerArgumentType.getInteger(c, "score")) ? 1 : 0)))
                        .then(Commands.literal("stop").executes(c -> {
                            // Stop takes the server rather than a player, so unlike the other team
                            // verbs it still works from a non-player source.
                            TeamDogfight.stop(c.getSource().getServer());
                            return 1;
                        })))
                .then(Commands.literal("rank").executes(c -> {
                    // Pilot logbook summary.
                    ServerPlayer pilot = c.getSource().getPlayerOrException();
                    // Same copy-then-style pattern as the LSO card, so the returned summary itself
                    // is left unstyled.
                    Compat.message(pilot, PilotRecords.describe(pilot).copy().withStyle(ChatFormatting.GOLD), false);
                    return 1;
                }))
                .then(Commands.literal("radio")
                        .then(Commands.argument("message", StringArgumentType.greedyString())
                                .executes(F22Commands::radio)))
        );

        // Operator controls.
        dispatcher.register(Commands.literal("oblenix").requires(s -> Compat.isGamemaster(s) || (s.getEntity() instanceof Player p && p.isCreative()))
                .then(Commands.literal("carrier")
                        .then(Commands.argument("stern", BlockPosArgument.blockPos())
                                .then(Commands.literal("north").executes(context -> deployCarrier(context, Direction.NORTH)))
                                .then(Commands.literal("south").executes(context -> deployCarrier(context, Direction.SOUTH)))
                                .then(Commands.literal("east").executes(context -> deployCarrier(context, Direction.EAST)))
                                .then(Commands.literal("west").executes(context -> deployCarrier(context, Direction.WEST)))))
                .then(Commands.literal("interior").executes(F22Commands::goBelow))
                .then(Commands.literal("refuel").executes(F22Commands::refuel))
                .then(Commands.literal("tanker").executes(F22Commands::tanker))
                .then(Commands.literal("airborne")
                        .then(Commands.argument("type", StringArgumentType.word())
                                .suggests((c, b) -> net.minecraft.commands.SharedSuggestionProvider.suggest(
                                        java.util.Arrays.stream(com.oblenix.aircraft.AircraftType.values())
                                                .filter(t -> !t.isNaval()).map(t -> t.id), b))
                                .executes(F22Commands::airborne)))
                .then(Commands.literal("airbase").executes(F22Commands::airbase))
                .then(Commands.literal("selftest").executes(c ->
                        com.oblenix.command.SelfTest.run(c.getSource().getPlayerOrException())))
                .then(Commands.literal("raid").executes(c ->
                        BaseRaid.start(c.getSource().getPlayerOrException()) ? 1 : 0))
                .then(Commands.literal("wingman").executes(F22Commands::wingman))
                .then(Commands.literal("mission")
                        .then(Commands.literal("intercept")
                                .executes(c -> Missions.startIntercept(c.getSource().getPlayerOrException()) ? 1 : 0))
                        .then(Commands.literal("escort")
                                .executes(c -> Missions.startEscort(c.getSource().getPlayerOrException()) ? 1 : 0)))
        );
    }

    /** Enter the interior of the nearest aircraft within 24 blocks that has one. */
    private static int goBelow(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        // The player is needed both as the search centre and as the entity that enters the
        // interior.
        ServerPlayer player = context.getSource().getPlayerOrException();
        AircraftEntity nearest = null;
        // inflate(24.0) grows the bounding box by 24 blocks on every side, so the search area is a
        // box and not a sphere. A plane in a corner can be about 41.6 blocks away and still
        // qualify.
        for (AircraftEntity plane : player.level()
                .getEntitiesOfClass(AircraftEntity.class, player.getBoundingBox().inflate(24.0))) {
            // Aircraft without an interior are filtered out before distances are compared, so a
            // closer plane with no interior never hides a farther one that has one.
            if (Interiors.hasInterior(plane.aircraft())
                    && (nearest == null || plane.distanceTo(player) < nearest.distanceTo(player))) {
                nearest = plane;
            }
        }
        // Nothing found means no aircraft with an interior was in the box; the command fails with
        // 0 and nothing is entered.
        if (nearest == null) {
            context.getSource().sendFailure(Component.translatable("message.oblenix.interior.no_vehicle"));
            return 0;
        }
        Interiors.enter(player, nearest);
        return 1;
    }

    private static int refuel(CommandContext<CommandSourceStack> context) {
        // Unlike most handlers, refuel never asks for a player, so it also works from a command
        // block or the console at their position.
        net.minecraft.commands.CommandSourceStack source = context.getSource();
        // AABB.ofSize builds a 64-block cube centred on the source, which reaches 32 blocks in
        // each direction.
        net.minecraft.world.phys.AABB box = net.minecraft.world.phys.AABB.ofSize(source.getPosition(), 64, 64, 64);
        java.util.List<AircraftEntity> vehicles = source.getLevel()
                .getEntitiesOfClass(AircraftEntity.class, box);
        // Every aircraft in the cube is refuelled, with no check of who rides it or whether it is
        // airborne.
        vehicles.forEach(AircraftEntity::refuelFull);
        // The true flag broadcasts the message to operators. With no aircraft found it still
        // reports success, with a count of 0, and the method returns 0.
        source.sendSuccess(() -> Component.translatable("message.oblenix.refuelled", vehicles.size())
                .withStyle(ChatFormatting.AQUA), true);
        return vehicles.size();
    }

    /** Spawn an airborne tanker 60 blocks ahead of and 80 blocks above the source. */
    private static int tanker(CommandContext<CommandSourceStack> context) {
        net.minecraft.commands.CommandSourceStack source = context.getSource();
        // Rotation y is the yaw; pitch is ignored, so the tanker is placed by heading alone.
        float yaw = source.getRotation().y;
        // directionFromRotation(0, yaw) has length 1.0, so this is a 60-block scale.
        net.minecraft.world.phys.Vec3 ahead = net.minecraft.world.phys.Vec3.directionFromRotation(0, yaw)
                .scale(60.0);
        // Only the horizontal part of the offset is used, and the height is a flat +80. Example:
        // source at (0, 64, 0) with yaw 0 gives (0, 144, 60).
        net.minecraft.world.phys.Vec3 pos = source.getPosition().add(ahead.x, 80.0, ahead.z);
        AircraftEntity tanker = AircraftEntity.createAirborneTanker(source.getLevel(), pos, yaw);
        // A null tanker and a refused addFreshEntity both end in a silent 0 with no failure
        // message.
        if (tanker != null && source.getLevel().addFreshEntity(tanker)) {
            source.sendSuccess(() -> Component.translatable("message.oblenix.tanker_on_station")
                    .withStyle(ChatFormatting.AQUA), true);
            return 1;
        }
        return 0;
    }

    /** Spawn an airborne jet of a non-naval type 120 blocks above the player and mount the player in it. */
    private static int airborne(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getPlayerOrException();
        // The id comes from a single-word argument, so any typed word reaches this lookup, not
        // only suggested ones.
        String id = StringArgumentType.getString(context, "type");
        com.oblenix.aircraft.AircraftType type = java.util.Arrays.stream(com.oblenix.aircraft.AircraftType.values())
                .filter(t -> t.id.equals(id) && !t.isNaval()).findFirst().orElse(null);
        if (type == null) {
            // Unlike the other failures, this message is a literal English string and not a
            // translation key.
            context.getSource().sendFailure(Component.literal("Unknown aircraft: " + id));
            return 0;
        }
        float yaw = player.getYRot();
        // The jet spawns straight above the player at the player's own yaw, with no forward
        // offset.
        net.minecraft.world.phys.Vec3 pos = player.position().add(0, 120, 0);
        AircraftEntity jet = AircraftEntity.createAirborne(context.getSource().getLevel(), type, pos, yaw);
        if (jet != null && context.getSource().getLevel().addFreshEntity(jet)) {
            // Forced mounting happens only after the jet has been created and added; otherwise the
            // player stays where they are.
            Compat.forceRide(player, jet);
            return 1;
        }
        return 0;
    }

    /** Spawn two wingmen in formation off the airborne aircraft the player is flying. */
    private static int wingman(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getPlayerOrException();
        // Three checks, in order: the player must ride an AircraftEntity, it must be off the
        // ground, and it must not be a naval type.
        if (!(player.getVehicle() instanceof AircraftEntity lead) || lead.onGround() || lead.aircraft().isNaval()) {
            context.getSource().sendFailure(Component.translatable("message.oblenix.wingman_airborne"));
            return 0;
        }
        // Two slots give two wingmen. Slot 0 sits at local (-14, 0, -14) and slot 1 at (14, 0,
        // -20), so the pair is mirrored sideways and staggered 6 blocks apart.
        for (int slot = 0; slot < 2; slot++) {
            // localToWorld turns the offset through the lead's orientation, so the formation
            // follows the lead's attitude and not only its yaw.
            net.minecraft.world.phys.Vec3 pos = lead.position().add(AircraftMath.localToWorld(lead.flight().orientation,
                    slot == 0 ? -14.0 : 14.0, 0.0, -14.0 - slot * 6.0));
            AircraftEntity wingman = AircraftEntity.createWingman(context.getSource().getLevel(), lead.aircraft(),
                    pos, AircraftMath.yawDegrees(lead.flight().orientation), player, slot);
            // A null wingman is skipped, and the addFreshEntity result is not checked. The success
            // message and the result of 1 follow even if neither wingman appeared.
            if (wingman != null) context.getSource().getLevel().addFreshEntity(wingman);
        }
        context.getSource().sendSuccess(() -> Component.translatable("message.oblenix.wingman_joined")
                .withStyle(ChatFormatting.AQUA), false);
        return 1;
    }

    /** Start building a land airbase below the source, facing its yaw, and remember its origin. */
    private static int airbase(CommandContext<CommandSourceStack> context) {
        net.minecraft.commands.CommandSourceStack source = context.getSource();
        // fromYRot picks the horizontal direction nearest the source's yaw, so the airbase is laid
        // out along one of four axes.
        net.minecraft.core.Direction facing = net.minecraft.core.Direction.fromYRot(source.getRotation().y);
        // The origin is the block directly under the source position, which places the layout at
        // the level of the ground the source stands on.
        net.minecraft.core.BlockPos origin = net.minecraft.core.BlockPos.containing(source.getPosition()).below();
        // Only one construction may run per level at a time, and this check is shared with carrier
        // deployment.
        if (CarrierConstruction.isBuilding(source.getLevel())) {
            source.sendFailure(Component.translatable("message.oblenix.carrier_busy"));
            return 0;
        }
        // getPlayer gives null for a non-player source, so a console-started airbase has no player
        // attached. There is no obstruction check, unlike the carrier path.
        CarrierConstruction.start(source.getLevel(),
                AirbaseLayout.build(origin, facing), origin, source.getPlayer(),
                AirbaseLayout.equipment(origin, facing));
        // The origin is recorded only after construction has been queued, and only if the busy
        // check passed.
        AirbaseSpawner.remember(source.getLevel(), origin);
        source.sendSuccess(() -> Component.translatable("message.oblenix.airbase_building")
                .withStyle(ChatFormatting.AQUA), true);
        return 1;
    }

    /**
     * Broadcast a cockpit message to aircraft crews. Only players riding an aircraft within
     * 3000 blocks of the sender hear it; each receiver gets a GREEN chat line and the radio
     * static sound. Returns the number of receivers.
     */
    private static int radio(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer sender = context.getSource().getPlayerOrException();
        // Only a sender riding an aircraft may transmit; the check does not care whether it is
        // airborne.
        if (!(sender.getVehicle() instanceof AircraftEntity)) {
            context.getSource().sendFailure(Component.translatable("message.oblenix.radio_need_vehicle"));
            return 0;
        }
        String text = StringArgumentType.getString(context, "message");
        net.minecraft.network.chat.Component line = Component.translatable(
                "message.oblenix.radio_line", sender.getName(), text).withStyle(ChatFormatting.GREEN);
        // heard counts receivers and becomes the command result. The sender is riding and at
        // distance 0, so a successful transmission always gives at least 1.
        int heard = 0;
        // Only players in the sender's level are scanned, so crews in other dimensions never hear
        // the message.
        for (ServerPlayer p : context.getSource().getLevel().players()) {
            // 9E06 is 3000 squared, so the squared-distance test keeps the 3000-block radius
            // without a square root.
            if (p.getVehicle() instanceof AircraftEntity
                    && p.distanceToSqr(sender) < 9E06) {
                Compat.message(p, line, false);
                // A null player in playSound plays the sound to every nearby listener at each
                // receiver's position, so players standing near a receiver also hear the static.
                p.level().playSound(null, p.getX(), p.getY(), p.getZ(), com.oblenix.registry.ModSounds.RADIO_STATIC.get(),
                        net.minecraft.sounds.SoundSource.PLAYERS, 0.6f, 1.3f);
                heard++;
            }
        }
        return heard;
    }

    /**
     * The bow direction is fixed by which of the four literals was chosen; the stern position is
     * the layout origin.
     */
    private static int deployCarrier(CommandContext<CommandSourceStack> context, Direction bow) throws CommandSyntaxException {
        net.minecraft.commands.CommandSourceStack source = context.getSource();
        net.minecraft.server.level.ServerLevel level = source.getLevel();
        // getLoadedBlockPos throws a command error if the stern position is not loaded, which
        // stops deployment before any layout work.
        net.minecraft.core.BlockPos origin = BlockPosArgument.getLoadedBlockPos(context, "stern");
        // The busy check comes before building the placement list, so no layout work is done while
        // another construction runs.
        if (com.oblenix.carrier.CarrierConstruction.isBuilding(level)) {
            source.sendFailure(Component.translatable("message.oblenix.carrier_busy"));
            return 0;
        }
        List<CarrierLayout.Placement> placements = CarrierLayout.build(origin, bow);
        // The full placement list is checked for an obstruction first; the first blocking position
        // is reported with its coordinates and nothing is built.
        net.minecraft.core.BlockPos obstruction = CarrierLayout.findObstruction(level, placements, origin);
        if (obstruction != null) {
            source.sendFailure(Component.translatable("message.oblenix.carrier_obstructed",
                    obstruction.getX(), obstruction.getY(), obstruction.getZ()));
            return 0;
        }
        // Unlike the airbase path, construction is anchored at the computed deck centre and not at
        // the stern origin.
        com.oblenix.carrier.CarrierConstruction.start(level, placements,
                CarrierLayout.deckCenter(origin, bow), source.getPlayer(),
                CarrierLayout.equipment(origin, bow));
        source.sendSuccess(() -> Component.translatable("message.oblenix.carrier_deploying")
                .withStyle(ChatFormatting.AQUA), true);
        return 1;
    }
}
