// Stand-in for the host's net.minecraft.core.HolderSet, written from the mod's calls.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.tags.TagKey;

/** A list of holders; a named set is the content of a tag. */
public interface HolderSet<T> extends Iterable<Holder<T>> {
    Stream<Holder<T>> stream();

    int size();

    /** The tag a named set stands for; empty for any other set. */
    default Optional<TagKey<T>> unwrapKey() {
        return Optional.empty();
    }

    default boolean contains(Holder<T> holder) {
        return stream().anyMatch(h -> h.equals(holder));
    }

    @Override
    default Iterator<Holder<T>> iterator() {
        return stream().iterator();
    }

    @SafeVarargs
    static <T> HolderSet<T> direct(Holder<T>... holders) {
        return direct(List.of(holders));
    }

    static <T> HolderSet<T> direct(List<Holder<T>> list) {
        return new HolderSet<>() {
            @Override
            public Stream<Holder<T>> stream() {
                return list.stream();
            }

            @Override
            public int size() {
                return list.size();
            }
        };
    }

    /** A named set not bound to any registry content yet (empty until bound). */
    static <T> Named<T> emptyNamed(HolderLookup.RegistryLookup<T> owner, TagKey<T> key) {
        return new Named<>(key);
    }

    /** The holders of one tag. */
    final class Named<T> implements HolderSet<T> {
        private final TagKey<T> key;
        final List<Holder<T>> contents = new ArrayList<>();

        Named(TagKey<T> key) {
            this.key = key;
        }

        public TagKey<T> key() {
            return key;
        }

        @Override
        public Stream<Holder<T>> stream() {
            return contents.stream();
        }

        @Override
        public Optional<TagKey<T>> unwrapKey() {
            return Optional.of(key);
        }

        @Override
        public int size() {
            return contents.size();
        }
    }
}
