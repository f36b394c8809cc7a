package com.oblenix.item;

import com.oblenix.mission.RescueFlight;
import com.oblenix.registry.ModSounds;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

/**
 * The survival kit's signal flare, handed to a pilot whose ejection seat lands. Firing it
 * calls a rescue helicopter ({@link RescueFlight#call}); a refused call keeps the flare.
 */
public class SignalFlareItem extends Item {
    public SignalFlareItem(Properties properties) { super(properties); }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // The client only reports success; the call is made on the server.
        if (!(player instanceof ServerPlayer sp) || !(level instanceof ServerLevel server)) {
            return InteractionResult.SUCCESS;
        }
        // RescueFlight.call tells the player why a call is refused.
        if (!RescueFlight.call(sp)) return InteractionResult.FAIL;
        server.playSound(null, player.getX(), player.getY(), player.getZ(),
                ModSounds.FLARE_DISPENSE.get(), SoundSource.PLAYERS, 1.5F, 0.8F);
        // A column of sparks above the player marks the spot.
        server.sendParticles(ParticleTypes.FIREWORK, player.getX(), player.getY() + 3.0, player.getZ(),
                30, 0.2, 2.0, 0.2, 0.05);
        // Creative players keep the flare.
        if (!player.getAbilities().instabuild) player.getItemInHand(hand).shrink(1);
        return InteractionResult.CONSUME;
    }
}
