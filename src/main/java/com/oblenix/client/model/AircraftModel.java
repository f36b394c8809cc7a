/*
 * Wraps a baked model root, keeps its three required top-level children, and offers the name
 * lookup that AircraftAnimator uses for every optional part.
 */
package com.oblenix.client.model;

import net.minecraft.client.model.geom.ModelPart;

import org.jetbrains.annotations.Nullable;

public final class AircraftModel {
    public final ModelPart root;
    public final ModelPart airframe;
    public final ModelPart canopy;
    public final ModelPart emissive;

    public AircraftModel(ModelPart root) {
        this.root = root;
        // getChild fails on a missing name, so every model needs airframe, canopy and emissive
        // children.
        this.airframe = root.getChild("airframe");
        this.canopy = root.getChild("canopy");
        this.emissive = root.getChild("emissive");
    }

    /** Finds a named part among the parent's children or the children of any of its descendants. */
    @Nullable
    public static ModelPart find(ModelPart parent, String name) {
        if (parent.hasChild(name)) {
            return parent.getChild(name);
        }
        // getAllParts lists the parent first, which was already checked, so index 0 is skipped;
        // the first match in traversal order wins when names repeat.
        for (ModelPart child : parent.getAllParts().subList(1, parent.getAllParts().size())) {
            if (child.hasChild(name)) {
                return child.getChild(name);
            }
        }
        return null;
    }
}
