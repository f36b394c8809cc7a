// Stand-in for the host's net.minecraft.client.renderer.MultiBufferSource, written from the mod's calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.renderer.rendertype.RenderType;

/** Hands out one vertex consumer per render type. */
public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    /** The frame's buffers: each one counts the vertices drawn into it. */
    final class BufferSource implements MultiBufferSource {
        private final Map<RenderType, VertexCounter> buffers = new LinkedHashMap<>();

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            return buffers.computeIfAbsent(type, t -> new VertexCounter());
        }

        /** Vertices drawn since the last {@link #endBatch()}. */
        public int vertexCount() {
            int total = 0;
            for (VertexCounter counter : buffers.values()) {
                total += counter.vertices;
            }
            return total;
        }

        /** Vertices drawn per render type since the last {@link #endBatch()}. */
        public Map<RenderType, Integer> vertexCounts() {
            Map<RenderType, Integer> counts = new LinkedHashMap<>();
            buffers.forEach((type, counter) -> counts.put(type, counter.vertices));
            return counts;
        }

        public void endBatch() {
            buffers.clear();
        }
    }

    /** Counts vertices; their attributes are accepted and dropped. */
    final class VertexCounter implements VertexConsumer {
        private int vertices;

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            vertices++;
            return this;
        }

        @Override
        public VertexConsumer setColor(int red, int green, int blue, int alpha) {
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            return this;
        }

        @Override
        public VertexConsumer setUv1(int u, int v) {
            return this;
        }

        @Override
        public VertexConsumer setUv2(int u, int v) {
            return this;
        }

        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            return this;
        }
    }
}
