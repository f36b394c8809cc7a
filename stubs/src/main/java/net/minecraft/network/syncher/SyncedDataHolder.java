// Stand-in for the host's net.minecraft.network.syncher.SyncedDataHolder, written from the mod's calls.
package net.minecraft.network.syncher;

/** What owns a SynchedEntityData and hears about changed values. */
public interface SyncedDataHolder {
    void onSyncedDataUpdated(EntityDataAccessor<?> accessor);
}
