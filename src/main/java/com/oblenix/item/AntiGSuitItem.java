package com.oblenix.item;

import com.oblenix.Compat;
import com.oblenix.entity.AircraftEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.equipment.ArmorMaterial;
import net.minecraft.world.item.equipment.ArmorType;

/**
 * The anti-G suit fills the leggings slot. {@link #tickWearer} also manages the night vision granted by the
 * flight helmet.
 */
public class AntiGSuitItem extends Item {
	/** Duration of the night vision granted here, and the remaining duration below which it is topped up. */
	private static final int NIGHT_VISION_TICKS = 400;
	/**
	 * A fresh 400-tick grant is topped up once it falls below 300, i.e. after 100 ticks.
	 */
	private static final int NIGHT_VISION_REFRESH_BELOW = 300;

	public AntiGSuitItem(ArmorMaterial material, Item.Properties properties) {
		super(properties.humanoidArmor(material, ArmorType.LEGGINGS));
	}

	/**
	 * Only the leggings slot is checked.
	 */
	public static boolean isWorn(LivingEntity entity) {
		return entity.getItemBySlot(EquipmentSlot.LEGS).getItem() instanceof AntiGSuitItem;
	}

	/**
	 * Grants night vision while the flight helmet is worn with goggles down, and strips nausea from a suited player
	 * unless they are unconscious in their aircraft.
	 */
	public static void tickWearer(ServerPlayer player) {
		// Read once, before any grant or removal, and used by both branches.
		MobEffectInstance nightVision = player.getEffect(MobEffects.NIGHT_VISION);
		// Ambient, hidden, and no longer than the duration we grant: night vision applied by this method.
		boolean ours = nightVision != null && nightVision.isAmbient() && !nightVision.isVisible()
				&& nightVision.getDuration() <= NIGHT_VISION_TICKS;
		if (FlightHelmetItem.isWorn(player) && !FlightHelmetItem.GOGGLES_UP.contains(player.getUUID())) {
			// Night vision from another source is never replaced; only an absent effect or one
			// granted here is renewed.
			if (nightVision == null || (ours && nightVision.getDuration() < NIGHT_VISION_REFRESH_BELOW)) {
				// Ambient, no particles, icon shown.
				player.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, NIGHT_VISION_TICKS, 0, true, false, true));
			}
		} else if (ours) {
			// Goggles up or helmet off: remove only the night vision granted here.
			player.removeEffect(MobEffects.NIGHT_VISION);
		}

		// Nausea is checked only for players wearing the suit.
		if (isWorn(player) && player.hasEffect(Compat.nausea())) {
			// Nausea stays only on a pilot who is unconscious in their aircraft.
			if (!(player.getVehicle() instanceof AircraftEntity jet) || !jet.crewG().isUnconscious(player.getUUID())) {
				player.removeEffect(Compat.nausea());
			}
		}
	}

	@Override
	public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag flag) {
		List<Component> lines = new ArrayList<>();
		tooltipLines(stack, context, lines, flag);
		lines.forEach(tooltip);
	}

	private void tooltipLines(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
		tooltip.add(Component.translatable("tooltip.oblenix.anti_g_suit").withStyle(ChatFormatting.GRAY));
		tooltip.add(Component.translatable("tooltip.oblenix.anti_g_suit.effects").withStyle(ChatFormatting.DARK_AQUA));
	}
}
