package com.oblenix.item;

import com.oblenix.Compat;
import com.oblenix.entity.SidedHooks;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

/** The pilot's manual: using it opens the manual screen on the client. */
public class PilotManualItem extends Item {
    public PilotManualItem(Properties properties) { super(properties); }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // The server has no screen to open; it only reports success.
        if (level.isClientSide()) SidedHooks.openPilotManual.run();
        return Compat.success(level.isClientSide());
    }
}
