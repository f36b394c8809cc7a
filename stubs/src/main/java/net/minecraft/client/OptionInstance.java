// Stand-in for the host's net.minecraft.client.OptionInstance, written from the mod's calls.
package net.minecraft.client;

/** One setting's current value. */
public class OptionInstance<T> {
    private final String key;
    private T value;

    public OptionInstance(String key, T initial) {
        this.key = key;
        this.value = initial;
    }

    public String key() {
        return key;
    }

    public T get() {
        return value;
    }

    public void set(T value) {
        this.value = value;
    }
}
