// Stand-in for the host's net.minecraft.world.effect.MobEffects, written from the mod's calls.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

/** The vanilla effects the mod gives, checks and takes away. */
public final class MobEffects {
    public static final Holder<MobEffect> NIGHT_VISION = effect("night_vision");
    public static final Holder<MobEffect> SLOW_FALLING = effect("slow_falling");
    public static final Holder<MobEffect> BLINDNESS = effect("blindness");
    public static final Holder<MobEffect> WEAKNESS = effect("weakness");
    public static final Holder<MobEffect> NAUSEA = effect("nausea");
    public static final Holder<MobEffect> DARKNESS = effect("darkness");
    public static final Holder<MobEffect> CONDUIT_POWER = effect("conduit_power");

    private MobEffects() {
    }

    private static Holder<MobEffect> effect(String name) {
        return Holder.direct(new MobEffect(name));
    }
}
