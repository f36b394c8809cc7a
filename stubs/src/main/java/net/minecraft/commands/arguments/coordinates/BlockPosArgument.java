// Stand-in for the host's net.minecraft.commands.arguments.coordinates.BlockPosArgument, written from the mod's calls.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

/** A block position typed as three coordinates, each absolute ({@code 12}) or relative to the source ({@code ~}, {@code ~-3}). */
public final class BlockPosArgument implements ArgumentType<BlockPosArgument.Coordinates> {

    /** The parsed coordinates; a relative one is an offset from the source's position. */
    public record Coordinates(double x, double y, double z, boolean relativeX, boolean relativeY, boolean relativeZ) {
        public BlockPos resolve(Vec3 origin) {
            return BlockPos.containing(relativeX ? origin.x + x : x, relativeY ? origin.y + y : y,
                    relativeZ ? origin.z + z : z);
        }
    }

    public static BlockPosArgument blockPos() {
        return new BlockPosArgument();
    }

    /** The position, failing when it is not in a loaded part of the source's level. */
    public static BlockPos getLoadedBlockPos(CommandContext<CommandSourceStack> context, String name)
            throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        BlockPos pos = context.getArgument(name, Coordinates.class).resolve(source.getPosition());
        if (!source.getLevel().isLoaded(pos)) {
            throw new CommandSyntaxException("That position is not loaded");
        }
        return pos;
    }

    @Override
    public Coordinates parse(StringReader reader) throws CommandSyntaxException {
        double[] values = new double[3];
        boolean[] relative = new boolean[3];
        for (int i = 0; i < 3; i++) {
            if (i > 0) {
                if (!reader.canRead() || reader.peek() != ' ') {
                    throw new CommandSyntaxException("Incomplete (expected 3 coordinates)" + reader.at(reader.getCursor()));
                }
                reader.skip();
            }
            if (reader.canRead() && reader.peek() == '~') {
                relative[i] = true;
                reader.skip();
                values[i] = reader.canRead() && reader.peek() != ' ' ? reader.readDouble() : 0.0;
            } else {
                values[i] = reader.readInt();
            }
        }
        return new Coordinates(values[0], values[1], values[2], relative[0], relative[1], relative[2]);
    }
}
