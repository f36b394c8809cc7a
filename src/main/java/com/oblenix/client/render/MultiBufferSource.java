package com.oblenix.client.render;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.rendertype.RenderType;

/**
 * Minimal buffer source: every effect builder in this package needs
 * "one vertex consumer for layer X" and nothing else.
 */
public interface MultiBufferSource {
    /**
     * Called once for each layer a renderer draws into during draw.
     */
    VertexConsumer getBuffer(RenderType renderType);
}
