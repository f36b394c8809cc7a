// Stand-in for the host's net.minecraft.nbt.NbtOps, written from the mod's calls.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

/** Tags as a codec format: compounds are maps, list tags lists, numeric and string tags values. */
public final class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    /** A compound written into any format (field by field) and read back from any map. */
    static final Codec<CompoundTag> COMPOUND_CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, CompoundTag value) {
            return DataResult.success(convertTo(ops, value));
        }

        @Override
        public <T> DataResult<CompoundTag> parse(DynamicOps<T> ops, T input) {
            Tag tag = convertFrom(ops, input);
            return tag instanceof CompoundTag compound ? DataResult.success(compound)
                    : DataResult.error(() -> "Not a compound: " + input);
        }
    };

    private NbtOps() {
    }

    /** The tag in another format. */
    public static <T> T convertTo(DynamicOps<T> ops, Tag tag) {
        if (ops == INSTANCE) {
            @SuppressWarnings("unchecked")
            T same = (T) tag.copy();
            return same;
        }
        if (tag instanceof CompoundTag compound) {
            Map<String, T> entries = new LinkedHashMap<>();
            for (String key : compound.keySet()) entries.put(key, convertTo(ops, compound.get(key)));
            return ops.createMap(entries);
        }
        if (tag instanceof ListTag list) {
            List<T> values = new ArrayList<>(list.size());
            for (Tag element : list) values.add(convertTo(ops, element));
            return ops.createList(values);
        }
        if (tag instanceof NumericTag number) return ops.createNumeric(number.value());
        if (tag instanceof StringTag string) return ops.createString(string.value());
        return ops.empty();
    }

    /** A value of another format as a tag: a map, list, number or string, else the empty tag. */
    public static <T> Tag convertFrom(DynamicOps<T> ops, T input) {
        if (ops == INSTANCE) return ((Tag) input).copy();
        DataResult<Map<String, T>> map = ops.getMap(input);
        if (map.isSuccess()) {
            CompoundTag compound = new CompoundTag();
            map.getOrThrow().forEach((key, value) -> compound.put(key, convertFrom(ops, value)));
            return compound;
        }
        DataResult<List<T>> list = ops.getList(input);
        if (list.isSuccess()) {
            ListTag tag = new ListTag();
            for (T element : list.getOrThrow()) tag.add(convertFrom(ops, element));
            return tag;
        }
        DataResult<Number> number = ops.getNumberValue(input);
        if (number.isSuccess()) return new NumericTag(number.getOrThrow());
        DataResult<String> string = ops.getStringValue(input);
        if (string.isSuccess()) return new StringTag(string.getOrThrow());
        return EndTag.INSTANCE;
    }

    @Override
    public Tag empty() {
        return EndTag.INSTANCE;
    }

    @Override
    public Tag createNumeric(Number value) {
        // Keeps the number's own type (an int stays an int); the game's NbtOps turns every number
        // here into a double tag.
        return new NumericTag(value);
    }

    @Override
    public Tag createString(String value) {
        return new StringTag(value);
    }

    @Override
    public Tag createList(List<Tag> values) {
        ListTag list = new ListTag();
        list.addAll(values);
        return list;
    }

    @Override
    public Tag createMap(Map<String, Tag> entries) {
        CompoundTag compound = new CompoundTag();
        entries.forEach(compound::put);
        return compound;
    }

    @Override
    public DataResult<Number> getNumberValue(Tag input) {
        return input instanceof NumericTag n ? DataResult.success(n.value())
                : DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public DataResult<String> getStringValue(Tag input) {
        return input instanceof StringTag s ? DataResult.success(s.value())
                : DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public DataResult<List<Tag>> getList(Tag input) {
        return input instanceof ListTag list ? DataResult.success(new ArrayList<>(list))
                : DataResult.error(() -> "Not a list: " + input);
    }

    @Override
    public DataResult<Map<String, Tag>> getMap(Tag input) {
        if (!(input instanceof CompoundTag compound)) return DataResult.error(() -> "Not a map: " + input);
        Map<String, Tag> entries = new LinkedHashMap<>();
        for (String key : compound.keySet()) entries.put(key, compound.get(key));
        return DataResult.success(entries);
    }

    @Override
    public String toString() {
        return "NBT";
    }
}
