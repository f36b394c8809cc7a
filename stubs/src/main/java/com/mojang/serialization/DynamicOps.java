// Stand-in for the host's com.mojang.serialization.DynamicOps, written from the mod's calls.
package com.mojang.serialization;

import java.util.List;
import java.util.Map;

/**
 * A data format codecs read and write: numbers, strings, booleans, lists and string-keyed maps
 * of values of type {@code T}.
 */
public interface DynamicOps<T> {
    T empty();

    /** Keeps the number's own type (Integer, Float, Byte...) where the format can. */
    T createNumeric(Number value);

    T createString(String value);

    default T createBoolean(boolean value) {
        return createNumeric((byte) (value ? 1 : 0));
    }

    T createList(List<T> values);

    /** Entries in the map's iteration order. */
    T createMap(Map<String, T> entries);

    DataResult<Number> getNumberValue(T input);

    DataResult<String> getStringValue(T input);

    default DataResult<Boolean> getBooleanValue(T input) {
        return getNumberValue(input).map(number -> number.intValue() != 0);
    }

    DataResult<List<T>> getList(T input);

    DataResult<Map<String, T>> getMap(T input);
}
