/*
 * Extends two Level lookups with the part entities that FabricParts holds for each level. An id
 * lookup falls back to FabricParts only when vanilla found nothing. An area query appends matching
 * parts to the list vanilla has already built.
 */
package com.oblenix.fabric.mixin;

import com.oblenix.fabric.FabricParts;
import com.oblenix.platform.PartEntityBase;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Makes the part hitboxes FabricParts indexes visible to the level's entity lookups. */
@Mixin(Level.class)
public abstract class LevelMixin {

    /**
     * RETURN lets vanilla's own entity and part search run first.
     */
    @Inject(method = "getEntityOrPart", at = @At("RETURN"), cancellable = true)
    private void oblenix$findPart(int id, CallbackInfoReturnable<Entity> cir) {
        // A non-null vanilla result is kept; parts only fill ids vanilla did not resolve.
        if (cir.getReturnValue() == null) {
            // The cast through Object reaches the Level instance this mixin is applied to.
            PartEntityBase<?> part = FabricParts.get((Level) (Object) this, id);
            if (part != null) cir.setReturnValue(part);
        }
    }

    /** Parts meeting the area join the result, except those of the entity asking. */
    @Inject(method = "getEntities(Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/phys/AABB;Ljava/util/function/Predicate;)Ljava/util/List;",
            at = @At("RETURN"))
    private void oblenix$addParts(@Nullable Entity except, AABB area, Predicate<? super Entity> filter,
                                  CallbackInfoReturnable<List<Entity>> cir) {
        // Every part of the level is visited; the box test below does the spatial filtering.
        for (PartEntityBase<?> part : FabricParts.parts((Level) (Object) this)) {
            // With a null except, neither identity check excludes anything, since each part's
            // parent is non-null. The filter runs last, only on parts already inside the area.
            if (part != except && part.getParent() != except && part.getBoundingBox().intersects(area)
                    && filter.test(part)) {
                // Adds to the list vanilla returned in place, so parts come after vanilla's
                // entities.
                cir.getReturnValue().add(part);
            }
        }
    }
}
