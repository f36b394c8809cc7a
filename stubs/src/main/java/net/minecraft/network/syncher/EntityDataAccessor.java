// Stand-in for the host's net.minecraft.network.syncher.EntityDataAccessor, written from the mod's calls.
package net.minecraft.network.syncher;

/** One synched value slot of an entity class: its id and how its values are copied. */
public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {
}
