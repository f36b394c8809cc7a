// The host's class loader: defines the game stand-ins and the mod from the class path, each class's
// bytes passed through the mixin transformer first, as the mod loader does in the real game.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class HostClassLoader extends ClassLoader {
    /** Libraries shared with the launcher; everything else on the class path is defined here. */
    private static final String[] PARENT_FIRST = {"java.", "javax.", "jdk.", "sun.", "com.sun.", "org.spongepowered.",
            "org.objectweb.", "org.joml.", "it.unimi.", "com.google.", "io.netty.", "org.slf4j.", "org.jetbrains.",
            "org.junit.", "org.opentest4j.", "org.apiguardian.", "standin.Launcher", "standin.HostClassLoader",
            "standin.MixinHost", "standin.GlobalProperties"};

    static { registerAsParallelCapable(); }

    private final ClassLoader parent;
    private final Set<String> defined = ConcurrentHashMap.newKeySet();
    private volatile IMixinTransformer transformer;

    public HostClassLoader(ClassLoader parent) {
        super("oblenix-host", parent);
        this.parent = parent;
    }

    void setTransformer(IMixinTransformer transformer) {
        this.transformer = transformer;
    }

    boolean isDefined(String name) {
        return defined.contains(name);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        for (String prefix : PARENT_FIRST) {
            if (name.startsWith(prefix)) return super.loadClass(name, resolve);
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                byte[] bytes = rawBytes(name);
                if (bytes == null) return super.loadClass(name, resolve);
                IMixinTransformer t = transformer;
                if (t != null) bytes = t.transformClassBytes(name, name, bytes);
                c = defineClass(name, bytes, 0, bytes.length);
                defined.add(name);
            }
            if (resolve) resolveClass(c);
            return c;
        }
    }

    /** The untransformed bytes of a class on the class path, or null. */
    byte[] rawBytes(String name) {
        try (InputStream in = parent.getResourceAsStream(name.replace('.', '/') + ".class")) {
            return in == null ? null : in.readAllBytes();
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public URL getResource(String name) {
        return parent.getResource(name);
    }
}
