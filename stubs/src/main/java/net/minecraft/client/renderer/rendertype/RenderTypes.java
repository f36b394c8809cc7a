// Stand-in for the host's net.minecraft.client.renderer.rendertype.RenderTypes, written from the mod's calls.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

/** The drawing passes the mod asks for. */
public final class RenderTypes {
    private static final RenderType LIGHTNING = new RenderType("lightning", null);

    private RenderTypes() {
    }

    public static RenderType lightning() {
        return LIGHTNING;
    }

    public static RenderType entityCutout(Identifier texture) {
        return new RenderType("entity_cutout", texture);
    }

    public static RenderType entityTranslucent(Identifier texture) {
        return new RenderType("entity_translucent", texture);
    }

    public static RenderType entityTranslucentEmissive(Identifier texture) {
        return new RenderType("entity_translucent_emissive", texture);
    }

    public static RenderType eyes(Identifier texture) {
        return new RenderType("eyes", texture);
    }

    public static RenderType text(Identifier texture) {
        return new RenderType("text", texture);
    }
}
