// Stand-in for the host's net.minecraft.world.entity.player.Player, written from the mod's calls.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;

import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Prediction;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/** A player: name, inventory, abilities of its game mode, the open menu and the messages it was sent. */
public class Player extends LivingEntity {
    private final String name;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final List<Message> messages = new ArrayList<>();
    private GameType gameMode = GameType.SURVIVAL;
    private PermissionSet permissions = PermissionSet.forLevel(0);
    @Nullable
    public AbstractContainerMenu containerMenu;

    public Player(Level level, String name) {
        super(EntityType.PLAYER, level);
        this.name = name;
    }

    @Override
    public Component getName() {
        return Component.literal(name);
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    /** Sets the game mode and the abilities that come with it. */
    public boolean setGameMode(GameType mode) {
        if (mode == gameMode) {
            return false;
        }
        gameMode = mode;
        // Only instabuild, invulnerable and flying are set here; the game's rule for game modes
        // also sets mayfly and mayBuild, and turns flying on for a spectator, where this stub
        // leaves flying as it was.
        abilities.instabuild = mode == GameType.CREATIVE;
        abilities.invulnerable = mode == GameType.CREATIVE || mode == GameType.SPECTATOR;
        if (!abilities.invulnerable) {
            abilities.flying = false;
        }
        return true;
    }

    public boolean isCreative() {
        return gameMode == GameType.CREATIVE;
    }

    @Override
    public boolean isSpectator() {
        return gameMode == GameType.SPECTATOR;
    }

    public PermissionSet permissions() {
        return permissions;
    }

    public void setPermissions(PermissionSet permissions) {
        this.permissions = permissions;
    }

    /** True only for the client's own player. */
    public boolean isLocalPlayer() {
        return false;
    }

    @Override
    public boolean isLocalInstanceAuthoritative() {
        return isLocalPlayer();
    }

    /** A sneaking rider gets off on the server. */
    @Override
    public void rideTick() {
        if (!level().isClientSide() && isShiftKeyDown() && isPassenger()) {
            stopRiding();
        }
        super.rideTick();
    }

    public boolean isSecondaryUseActive() {
        return isShiftKeyDown();
    }

    public double blockInteractionRange() {
        // Fixed at 4.5, or 5.0 in creative; the game reads this from the player's block
        // interaction range attribute, so modifiers to that attribute have no effect in this stub.
        return isCreative() ? 5.0 : 4.5;
    }

    public Direction getDirection() {
        return Direction.fromYRot(getYRot());
    }

    @Override
    public SoundSource getSoundSource() {
        return SoundSource.PLAYERS;
    }

    @Override
    public boolean hurtServer(ServerLevel level, net.minecraft.world.damagesource.DamageSource source, float amount) {
        // An invulnerable player takes no damage at all here, while the game still lets damage
        // that bypasses invulnerability through.
        return !abilities.invulnerable && super.hurtServer(level, source, amount);
    }

    /** A dead player stays in the level until the host respawns it. */
    @Override
    protected void tickDeath() {
    }

    // ---- items ----

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return slot == EquipmentSlot.MAINHAND ? inventory.getSelectedItem() : super.getItemBySlot(slot);
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) {
            inventory.getNonEquipmentItems().set(inventory.getSelectedSlot(), stack);
        } else {
            super.setItemSlot(slot, stack);
        }
    }

    /** Throws the stack from the player's eyes along its look; on the server only. */
    @Nullable
    public ItemEntity drop(ItemStack stack, boolean randomly, Prediction prediction) {
        if (stack.isEmpty() || !(level() instanceof ServerLevel server)) {
            return null;
        }
        ItemEntity item = new ItemEntity(server, getX(), getEyeY() - 0.3, getZ(), stack);
        Vec3 throwDir = randomly ? new Vec3(random.nextFloat() - 0.5, 0.2, random.nextFloat() - 0.5) : getLookAngle();
        item.setDeltaMovement(throwDir.scale(0.3));
        server.addFreshEntity(item);
        return item;
    }

    public OptionalInt openMenu(@Nullable MenuProvider provider) {
        return OptionalInt.empty();
    }

    public void closeContainer() {
        containerMenu = null;
    }

    // ---- save ----

    /** Health, the selected slot and the inventory's stacks by slot. */
    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putFloat("Health", getHealth());
        // The selected slot is written as a float and cast back to int on reading; the game stores
        // it as an int.
        output.putFloat("SelectedSlot", inventory.getSelectedSlot());
        ValueOutput items = output.child("Inventory");
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            if (!inventory.getItem(slot).isEmpty()) items.store(ItemStack.CODEC.fieldOf(String.valueOf(slot)), inventory.getItem(slot));
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        setHealth(input.getFloatOr("Health", getMaxHealth()));
        inventory.setSelectedSlot((int) input.getFloatOr("SelectedSlot", 0.0F));
        ValueInput items = input.childOrEmpty("Inventory");
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            int at = slot;
            items.read(ItemStack.CODEC.fieldOf(String.valueOf(slot))).ifPresent(stack -> inventory.setItem(at, stack));
        }
    }

    // ---- messages ----

    public void sendSystemMessage(Component message) {
        messages.add(new Message(message, false));
    }

    public void sendOverlayMessage(Component message) {
        messages.add(new Message(message, true));
    }

    /** The messages sent since the last call, for the host to print. */
    public List<Message> takeMessages() {
        List<Message> taken = new ArrayList<>(messages);
        messages.clear();
        return taken;
    }

    /** A message to the player: chat, or the action bar when {@code overlay}. */
    public record Message(Component text, boolean overlay) {
    }
}
