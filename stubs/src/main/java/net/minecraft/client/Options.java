// Stand-in for the host's net.minecraft.client.Options, written from the mod's calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ParticleStatus;

/** The player's settings: view, mouse, particles and the key mappings. */
public class Options {
    public static final KeyMapping.Category MOVEMENT = KeyMapping.Category.register(Identifier.withDefaultNamespace("movement"));

    /**
     * Sneak is the only key mapping in this stub; the game's settings hold many more, such as
     * forward, jump, attack, use and inventory.
     */
    public final KeyMapping keyShift = new KeyMapping("key.sneak", InputConstants.Type.KEYBOARD, InputConstants.KEY_LSHIFT, MOVEMENT);
    /** Every mapping shown in the controls screen. */
    public KeyMapping[] keyMappings = {keyShift};
    private final OptionInstance<Integer> fov = new OptionInstance<>("options.fov", 70);
    private final OptionInstance<Boolean> invertMouseY = new OptionInstance<>("options.invertMouse", false);
    private final OptionInstance<ParticleStatus> particles = new OptionInstance<>("options.particles", ParticleStatus.ALL);
    private CameraType cameraType = CameraType.FIRST_PERSON;

    public OptionInstance<Integer> fov() {
        return fov;
    }

    public OptionInstance<Boolean> invertMouseY() {
        return invertMouseY;
    }

    public OptionInstance<ParticleStatus> particles() {
        return particles;
    }

    public CameraType getCameraType() {
        return cameraType;
    }

    public void setCameraType(CameraType cameraType) {
        this.cameraType = cameraType;
    }
}
