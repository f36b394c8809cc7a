// Stand-in for the host's net.minecraft.network.syncher.EntityDataSerializers, written from the mod's calls.
package net.minecraft.network.syncher;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

import org.joml.Quaternionf;
import org.joml.Quaternionfc;
import org.joml.Vector3f;
import org.joml.Vector3fc;

/** The value types an entity can synch. Immutable values are shared, joml values copied. */
public final class EntityDataSerializers {
    /**
     * Only the copy step is modelled here; the game's serializers also carry a codec that writes
     * each value to the network, which this stub lacks.
     */
    public static final EntityDataSerializer<Byte> BYTE = new EntityDataSerializer<>(v -> v);
    public static final EntityDataSerializer<Integer> INT = new EntityDataSerializer<>(v -> v);
    public static final EntityDataSerializer<Float> FLOAT = new EntityDataSerializer<>(v -> v);
    public static final EntityDataSerializer<Boolean> BOOLEAN = new EntityDataSerializer<>(v -> v);
    public static final EntityDataSerializer<Optional<Component>> OPTIONAL_COMPONENT = new EntityDataSerializer<>(v -> v);
    public static final EntityDataSerializer<Optional<BlockPos>> OPTIONAL_BLOCK_POS = new EntityDataSerializer<>(v -> v);
    public static final EntityDataSerializer<Vector3fc> VECTOR3 = new EntityDataSerializer<>(Vector3f::new);
    public static final EntityDataSerializer<Quaternionfc> QUATERNION = new EntityDataSerializer<>(Quaternionf::new);

    private EntityDataSerializers() {
    }
}
