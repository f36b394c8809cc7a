/*
 * Gathers small static wrappers over Minecraft and Fabric calls so the rest of the mod reaches
 * entity creation, damage, messaging, permissions, particles, movement and registries through one
 * class. Most methods forward a single call; the few with logic check for a ServerLevel before
 * acting, choose a result or slot from a flag or hand, or move container contents to and from NBT.
 * saveItems and loadItems form a pair: loadItems reads the list of Slot/Item compounds that
 * saveItems builds, stored under a key the caller chooses. The class holds no state and cannot be
 * instantiated.
 */
package com.oblenix;

import java.util.Set;

import net.fabricmc.fabric.api.object.builder.v1.block.entity.FabricBlockEntityTypeBuilder;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.NonNullList;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundMoveVehiclePacket;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Wrappers for the Minecraft API calls used across the mod.
 */
public final class Compat {

    /**
     * The private constructor means the class only serves its static methods.
     */
    private Compat() {}

    /**
     * Every entity made here is tagged with EVENT as its spawn reason, and the result may be null,
     * so callers must check it.
     */
    public static <T extends Entity> @Nullable T create(EntityType<T> type, Level level) {
        return type.create(level, EntitySpawnReason.EVENT);
    }

    /** Spawns the stack on the server only; returns {@code null} on the client. */
    public static @Nullable ItemEntity spawnAtLocation(Entity entity, ItemStack stack) {
        return entity.level() instanceof ServerLevel sl ? entity.spawnAtLocation(sl, stack) : null;
    }

    /**
     * Returns SUCCESS when isClient is true and SUCCESS_SERVER otherwise, so a use handler can
     * return the variant for the side it ran on.
     */
    public static InteractionResult success(boolean isClient) {
        return isClient ? InteractionResult.SUCCESS : InteractionResult.SUCCESS_SERVER;
    }

    /** Matches by the entity type's description id. */
    public static boolean isBoat(Entity entity) {
        // Only the suffix is checked, so any type whose description id ends in boat or raft
        // counts, whatever its namespace.
        String id = entity.getType().getDescriptionId();
        return id.endsWith("boat") || id.endsWith("raft");
    }

    /**
     * Unwraps the registry holder to the plain SoundEvent.
     */
    public static SoundEvent chainSound() {
        return SoundEvents.ARMOR_EQUIP_CHAIN.value();
    }

    /**
     * Costs one durability point, mapping the hand to its equipment slot so a break is reported
     * for the slot the item was used from.
     */
    public static void damageHeldItem(ItemStack stack, Player player, InteractionHand hand) {
        stack.hurtAndBreak(1, player, hand == InteractionHand.MAIN_HAND
                ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    /** Damage is only applied on the server; always {@code false} on the client. */
    public static boolean hurt(Entity entity, DamageSource source, float amount) {
        // The && short-circuits, so hurtServer is never reached off the server.
        return entity.level() instanceof ServerLevel sl && entity.hurtServer(sl, source, amount);
    }

    /**
     * Constructor shape for block entities, adapted to Fabric's own factory type in
     * blockEntityType.
     */
    @FunctionalInterface
    public interface BlockEntityFactory<T extends BlockEntity> {
        T create(BlockPos pos, BlockState state);
    }

    public static <T extends BlockEntity> BlockEntityType<T> blockEntityType(
            BlockEntityFactory<T> factory, Block... blocks) {
        // The method reference factory::create bridges this interface to the builder's factory
        // type; the built type accepts only the listed blocks.
        return FabricBlockEntityTypeBuilder
                .<T>create(factory::create, blocks).build();
    }

    public static Holder<DamageType> damageType(Level level, ResourceKey<DamageType> key) {
        // Both lookups throw instead of returning null if the damage-type registry or the key is
        // absent from the level's registry access.
        return level.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE).getOrThrow(key);
    }

    public static Identifier recipeId(RecipeHolder<?> holder) {
        // Gives the identifier inside the holder's resource key.
        return holder.id().identifier();
    }

    /**
     * Both overloads test the same gamemaster command permission, one for a player and one for a
     * command source.
     */
    public static boolean isGamemaster(Player player) {
        return player.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER);
    }

    public static boolean isGamemaster(CommandSourceStack source) {
        return source.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER);
    }

    /**
     * A true actionBar sends the text as an overlay message; false sends it as a system chat
     * message.
     */
    public static void message(Player player, Component message, boolean actionBar) {
        if (actionBar) player.sendOverlayMessage(message);
        else player.sendSystemMessage(message);
    }

    public static ChunkPos chunkPos(BlockPos pos) {
        return ChunkPos.containing(pos);
    }

    public static ItemParticleOption itemParticle(Item item) {
        return new ItemParticleOption(ParticleTypes.ITEM, item);
    }

    /**
     * Builds the packet from the vehicle's state at the moment of the call and sends it to this
     * one player only.
     */
    public static void sendVehicleMove(ServerPlayer player, Entity vehicle) {
        player.connection.send(ClientboundMoveVehiclePacket.fromEntity(vehicle));
    }

    public static java.util.stream.Stream<Holder<Item>> ingredientItems(Ingredient ingredient) {
        return ingredient.items();
    }

    public static boolean isRideableVehicle(Entity entity) {
        // True for any VehicleEntity subclass; nothing else about the entity is checked.
        return entity instanceof net.minecraft.world.entity.vehicle.VehicleEntity;
    }

    public static void teleport(ServerPlayer player, ServerLevel level,
                                double x, double y, double z, float yRot, float xRot) {
        // The empty set marks no coordinate or rotation as relative, so all given values are
        // absolute.
        player.teleportTo(level, x, y, z, Set.of(), yRot, xRot, true);
    }

    /* --- Entity.moveTo / snapTo consolidated through compat --- */
    public static void moveTo(Entity entity, double x, double y, double z, float yRot, float xRot) {
        // snapTo sets position and rotation in one step.
        entity.snapTo(x, y, z, yRot, xRot);
    }

    /**
     * Packs the coordinates into a Vec3 and delegates to the Vec3 overload.
     */
    public static void moveTo(Entity entity, double x, double y, double z) {
        moveTo(entity, new Vec3(x, y, z));
    }

    public static void moveTo(Entity entity, Vec3 pos) {
        entity.snapTo(pos);
    }

    public static boolean isLocallyControlled(Entity entity) {
        // Reports whether this side holds authority over the entity.
        return entity.isLocalInstanceAuthoritative();
    }

    public static NonNullList<ItemStack> mainItems(Inventory inventory) {
        // The inventory's non-equipment slots, without the armor and offhand slots.
        return inventory.getNonEquipmentItems();
    }

    public static Holder<MobEffect> nausea() {
        return MobEffects.NAUSEA;
    }

    public static Holder<MobEffect> conduitPower() {
        return MobEffects.CONDUIT_POWER;
    }

    /**
     * Encodes every non-empty slot as a {@code "Slot"}/{@code "Item"} entry;
     * stacks that fail to encode are skipped.
     */
    public static net.minecraft.nbt.ListTag saveItems(Level level, net.minecraft.world.Container container) {
        net.minecraft.nbt.ListTag tag = new net.minecraft.nbt.ListTag();
        // Slot indexes are stored as they are, so empty slots leave gaps: stacks in slots 0 and 3
        // give a two-entry list with Slot 0 and Slot 3.
        for (int i = 0; i < container.getContainerSize(); i++) {
            ItemStack stack = container.getItem(i);
            if (stack.isEmpty()) continue;
            // Registry-aware ops let the codec resolve registry references in the stack against
            // this level's registries; a failed encode becomes null.
            net.minecraft.nbt.Tag encoded = ItemStack.CODEC.encodeStart(
                    net.minecraft.resources.RegistryOps.create(net.minecraft.nbt.NbtOps.INSTANCE,
                            level.registryAccess()), stack).result().orElse(null);
            if (encoded == null) continue;
            net.minecraft.nbt.CompoundTag entry = new net.minecraft.nbt.CompoundTag();
            entry.putInt("Slot", i);
            entry.put("Item", encoded);
            tag.add(entry);
        }
        return tag;
    }

    /** Loads into {@code container}, discarding anything it already held. */
    public static void loadItems(Level level, net.minecraft.nbt.CompoundTag root,
                                 String key, net.minecraft.world.Container container) {
        // Clearing first means slots missing from the list end up empty instead of keeping old
        // stacks.
        container.clearContent();
        // A missing key yields an empty list, which leaves the container cleared.
        net.minecraft.nbt.ListTag tag = root.getListOrEmpty(key);
        for (int i = 0; i < tag.size(); i++) {
            net.minecraft.nbt.CompoundTag entry = tag.getCompoundOrEmpty(i);
            int slot = Nbt.getInt(entry, "Slot");
            // Entries whose slot lies outside 0 to size minus 1, or that have no Item tag, are
            // skipped; Slot 9 in a nine-slot container is dropped.
            if (slot < 0 || slot >= container.getContainerSize() || entry.get("Item") == null) continue;
            // A stack that fails to parse becomes EMPTY, so its slot stays empty.
            ItemStack stack = ItemStack.CODEC.parse(
                    net.minecraft.resources.RegistryOps.create(net.minecraft.nbt.NbtOps.INSTANCE,
                            level.registryAccess()), entry.get("Item"))
                    .result().orElse(ItemStack.EMPTY);
            container.setItem(slot, stack);
        }
    }

    public static Vec3 normal(net.minecraft.core.Direction direction) {
        // Turns the direction's integer unit vector into doubles, so UP gives (0, 1, 0).
        return Vec3.atLowerCornerOf(direction.getUnitVec3i());
    }

    /** Past-the-top y of a level. */
    public static int maxBuildHeight(net.minecraft.world.level.LevelHeightAccessor level) {
        // getMaxY is the highest y inside the level, so adding one gives the first y above it: a
        // max y of 319 gives 320.
        return level.getMaxY() + 1;
    }

    /** Packs the 0..1 channels into a 0xRRGGBB color. */
    public static net.minecraft.core.particles.DustParticleOptions dust(float r, float g, float b, float size) {
        // Each channel is scaled to 0 to 255 and truncated, so r=1, g=0.5, b=0 gives 255, 127, 0,
        // which is 0xFF7F00.
        int color = (((int) (r * 255.0F)) << 16) | (((int) (g * 255.0F)) << 8) | ((int) (b * 255.0F));
        return new net.minecraft.core.particles.DustParticleOptions(color, size);
    }

    public static boolean forceRide(Entity passenger, Entity vehicle) {
        // Passes true for both flags of startRiding and returns whether riding began.
        return passenger.startRiding(vehicle, true, true);
    }

    public static net.minecraft.core.particles.ParticleOptions flash() {
        // 0xFFFFFFFF has full alpha and every color channel at maximum, giving an opaque white
        // flash.
        return net.minecraft.core.particles.ColorParticleOption.create(
                net.minecraft.core.particles.ParticleTypes.FLASH, 0xFFFFFFFF);
    }

    public static Block chain() {
        return Blocks.IRON_CHAIN;
    }

    public static net.minecraft.util.random.WeightedList<net.minecraft.core.particles.ExplosionParticleInfo>
            explosionBlockParticles() {
        // Two entries, POOF and SMOKE, each added with the builder's default weight, so either is
        // equally likely when one is picked.
        return net.minecraft.util.random.WeightedList
                .<net.minecraft.core.particles.ExplosionParticleInfo>builder()
                .add(new net.minecraft.core.particles.ExplosionParticleInfo(
                        net.minecraft.core.particles.ParticleTypes.POOF, 0.5F, 1.0F))
                .add(new net.minecraft.core.particles.ExplosionParticleInfo(
                        net.minecraft.core.particles.ParticleTypes.SMOKE, 1.0F, 1.0F))
                .build();
    }
}
