/*
 * Defines the wrench item, which has a fixed grey tooltip, and a static feedback routine that
 * callers run once they have repaired an aircraft. On a server level it spawns sparks, crits and
 * smoke and plays the wrench sound at a point about 1.6 blocks along the player's gaze. On either
 * side it then wears the held stack through Compat.
 */
package com.oblenix.item;

import com.oblenix.Compat;
import com.oblenix.entity.AircraftEntity;
import com.oblenix.registry.ModSounds;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

/**
 * The repair wrench item plus its repair feedback: sparks and a wrench sound
 * in front of the player, then wear on the used stack.
 */
public class RepairWrenchItem extends Item {
    public RepairWrenchItem(Properties properties) { super(properties); }

    /** Feedback after a successful repair; also damages the wrench. */
    public static void afterRepair(ItemStack stack, Player player, InteractionHand hand, AircraftEntity jet) {
        // sendParticles and the level sound reach nearby clients from the server, so this block
        // only runs where the level is a ServerLevel.
        if (player.level() instanceof ServerLevel server) {
            // The look vector has length 1, so the effects sit 1.6 blocks out along it, with
            // height measured from the eyes.
            double x = player.getX() + player.getLookAngle().x * 1.6;
            double y = player.getEyeY() + player.getLookAngle().y * 1.6;
            double z = player.getZ() + player.getLookAngle().z * 1.6;
            server.sendParticles(ParticleTypes.ELECTRIC_SPARK, x, y, z, 14, 0.25, 0.25, 0.25, 0.25);
            server.sendParticles(ParticleTypes.CRIT, x, y, z, 8, 0.2, 0.2, 0.2, 0.3);
            server.sendParticles(ParticleTypes.SMOKE, x, y, z, 4, 0.15, 0.15, 0.15, 0.01);
            // A null player plays the sound to everyone nearby, including the repairing player;
            // pitch varies randomly from 0.9 to 1.1.
            server.playSound(null, x, y, z, ModSounds.REPAIR_WRENCH.get(), SoundSource.PLAYERS,
                    0.9F, 0.9F + player.getRandom().nextFloat() * 0.2F);
        }
        // This sits outside the server check, so the wear call runs on whichever side called
        // afterRepair.
        Compat.damageHeldItem(stack, player, hand);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                Consumer<Component> out, TooltipFlag flag) {
        out.accept(Component.translatable("tooltip.oblenix.repair_wrench").withStyle(ChatFormatting.GRAY));
    }
}
