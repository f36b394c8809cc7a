// Stand-in for the host's net.minecraft.world.entity.LivingEntity, written from the mod's calls.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/** An entity with health, effects, equipment and a body and head that turn. */
public abstract class LivingEntity extends Entity {
    private static final EntityDataAccessor<Float> DATA_HEALTH = SynchedEntityData.defineId(LivingEntity.class, EntityDataSerializers.FLOAT);

    private final Map<Holder<MobEffect>, MobEffectInstance> effects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    public float yBodyRot;
    public float yBodyRotO;
    public float yHeadRot;
    public float yHeadRotO;
    public float xxa;
    public float zza;
    private int deathTime;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        setHealth(getMaxHealth());
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_HEALTH, 1.0F);
    }

    // ---- health ----

    public float getHealth() {
        return entityData.get(DATA_HEALTH);
    }

    public void setHealth(float health) {
        entityData.set(DATA_HEALTH, Math.max(0.0F, Math.min(health, getMaxHealth())));
    }

    /**
     * Fixed here per class; the game reads maximum health from the entity's max health attribute.
     */
    public float getMaxHealth() {
        return 20.0F;
    }

    public boolean isDeadOrDying() {
        return getHealth() <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && getHealth() > 0.0F;
    }

    /** Takes the damage off the health; at zero the entity dies. A fresh hit within the last 10 ticks is ignored. */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // A hit during the second half of the invulnerable time is dropped whole here, with no
        // armor or resistance taken off; the game instead applies only how much the new hit
        // exceeds the last one.
        if (isInvulnerableToBase(source) || isDeadOrDying() || getInvulnerableTime() > 10) {
            return false;
        }
        setInvulnerableTime(20);
        setHealth(getHealth() - amount);
        if (isDeadOrDying()) {
            die(source);
        }
        return true;
    }

    /** Falls of more than three blocks hurt, one point per further block. */
    @Override
    public boolean causeFallDamage(double fallDistance, float multiplier, DamageSource source) {
        int damage = (int) Math.ceil((fallDistance - 3.0) * multiplier);
        return damage > 0 && level() instanceof ServerLevel server && hurtServer(server, source, damage);
    }

    /**
     * Here death only dismounts the entity and drops its riders; the game's death also drops loot
     * and experience and announces a player's death.
     */
    public void die(DamageSource source) {
        stopRiding();
        ejectPassengers();
    }

    /** A dead entity lies for a second, then goes. */
    protected void tickDeath() {
        if (++deathTime >= 20 && !level().isClientSide()) {
            remove(RemovalReason.KILLED);
        }
    }

    // ---- effects ----

    public boolean hasEffect(Holder<MobEffect> effect) {
        return effects.containsKey(effect);
    }

    @Nullable
    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return effects.get(effect);
    }

    /** The effects on this entity, for the host to copy to the client's player. */
    public Collection<MobEffectInstance> getActiveEffects() {
        return Collections.unmodifiableCollection(effects.values());
    }

    /** Adds the effect; one already there is replaced when the new one is stronger or lasts longer. */
    public boolean addEffect(MobEffectInstance instance) {
        MobEffectInstance old = effects.get(instance.getEffect());
        if (old != null && old.getAmplifier() > instance.getAmplifier()
                || old != null && old.getAmplifier() == instance.getAmplifier() && old.getDuration() >= instance.getDuration()) {
            return false;
        }
        effects.put(instance.getEffect(), instance);
        return true;
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        return effects.remove(effect) != null;
    }

    public boolean removeAllEffects() {
        boolean any = !effects.isEmpty();
        effects.clear();
        return any;
    }

    // ---- equipment ----

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public ItemStack getOffhandItem() {
        return getItemBySlot(EquipmentSlot.OFFHAND);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    /** After getting off, stands where the vehicle puts its riders down. */
    @Override
    public void stopRiding() {
        Entity old = getVehicle();
        super.stopRiding();
        if (old != null && getVehicle() == null) {
            Vec3 spot = old.getDismountLocationForPassenger(this);
            snapTo(spot.x, spot.y, spot.z, getYRot(), getXRot());
        }
    }

    // ---- turning ----

    @Override
    public float getYHeadRot() {
        return yHeadRot;
    }

    @Override
    public void setYHeadRot(float yHeadRot) {
        this.yHeadRot = yHeadRot;
    }

    public void setYBodyRot(float yBodyRot) {
        this.yBodyRot = yBodyRot;
    }

    // ---- ticking ----

    @Override
    public void baseTick() {
        yBodyRotO = yBodyRot;
        yHeadRotO = yHeadRot;
        super.baseTick();
        if (isDeadOrDying()) {
            tickDeath();
        }
        if (!level().isClientSide()) {
            for (Iterator<MobEffectInstance> it = effects.values().iterator(); it.hasNext(); ) {
                if (!it.next().tick()) {
                    it.remove();
                }
            }
        }
    }

    /** Walks by its motion under gravity; friction on the ground, drag in water. A player is moved by his own client. */
    @Override
    public void tick() {
        super.tick();
        if (!isPassenger() && (!(this instanceof Player) || isLocalInstanceAuthoritative())) {
            travel();
        }
    }

    private void travel() {
        boolean slowFalling = getDeltaMovement().y <= 0.0 && hasEffect(MobEffects.SLOW_FALLING);
        if (slowFalling) {
            resetFallDistance();
        }
        double gravity = isInWater() ? 0.02 : slowFalling ? 0.01 : 0.08;
        setDeltaMovement(getDeltaMovement().add(0.0, -gravity, 0.0));
        move(MoverType.SELF, getDeltaMovement());
        Vec3 motion = getDeltaMovement();
        double drag = isInWater() ? 0.8 : 0.98;
        double friction = onGround() ? 0.6 * 0.91 : isInWater() ? 0.8 : 0.91;
        setDeltaMovement(motion.x * friction, motion.y * drag, motion.z * friction);
    }

    /** Living entities walk up ledges as high as a slab. */
    @Override
    public float maxUpStep() {
        return 0.6F;
    }

    @Override
    public boolean isPickable() {
        return !isRemoved();
    }

    @Override
    public boolean isPushable() {
        return isAlive();
    }
}
