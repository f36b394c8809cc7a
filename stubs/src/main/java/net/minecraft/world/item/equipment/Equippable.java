// Stand-in for the host's net.minecraft.world.item.equipment.Equippable, written from the mod's calls.
package net.minecraft.world.item.equipment;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EquipmentSlot;

import org.jetbrains.annotations.Nullable;

/** Component: the slot a stack is worn in, the sound of putting it on (none when unset) and its worn look. */
public record Equippable(EquipmentSlot slot, @Nullable Holder<SoundEvent> equipSound, Optional<ResourceKey<EquipmentAsset>> assetId) {
    public static Builder builder(EquipmentSlot slot) {
        return new Builder(slot);
    }

    public static final class Builder {
        private final EquipmentSlot slot;
        @Nullable
        private Holder<SoundEvent> equipSound;
        @Nullable
        private ResourceKey<EquipmentAsset> assetId;

        private Builder(EquipmentSlot slot) {
            this.slot = slot;
        }

        public Builder setEquipSound(Holder<SoundEvent> sound) {
            equipSound = sound;
            return this;
        }

        public Builder setAsset(ResourceKey<EquipmentAsset> asset) {
            assetId = asset;
            return this;
        }

        public Equippable build() {
            return new Equippable(slot, equipSound, Optional.ofNullable(assetId));
        }
    }
}
