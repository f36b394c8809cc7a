// Stand-in for the host's net.minecraft.network.codec.ByteBufCodecs, written from the mod's calls.
package net.minecraft.network.codec;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.IntFunction;
import java.util.function.ToIntFunction;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.FriendlyByteBuf;

/** Stream codecs of plain values over netty buffers. */
public final class ByteBufCodecs {
    public static final StreamCodec<ByteBuf, Integer> VAR_INT =
            StreamCodec.of(FriendlyByteBuf::writeVarInt, FriendlyByteBuf::readVarInt);
    public static final StreamCodec<ByteBuf, Float> FLOAT =
            StreamCodec.of(ByteBuf::writeFloat, ByteBuf::readFloat);
    public static final StreamCodec<ByteBuf, String> STRING_UTF8 = StreamCodec.of(
            (buf, text) -> FriendlyByteBuf.writeUtf(buf, text, FriendlyByteBuf.MAX_STRING_LENGTH),
            buf -> FriendlyByteBuf.readUtf(buf, FriendlyByteBuf.MAX_STRING_LENGTH));

    private ByteBufCodecs() {
    }

    /** A value sent as the var-int id {@code toId} gives it and read back through {@code byId}. */
    public static <T> StreamCodec<ByteBuf, T> idMapper(IntFunction<T> byId, ToIntFunction<T> toId) {
        return StreamCodec.of((buf, value) -> FriendlyByteBuf.writeVarInt(buf, toId.applyAsInt(value)),
                buf -> byId.apply(FriendlyByteBuf.readVarInt(buf)));
    }

    /** A list as its var-int size followed by each element. */
    public static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list() {
        return element -> StreamCodec.of((buf, values) -> {
            FriendlyByteBuf.writeVarInt(buf, values.size());
            for (V v : values) element.encode(buf, v);
        }, buf -> {
            int size = FriendlyByteBuf.readVarInt(buf);
            List<V> values = new ArrayList<>(Math.min(size, 65536));
            for (int i = 0; i < size; i++) values.add(element.decode(buf));
            return values;
        });
    }

    /** A map as its var-int size followed by each key and value. */
    public static <B extends ByteBuf, K, V> StreamCodec<B, Map<K, V>> map(
            IntFunction<? extends Map<K, V>> factory, StreamCodec<? super B, K> keyCodec,
            StreamCodec<? super B, V> valueCodec) {
        return StreamCodec.of((buf, map) -> {
            FriendlyByteBuf.writeVarInt(buf, map.size());
            map.forEach((k, v) -> {
                keyCodec.encode(buf, k);
                valueCodec.encode(buf, v);
            });
        }, buf -> {
            int size = FriendlyByteBuf.readVarInt(buf);
            Map<K, V> map = factory.apply(size);
            for (int i = 0; i < size; i++) {
                K k = keyCodec.decode(buf);
                map.put(k, valueCodec.decode(buf));
            }
            return map;
        });
    }
}
