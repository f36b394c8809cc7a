/*
 * Collects vertices written through getBuffer, one recorder per render type, and replays them
 * later into consumers supplied by a SubmitNodeCollector. submit queues one custom-geometry
 * callback per non-empty recorder and then clears the map; each callback keeps its recorder alive
 * and copies the stored attributes into the collector's consumer when invoked. Each attribute
 * setter writes to the most recently added vertex, so addVertex must come first.
 */
package com.oblenix.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;

/**
 * Records vertices per render type and hands them over later as custom
 * geometry through a {@link SubmitNodeCollector}.
 *
 * <p>Recording is array-backed and doubles in size when full. Each vertex
 * remembers which optional attributes were set, and replay emits only
 * those.</p>
 */
public final class DeferredBuffers implements MultiBufferSource {

    /**
     * Insertion order keeps submission in the order render types were first requested.
     */
    private final Map<RenderType, Recorder> recorders = new LinkedHashMap<>();

    @Override
    public VertexConsumer getBuffer(RenderType type) {
        // Repeated requests for one type between submits return the same recorder, so its vertices
        // accumulate.
        return recorders.computeIfAbsent(type, t -> new Recorder());
    }

    /** Queue every recorded buffer for deferred emission. Cleared thereafter. */
    public void submit(PoseStack pose, SubmitNodeCollector collector) {
        for (Map.Entry<RenderType, Recorder> entry : recorders.entrySet()) {
            Recorder recorder = entry.getValue();
            if (recorder.count > 0) {
                // The lambda captures the recorder, so its data outlives the clear below until the
                // collector replays it.
                collector.submitCustomGeometry(pose, entry.getKey(), (p, consumer) -> recorder.replay(consumer));
            }
        }
        // Reset after queueing so a reused instance does not submit twice.
        recorders.clear();
    }

    private static final class Recorder implements VertexConsumer {
        /**
         * Bit flags in flags[i] marking which optional attributes vertex i received.
         */
        private static final int COLOR = 1, UV = 2, UV1 = 4, UV2 = 8, NORMAL = 16;

        private int count;
        private float[] position = new float[64 * 3];
        private float[] uv = new float[64 * 2];
        private float[] normal = new float[64 * 3];
        private int[] color = new int[64];
        private int[] uv1 = new int[64];
        private int[] uv2 = new int[64];
        /**
         * Its length is the current capacity shared by all parallel arrays.
         */
        private int[] flags = new int[64];

        /**
         * Setters called before any addVertex get index -1 and throw.
         */
        private int last() {
            return count - 1;
        }

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            // Capacity doubles when full, 64 then 128 then 256, and all seven arrays grow
            // together.
            if (count == flags.length) {
                int n = count * 2;
                position = Arrays.copyOf(position, n * 3);
                uv = Arrays.copyOf(uv, n * 2);
                normal = Arrays.copyOf(normal, n * 3);
                color = Arrays.copyOf(color, n);
                uv1 = Arrays.copyOf(uv1, n);
                uv2 = Arrays.copyOf(uv2, n);
                flags = Arrays.copyOf(flags, n);
            }
            int i = count++;
            position[i * 3] = x;
            position[i * 3 + 1] = y;
            position[i * 3 + 2] = z;
            // A new vertex starts with no attributes; setters then OR in their bit.
            flags[i] = 0;
            return this;
        }

        public VertexConsumer setUv3(float u, float v) {
            // Not recorded.
            return this;
        }

        @Override
        public VertexConsumer setColor(int red, int green, int blue, int alpha) {
            int i = last();
            // Packed as ARGB so replay can split it back into the channel order setColor takes.
            color[i] = (alpha & 255) << 24 | (red & 255) << 16 | (green & 255) << 8 | (blue & 255);
            flags[i] |= COLOR;
            return this;
        }

        public VertexConsumer setColor(int argb) {
            int i = last();
            color[i] = argb;
            flags[i] |= COLOR;
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            int i = last();
            uv[i * 2] = u;
            uv[i * 2 + 1] = v;
            flags[i] |= UV;
            return this;
        }

        @Override
        public VertexConsumer setUv1(int u, int v) {
            int i = last();
            // u keeps its low 16 bits and v fills the high half; replay splits them with & 0xFFFF
            // and >>> 16.
            uv1[i] = (u & 0xFFFF) | (v << 16);
            flags[i] |= UV1;
            return this;
        }

        @Override
        public VertexConsumer setUv2(int u, int v) {
            int i = last();
            uv2[i] = (u & 0xFFFF) | (v << 16);
            flags[i] |= UV2;
            return this;
        }

        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            int i = last();
            normal[i * 3] = x;
            normal[i * 3 + 1] = y;
            normal[i * 3 + 2] = z;
            flags[i] |= NORMAL;
            return this;
        }

        /**
         * Line width is accepted and discarded, so replay never sets it.
         */
        public VertexConsumer setLineWidth(float width) {
            return this;
        }

        /**
         * Only attributes whose flag bit is set are forwarded, in a fixed order after addVertex.
         */
        void replay(VertexConsumer out) {
            for (int i = 0; i < count; i++) {
                int f = flags[i];
                out.addVertex(position[i * 3], position[i * 3 + 1], position[i * 3 + 2]);
                if ((f & COLOR) != 0) {
                    int c = color[i];
                    out.setColor(c >> 16 & 255, c >> 8 & 255, c & 255, c >>> 24);
                }
                if ((f & UV) != 0) {
                    out.setUv(uv[i * 2], uv[i * 2 + 1]);
                }
                if ((f & UV1) != 0) {
                    out.setUv1(uv1[i] & 0xFFFF, uv1[i] >>> 16);
                }
                if ((f & UV2) != 0) {
                    out.setUv2(uv2[i] & 0xFFFF, uv2[i] >>> 16);
                }
                if ((f & NORMAL) != 0) {
                    out.setNormal(normal[i * 3], normal[i * 3 + 1], normal[i * 3 + 2]);
                }
            }
        }
    }
}
