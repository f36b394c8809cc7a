// Stand-in for the host's net.minecraft.network.syncher.SynchedEntityData, written from the mod's calls.
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/** Values of an entity kept in step between server and client: one slot per accessor id, each with a dirty flag. */
public class SynchedEntityData {
    private static final Map<Class<?>, Integer> LAST_IDS = new HashMap<>();

    private final SyncedDataHolder holder;
    private final Item<?>[] items;
    private boolean dirty;

    private SynchedEntityData(SyncedDataHolder holder, Item<?>[] items) {
        this.holder = holder;
        this.items = items;
    }

    /** Ids continue after those of the nearest superclass that defined any. */
    public static <T> EntityDataAccessor<T> defineId(Class<? extends SyncedDataHolder> clazz, EntityDataSerializer<T> serializer) {
        synchronized (LAST_IDS) {
            int id = 0;
            for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
                Integer last = LAST_IDS.get(c);
                if (last != null) {
                    id = last + 1;
                    break;
                }
            }
            LAST_IDS.put(clazz, id);
            return new EntityDataAccessor<>(id, serializer);
        }
    }

    @SuppressWarnings("unchecked")
    private <T> Item<T> item(EntityDataAccessor<T> accessor) {
        Item<?> item = accessor.id() < items.length ? items[accessor.id()] : null;
        if (item == null) {
            throw new IllegalArgumentException("Data value id " + accessor.id() + " is not defined for " + holder);
        }
        return (Item<T>) item;
    }

    public <T> T get(EntityDataAccessor<T> accessor) {
        return item(accessor).value;
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        set(accessor, value, false);
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value, boolean force) {
        Item<T> item = item(accessor);
        if (force || !Objects.equals(value, item.value)) {
            item.value = value;
            item.dirty = true;
            dirty = true;
            holder.onSyncedDataUpdated(accessor);
        }
    }

    /** Copies of the changed values, clearing their dirty flags; null when nothing changed. */
    public List<DataValue<?>> packDirty() {
        if (!dirty) {
            return null;
        }
        List<DataValue<?>> out = new ArrayList<>();
        for (Item<?> item : items) {
            if (item != null && item.dirty) {
                item.dirty = false;
                out.add(item.pack());
            }
        }
        dirty = false;
        return out;
    }

    /** Copies of every value, for a fresh copy of the entity on the other side. */
    public List<DataValue<?>> getAll() {
        List<DataValue<?>> out = new ArrayList<>();
        for (Item<?> item : items) {
            if (item != null) {
                out.add(item.pack());
            }
        }
        return out;
    }

    /** Takes values sent from the other side and tells the holder of each. */
    public void assignValues(List<DataValue<?>> values) {
        for (DataValue<?> value : values) {
            assign(value);
        }
    }

    private <T> void assign(DataValue<T> value) {
        Item<T> item = item(value.accessor());
        item.value = value.accessor().serializer().copy(value.value());
        holder.onSyncedDataUpdated(value.accessor());
    }

    /** One sent value. */
    public record DataValue<T>(EntityDataAccessor<T> accessor, T value) {
    }

    private static final class Item<T> {
        final EntityDataAccessor<T> accessor;
        T value;
        boolean dirty;

        Item(EntityDataAccessor<T> accessor, T value) {
            this.accessor = accessor;
            this.value = value;
        }

        DataValue<T> pack() {
            return new DataValue<>(accessor, accessor.serializer().copy(value));
        }
    }

    /** Collects the initial values of every slot while an entity is built. */
    public static class Builder {
        private final SyncedDataHolder holder;
        private final Map<Integer, Item<?>> items = new HashMap<>();

        public Builder(SyncedDataHolder holder) {
            this.holder = holder;
        }

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            if (items.containsKey(accessor.id())) {
                throw new IllegalArgumentException("Duplicate id value for " + accessor.id());
            }
            items.put(accessor.id(), new Item<>(accessor, value));
            return this;
        }

        public SynchedEntityData build() {
            int size = 0;
            for (int id : items.keySet()) {
                size = Math.max(size, id + 1);
            }
            Item<?>[] array = new Item<?>[size];
            for (Map.Entry<Integer, Item<?>> e : items.entrySet()) {
                array[e.getKey()] = e.getValue();
            }
            return new SynchedEntityData(holder, array);
        }
    }
}
