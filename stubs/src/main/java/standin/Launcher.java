// The host's start: reads fabric.mod.json, applies the mod's mixins through a transforming class
// loader, then hands over to the game stand-in (standin.Host) loaded through that loader.
package standin;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.function.UnaryOperator;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

public final class Launcher {
    private static HostClassLoader loader;

    private Launcher() {}

    /** {@code java -cp ... standin.Launcher [script]}: console lines from the script, else from standard input. */
    public static void main(String[] args) throws Exception {
        Class.forName("standin.Host", true, start()).getMethod("main", String[].class).invoke(null, (Object) args);
    }

    /**
     * Starts a host in this process and returns its console: each call runs one console line and
     * returns what the host printed for it. Used by tests.
     */
    @SuppressWarnings("unchecked")
    public static UnaryOperator<String> console(String worldDir) throws Exception {
        Method m = Class.forName("standin.Host", true, start()).getMethod("console", String.class);
        return (UnaryOperator<String>) m.invoke(null, worldDir);
    }

    /** Sets up the mixin engine once and returns the host class loader. */
    public static synchronized ClassLoader start() throws Exception {
        if (loader != null) return loader;
        JsonObject mod;
        try (InputStream in = Launcher.class.getClassLoader().getResourceAsStream("fabric.mod.json")) {
            if (in == null) throw new IllegalStateException("fabric.mod.json not on the class path");
            mod = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        loader = new HostClassLoader(Launcher.class.getClassLoader());
        MixinHost.loader = loader;
        MixinBootstrap.init();
        if (mod.has("mixins")) {
            for (JsonElement e : mod.getAsJsonArray("mixins")) {
                // Client and server run in one process here, so every environment's configs apply.
                Mixins.addConfiguration(e.isJsonObject() ? e.getAsJsonObject().get("config").getAsString() : e.getAsString());
            }
        }
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        return loader;
    }
}
