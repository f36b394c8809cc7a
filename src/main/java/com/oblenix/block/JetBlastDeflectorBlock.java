package com.oblenix.block;

import com.oblenix.entity.AircraftEntity;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A catapult jet-blast deflector. {@link #raiseBehind} raises the deflectors behind a
 * launching aircraft; each raised deflector then checks on a scheduled tick whether a
 * slow-moving aircraft is still in front of it and lowers itself once none is.
 *
 * <p>FACING is the launch direction, taken from the placer's horizontal facing.
 */
public class JetBlastDeflectorBlock extends HorizontalDirectionalBlock {

    public static final MapCodec<JetBlastDeflectorBlock> CODEC = MapCodec.unit(() -> null);
    /**
     * The block-state OPEN property doubles as the raised flag.
     */
    public static final BooleanProperty RAISED = BlockStateProperties.OPEN;

    private static final VoxelShape RAISED_SHAPE = Shapes.or(
            Shapes.block(), // the base block at deck level
            Block.box(0.0, 16.0, 6.0, 16.0, 30.0, 10.0)); // the raised panel above it

    /** The raised shape for deflectors facing east or west, with the panel across the X axis. */
    private static final VoxelShape RAISED_SHAPE_X = Shapes.or(
            Shapes.block(),
            Block.box(6.0, 16.0, 0.0, 10.0, 30.0, 16.0));

    /** Blocks along the launch line scanned behind the track, and in front of a deflector. */
    private static final int REACH = 22;

    public JetBlastDeflectorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(RAISED, false));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    public void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, RAISED);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection());
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        if (!state.getValue(RAISED)) {
            return Shapes.block();
        }
        return state.getValue(FACING).getAxis() == Direction.Axis.X ? RAISED_SHAPE_X : RAISED_SHAPE;
    }

    /** Raises every lowered deflector facing {@code launch} in the area behind {@code track}
     *  (3 to {@link #REACH} blocks back, 4 blocks to either side) and schedules its
     *  lowering check after {@link #TICK_DELAY} ticks. */
    public static void raiseBehind(ServerLevel level, BlockPos track, Direction launch) {
        Direction lateral = launch.getClockWise();
        boolean extended = false;
        // The scan covers 20 rows from 3 to 22 blocks behind the track and 9 columns across, 180
        // positions in all.
        for (int alongLine = 3; alongLine <= REACH; alongLine++) {
            for (int acrossLine = -4; acrossLine <= 4; acrossLine++) {
                BlockPos deflectorPos = track.relative(launch.getOpposite(), alongLine)
                        .relative(lateral, acrossLine);
                BlockState deflector = level.getBlockState(deflectorPos);
                // Deflectors that are already raised are skipped, so each raised one carries only
                // the tick scheduled when it went up.
                if (deflector.getBlock() instanceof JetBlastDeflectorBlock
                        && deflector.getValue(FACING) == launch
                        && !deflector.getValue(RAISED)) {
                    level.setBlock(deflectorPos,
                            deflector.setValue(RAISED, true), Block.UPDATE_ALL);
                    level.scheduleTick(deflectorPos, deflector.getBlock(), TICK_DELAY);
                    extended = true;
                }
            }
        }
        // At most one sound per call, played 8 blocks behind the track however many deflectors
        // rose.
        if (extended) {
            level.playSound(null, track.relative(launch.getOpposite(), 8),
                    SoundEvents.PISTON_EXTEND, SoundSource.BLOCKS, 2.0F, 0.5F);
        }
    }

    /** Ticks between a deflector's checks for whether it may lower again. */
    private static final int TICK_DELAY = 40;

    @Override
    public void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // A scheduled tick landing on a lowered deflector does nothing.
        if (!state.getValue(RAISED)) {
            return;
        }
        // Stay up while a slow-moving aircraft sits in the area in front of the deflector.
        Direction launch = state.getValue(FACING);
        // The area runs from 2 to 22 blocks ahead of the deflector and from 1 to 4 blocks up. It
        // is then widened 4 blocks horizontally and 1 vertically.
        BlockPos near = pos.relative(launch, 2).above();
        BlockPos far = pos.relative(launch, REACH).above(4);
        AABB area = new AABB(Vec3.atCenterOf(near), Vec3.atCenterOf(far)).inflate(4.0, 1.0, 4.0);
        // Only aircraft moving slower than 0.6 horizontally hold the deflector up.
        boolean encroached = !level.getEntitiesOfClass(AircraftEntity.class, area,
                jet -> jet.measuredVelocity().horizontalDistance() < 0.6).isEmpty();
        if (encroached) {
            // The check repeats every 40 ticks until the area is clear, and only then does the
            // deflector lower.
            level.scheduleTick(pos, this, TICK_DELAY);
        } else {
            level.setBlock(pos, state.setValue(RAISED, false), Block.UPDATE_ALL);
            level.playSound(null, pos, SoundEvents.PISTON_CONTRACT,
                    SoundSource.BLOCKS, 1.0F, 0.5F);
        }
    }

    /** Occasional cloud particles above the block while raised; nothing at rest. */
    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // There is a 1 in 8 chance of a particle on each animation tick.
        if (state.getValue(RAISED) && random.nextInt(8) == 0) {
            level.addParticle(ParticleTypes.CLOUD,
                    pos.getX() + random.nextDouble(), pos.getY() + 1.6, pos.getZ() + 0.5, 0, 0.03, 0);
        }
    }
}
