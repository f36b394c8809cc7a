// Stand-in for the host's net.minecraft.client.model.geom.ModelPart, written from the mod's calls.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * A baked model part: boxes and named children under a pose. Offsets are in model units
 * (1/16 block), rotations in radians.
 */
public final class ModelPart {
    public float x;
    public float y;
    public float z;
    public float xRot;
    public float yRot;
    public float zRot;
    public float xScale = 1;
    public float yScale = 1;
    public float zScale = 1;
    public boolean visible = true;

    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;
    private PartPose initialPose = PartPose.ZERO;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.children = children;
    }

    public boolean hasChild(String name) {
        return children.containsKey(name);
    }

    public ModelPart getChild(String name) {
        ModelPart child = children.get(name);
        if (child == null) {
            throw new NoSuchElementException("Can't find part " + name);
        }
        return child;
    }

    /** This part followed by all its descendants, depth first. */
    public List<ModelPart> getAllParts() {
        List<ModelPart> parts = new ArrayList<>();
        collect(parts);
        return parts;
    }

    private void collect(List<ModelPart> parts) {
        parts.add(this);
        for (ModelPart child : children.values()) {
            child.collect(parts);
        }
    }

    public void setInitialPose(PartPose pose) {
        initialPose = pose;
    }

    public void resetPose() {
        loadPose(initialPose);
    }

    public PartPose storePose() {
        return new PartPose(x, y, z, xRot, yRot, zRot, xScale, yScale, zScale);
    }

    public void loadPose(PartPose pose) {
        x = pose.x();
        y = pose.y();
        z = pose.z();
        xRot = pose.xRot();
        yRot = pose.yRot();
        zRot = pose.zRot();
        xScale = pose.xScale();
        yScale = pose.yScale();
        zScale = pose.zScale();
    }

    /** Moves the pose stack into this part's frame. */
    public void translateAndRotate(PoseStack pose) {
        pose.translate(x / 16f, y / 16f, z / 16f);
        if (xRot != 0 || yRot != 0 || zRot != 0) {
            pose.rotate(new Quaternionf().rotationZYX(zRot, yRot, xRot));
        }
        if (xScale != 1 || yScale != 1 || zScale != 1) {
            pose.scale(xScale, yScale, zScale);
        }
    }

    public void render(PoseStack pose, VertexConsumer out, int light, int overlay) {
        render(pose, out, light, overlay, -1);
    }

    /** Emits the boxes of this part and its visible children, four vertices per face. */
    public void render(PoseStack pose, VertexConsumer out, int light, int overlay, int color) {
        if (!visible || cubes.isEmpty() && children.isEmpty()) {
            return;
        }
        pose.pushPose();
        translateAndRotate(pose);
        for (Cube cube : cubes) {
            cube.emit(pose.last(), out, light, overlay, color);
        }
        for (ModelPart child : children.values()) {
            child.render(pose, out, light, overlay, color);
        }
        pose.popPose();
    }

    /** A box baked into six textured faces. */
    public static final class Cube {
        /** Per face: four corners of {x, y, z, u, v} in blocks and texture fractions. */
        private final float[][][] faces = new float[6][][];
        private final float[][] normals = new float[6][];

        /**
         * Takes no inflation amounts, mirror flag or set of visible faces, unlike the game's
         * cubes, so every box here is baked at its exact size, unmirrored and with all six faces.
         */
        public Cube(int u, int v, float x, float y, float z, float w, float h, float d,
                    int textureWidth, int textureHeight) {
            float x0 = x / 16f, y0 = y / 16f, z0 = z / 16f;
            float x1 = (x + w) / 16f, y1 = (y + h) / 16f, z1 = (z + d) / 16f;
            // Texture unwrap: the two y faces side by side on top, the four sides in a row below.
            float[] pu = {u, u + d, u + d + w, u + d + w + d, u + 2 * d + 2 * w};
            float[] pv = {v, v + d, v + d + h};
            for (int i = 0; i < pu.length; i++) pu[i] /= textureWidth;
            for (int i = 0; i < pv.length; i++) pv[i] /= textureHeight;
            float yFaceU2 = (u + d + 2 * w) / (float) textureWidth;
            face(0, 0, -1, 0, pu[1], pv[0], pu[2], pv[1],
                    x0, y0, z1, x1, y0, z1, x1, y0, z0, x0, y0, z0);
            face(1, 0, 1, 0, pu[2], pv[0], yFaceU2, pv[1],
                    x0, y1, z0, x1, y1, z0, x1, y1, z1, x0, y1, z1);
            face(2, 1, 0, 0, pu[0], pv[1], pu[1], pv[2],
                    x1, y0, z1, x1, y0, z0, x1, y1, z0, x1, y1, z1);
            face(3, 0, 0, -1, pu[1], pv[1], pu[2], pv[2],
                    x1, y0, z0, x0, y0, z0, x0, y1, z0, x1, y1, z0);
            face(4, -1, 0, 0, pu[2], pv[1], pu[3], pv[2],
                    x0, y0, z0, x0, y0, z1, x0, y1, z1, x0, y1, z0);
            face(5, 0, 0, 1, pu[3], pv[1], pu[4], pv[2],
                    x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1);
        }

        /** Corners in order top-left, top-right, bottom-right, bottom-left of the texture rectangle. */
        private void face(int index, float nx, float ny, float nz, float u0, float v0, float u1, float v1,
                          float ax, float ay, float az, float bx, float by, float bz,
                          float cx, float cy, float cz, float dx, float dy, float dz) {
            normals[index] = new float[]{nx, ny, nz};
            faces[index] = new float[][]{
                    {ax, ay, az, u0, v0}, {bx, by, bz, u1, v0}, {cx, cy, cz, u1, v1}, {dx, dy, dz, u0, v1}};
        }

        void emit(PoseStack.Pose pose, VertexConsumer out, int light, int overlay, int color) {
            Matrix4f m = pose.pose();
            Matrix3f nm = pose.normal();
            Vector3f p = new Vector3f();
            Vector3f n = new Vector3f();
            // All six faces are emitted for every cube, since this stub has no way to leave faces
            // out; the game's cubes emit only their visible faces.
            for (int f = 0; f < 6; f++) {
                float[] normal = normals[f];
                nm.transform(normal[0], normal[1], normal[2], n);
                if (n.lengthSquared() > 0) n.normalize();
                for (float[] c : faces[f]) {
                    m.transformPosition(c[0], c[1], c[2], p);
                    out.addVertex(p.x, p.y, p.z, color, c[3], c[4], overlay, light, n.x, n.y, n.z);
                }
            }
        }
    }
}
