// Stand-in for the host's net.minecraft.world.damagesource.DamageType, written from the mod's calls.
package net.minecraft.world.damagesource;

/** A kind of damage as read from data/<ns>/damage_type/<name>.json: its message id and hunger cost. */
public record DamageType(String msgId, float exhaustion) {
}
