/*
 * Draws every kind of ground-equipment entity from one baked model layer whose root has a child
 * part group per kind, named by that kind's id. createLayer builds each group from boxes through
 * BoxBuilder, which takes heights measured upward and turns them into the model's downward Y. On
 * each frame, draw fetches the group for the entity's kind and sets the angles of its moving parts
 * from turret yaw, elevation, tick time and the ticks since the entity's last action. It then
 * renders the group rotated by the body yaw and flipped upright. actionAge works out that action
 * age from a static map keyed by entity id, which every renderer instance shares.
 */
package com.oblenix.client.render;

import com.oblenix.ObleNixMod;
import com.oblenix.client.model.ObleNixModel;
import com.oblenix.client.model.F22TextureRegion;
import com.oblenix.entity.EquipmentKind;
import com.oblenix.entity.GroundEquipmentEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

/** One blocky model hosting every ground-equipment variant; only the active kind's part group is drawn. */
public class EquipmentRenderer extends ModEntityRenderer<GroundEquipmentEntity> {
    /**
     * The constructor bakes this location, so the definition returned by createLayer has to be
     * known under it.
     */
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(ObleNixMod.id("ground_equipment"), "main");
    /**
     * The single texture for every kind; createLayer lays its UV regions out on a 512 by 512
     * sheet.
     */
    public static final Identifier TEXTURE = ObleNixMod.id("textures/entity/ground_equipment.png");

    /**
     * Baked root holding every kind's group. draw changes the rotations of these parts in place
     * and they keep them between frames, so each animated case sets its angles again on every
     * frame, including back to zero when idle.
     */
    private final ModelPart root;

    public EquipmentRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.root = context.bakeLayer(LAYER);
        // Shadow radius in blocks, the same for every kind however large its model is.
        this.shadowRadius = 1.2F;
    }

    // ---- model builder -------------------------------------------------------------

    private static final class BoxBuilder {
        /**
         * Wraps the model library's box collection; the chains below pass its builder to
         * addOrReplaceChild once the boxes are added.
         */
        final ObleNixModel.Boxes boxes;

        /**
         * Each part group passes its own seed, from 400 upward.
         */
        BoxBuilder(int seed) {
            this.boxes = new ObleNixModel.Boxes(seed).boxy();
        }

        BoxBuilder add(F22TextureRegion region, float x, float up, float z, float w, float h, float d) {
            // Callers give the bottom height and size, and model Y grows downward, so the box
            // starts at the negated top: up 10 with h 8 gives y -18, spanning -18 to -10.
            boxes.add(region, x, -(up + h), z, w, h, d);
            return this;
        }

        /** A left/right pair of wheels with hubs at each given fore position. */
        BoxBuilder wheels(float half, float... zs) {
            // For each fore position, 6 by 12 by 12 tires sit just outside ±half, and 4 by 4 hubs
            // at height 4 and z+4 sit in the middle of the 12-long tire. With half 20 the tires
            // span x -26..-20 and 20..26, and the hubs stick 0.5 past each tire face.
            for (float z : zs) {
                add(F22TextureRegion.TIRE, -half - 6, 0, z, 6, 12, 12)
                        .add(F22TextureRegion.TIRE, half, 0, z, 6, 12, 12);
                add(F22TextureRegion.METAL, -half - 6.5f, 4, z + 4, 7, 4, 4)
                        .add(F22TextureRegion.METAL, half - 0.5f, 4, z + 4, 7, 4, 4);
            }
            // Returns itself so wheel calls chain with add.
            return this;
        }
    }

    private static PartPose at(float x, float up, float z) {
        // Same upward-height flip as add, for pivots: at(0, 18, 14) puts the pivot 18 units above
        // the parent's origin.
        return PartPose.offset(x, -up, z);
    }

    /**
     * draw looks up parts by these same names (kind ids, then "turret", "launcher", "head",
     * "array", "gun", "barrels", "arm", "reel"). Renaming a part here without changing draw makes
     * getChild fail for that kind.
     */
    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // -- Patriot battery: flat-bed semi truck with a ring launcher ----------------
        PartDefinition patriot = root.addOrReplaceChild(EquipmentKind.PATRIOT.id,
                new BoxBuilder(400)
                        .add(F22TextureRegion.METAL, -20, 10, -56, 40, 8, 112)     // chassis
                        .add(F22TextureRegion.DARK, -18, 6, -52, 4, 4, 104)        // rails
                        .add(F22TextureRegion.DARK, 14, 6, -52, 4, 4, 104)
                        .add(F22TextureRegion.SKIN, -18, 18, -56, 36, 20, 20)      // cab
                        .add(F22TextureRegion.DARK, -16, 38, -54, 32, 2, 16)       // cab roof
                        .add(F22TextureRegion.ACCENT, -19, 22, -57, 38, 6, 1)      // cab stripe
                        .add(F22TextureRegion.DARK, -27, 0, -52, 6, 14, 6)         // stabilizer legs
                        .add(F22TextureRegion.DARK, 21, 0, -52, 6, 14, 6)
                        .add(F22TextureRegion.DARK, -27, 0, 46, 6, 14, 6)
                        .add(F22TextureRegion.DARK, 21, 0, 46, 6, 14, 6)
                        .add(F22TextureRegion.METAL, -26, 12, -50, 6, 3, 4)        // leg swing arms
                        .add(F22TextureRegion.METAL, 20, 12, -50, 6, 3, 4)
                        .add(F22TextureRegion.METAL, -26, 12, 47, 6, 3, 4)
                        .add(F22TextureRegion.METAL, 20, 12, 47, 6, 3, 4)
                        .wheels(20, 22, 36)
                        .boxes.builder, PartPose.ZERO);
        // The pivot height of 18 is the top of the chassis (10 + 8), so the ring and bearing rest
        // on the bed. draw turns this part about Y.
        PartDefinition turret = patriot.addOrReplaceChild("turret",
                new BoxBuilder(401)
                        .add(F22TextureRegion.SKIN, -18, 0, -18, 36, 6, 36)        // ring
                        .add(F22TextureRegion.DARK, -20, 0, -20, 40, 2, 40)        // slew bearing
                        .add(F22TextureRegion.METAL, -16, 6, 8, 32, 6, 10)         // pintle mount
                        .boxes.builder, at(0, 18, 14));
        // four launch canisters in a 2x2 stack
        BoxBuilder canisters = new BoxBuilder(402);
        for (int col = 0; col < 2; col++) {
            for (int row = 0; row < 2; row++) {
                // Columns sit at x -17 and 1, both 16 wide, leaving a 2-unit gap at -1..1. Rows
                // start at 2 and 19, one unit apart. Each canister runs forward from z 0 to -96,
                // with a 1-deep front cap at -97 and a back plate at z 0..2.
                float x = col == 0 ? -17 : 1, y = 2 + row * 17;
                canisters.add(F22TextureRegion.SKIN, x, y, -96, 16, 16, 96)
                        .add(F22TextureRegion.ACCENT, x + 1, y + 1, -97, 14, 14, 1)
                        .add(F22TextureRegion.DARK, x + 2, y + 2, 0, 12, 12, 2);
            }
        }
        // Four rings along the stack. Bottom bars span 0..2 and top bars 36..38 above the top
        // canister's 35. Side bars at x -19..-17 and 17..19 frame the canisters' x -17..17.
        for (float z : new float[]{-90, -60, -30, -6}) {       // canister frames
            canisters.add(F22TextureRegion.DARK, -19, 0, z, 38, 2, 3)
                    .add(F22TextureRegion.DARK, -19, 36, z, 38, 2, 3)
                    .add(F22TextureRegion.DARK, -19, 2, z, 2, 34, 3)
                    .add(F22TextureRegion.DARK, 17, 2, z, 2, 34, 3);
        }
        // The pivot sits at the pintle mount's height and rear, and the canisters reach forward
        // from it, so the xRot set in draw tilts the whole stack about its back end.
        turret.addOrReplaceChild("launcher", canisters.boxes.builder, at(0, 8, 16));

        // -- Radar antenna: long-bed trailer with a slow-spinning head ----------------
        PartDefinition radar = root.addOrReplaceChild(EquipmentKind.RADAR_ANTENNA.id,
                new BoxBuilder(410)
                        .add(F22TextureRegion.METAL, -16, 10, -40, 32, 8, 80)      // chassis
                        .add(F22TextureRegion.SKIN, -14, 18, 14, 28, 18, 24)       // cab
                        .add(F22TextureRegion.DARK, -4, 18, -4, 8, 70, 8)          // mast
                        .add(F22TextureRegion.METAL, -6, 30, -6, 12, 2, 12)        // braces
                        .add(F22TextureRegion.METAL, -6, 60, -6, 12, 2, 12)
                        .add(F22TextureRegion.DARK, -23, 0, -38, 5, 12, 5)         // legs
                        .add(F22TextureRegion.DARK, 18, 0, -38, 5, 12, 5)
                        .add(F22TextureRegion.DARK, -23, 0, 33, 5, 12, 5)
                        .add(F22TextureRegion.DARK, 18, 0, 33, 5, 12, 5)
                        .wheels(16, 18)
                        .boxes.builder, PartPose.ZERO);
        // The head pivots at height 88, the top of the mast (18 + 70), and draw spins it about Y.
        PartDefinition head = radar.addOrReplaceChild("head",
                new BoxBuilder(411)
                        .add(F22TextureRegion.METAL, -4, 0, -4, 8, 8, 8)           // bearing
                        .add(F22TextureRegion.DARK, -2, 8, -14, 4, 4, 14)          // feed horn
                        .add(F22TextureRegion.METAL, -3, 6, -20, 6, 6, 4)
                        .boxes.builder, at(0, 88, 0));
        // This offset is given straight to PartPose rather than through at, so Y -26 already means
        // 26 up. The array is then tilted 15 degrees about X, and its boxes span ±18 around that
        // pivot.
        head.addOrReplaceChild("array",
                new BoxBuilder(412)
                        .add(F22TextureRegion.SKIN_UNDER, -32, -18, -2, 64, 36, 3)  // reflector
                        .add(F22TextureRegion.DARK, -33, -19, 1, 66, 38, 2)         // back truss
                        .add(F22TextureRegion.METAL, -32, -18, -3, 64, 2, 1)
                        .add(F22TextureRegion.METAL, -32, 16, -3, 64, 2, 1)
                        .boxes.builder, PartPose.offsetAndRotation(0, -26, 4, (float) Math.toRadians(-15), 0, 0));

        // -- Ship radar: pedestal mast with a tilted spinning array -------------------
        PartDefinition shipRadar = root.addOrReplaceChild(EquipmentKind.SHIP_RADAR.id,
                new BoxBuilder(415)
                        .add(F22TextureRegion.DARK, -8, 0, -8, 16, 4, 16)          // pedestal foot
                        .add(F22TextureRegion.METAL, -4, 4, -4, 8, 26, 8)          // pedestal
                        .add(F22TextureRegion.DARK, -6, 28, -6, 12, 4, 12)
                        .boxes.builder, PartPose.ZERO);
        // The pivot height of 32 is the top of the pedestal cap (28 + 4).
        PartDefinition shipHead = shipRadar.addOrReplaceChild("head",
                new BoxBuilder(416)
                        .add(F22TextureRegion.METAL, -3, 0, -3, 6, 6, 6)           // bearing
                        .add(F22TextureRegion.DARK, -2, 4, -16, 4, 4, 16)          // feed
                        .boxes.builder, at(0, 32, 0));
        BoxBuilder shipDish = new BoxBuilder(417);
        // Eleven 1-wide slats centred on multiples of 6: i = -5 gives x -30.5..-29.5 and i = 5
        // gives 29.5..30.5, each running 28 high around the pivot.
        for (int i = -5; i <= 5; i++) {                              // slatted dish: vertical slats
            shipDish.add(F22TextureRegion.DARK, i * 6 - 0.5f, -14, -1, 1, 28, 1);
        }
        // Five 62-wide bars starting at heights -12.5, -6.5, -0.5, 5.5 and 11.5, crossing the
        // slats inside the ±14 span.
        for (int j = -2; j <= 2; j++) {                              // horizontal truss bars
            shipDish.add(F22TextureRegion.DARK, -31, j * 6 - 0.5f, -1, 62, 1, 1);
        }
        // Rims at -15..-13 and 13..15 bracket the slats' -14..14 span top and bottom.
        shipDish.add(F22TextureRegion.METAL, -32, -15, 0, 64, 2, 2)  // rim
                .add(F22TextureRegion.METAL, -32, 13, 0, 64, 2, 2);
        // A raw offset again: 14 up and 16 forward, which is the front end of the feed (z -16..0).
        // The array is tilted 10 degrees.
        shipHead.addOrReplaceChild("array", shipDish.boxes.builder,
                PartPose.offsetAndRotation(0, -14, -16, (float) Math.toRadians(-10), 0, 0));

        // -- CIWS: base with a rotating turret and gatling gun -------------------------
        PartDefinition ciws = root.addOrReplaceChild(EquipmentKind.CIWS.id,
                new BoxBuilder(420)
                        .add(F22TextureRegion.DARK, -14, 0, -14, 28, 10, 28)       // base plate
                        .add(F22TextureRegion.SKIN, -11, 10, -11, 22, 14, 22)      // drum housing
                        .boxes.builder, PartPose.ZERO);
        // The mount pivots at height 24, the top of the drum housing (10 + 14). draw yaws it while
        // the base stays still.
        PartDefinition mount = ciws.addOrReplaceChild("turret",
                new BoxBuilder(421)
                        .add(F22TextureRegion.SKIN, -12, 0, -10, 24, 12, 20)       // shroud
                        .add(F22TextureRegion.SKIN_UNDER, -9, 12, -6, 18, 12, 18)
                        .add(F22TextureRegion.SKIN_UNDER, -8, 24, -5, 16, 6, 16)   // feed trays
                        .add(F22TextureRegion.SKIN_UNDER, -6, 30, -3, 12, 4, 12)
                        .add(F22TextureRegion.DARK, -13, 2, -4, 2, 8, 10)          // cheek pads
                        .add(F22TextureRegion.DARK, 11, 2, -4, 2, 8, 10)
                        .boxes.builder, at(0, 24, 0));
        // The gun pivots inside the shroud, so elevation tilts the trunnion block and everything
        // attached to it.
        PartDefinition gun = mount.addOrReplaceChild("gun",
                new BoxBuilder(422)
                        .add(F22TextureRegion.METAL, -6, -4, -6, 12, 10, 16)       // trunnion block
                        .add(F22TextureRegion.DARK, -4, -3, -12, 8, 8, 6)
                        .boxes.builder, at(0, 6, -6));
        // The barrel cluster is centred on x = 0 and y = 0 around this pivot, so the zRot spin set
        // in draw turns it about its own long axis.
        gun.addOrReplaceChild("barrels",
                new BoxBuilder(423)
                        .add(F22TextureRegion.DARK, -3, -3, -44, 6, 6, 38)         // barrel cluster
                        .add(F22TextureRegion.METAL, -4, -4, -46, 8, 8, 3)         // flash hider
                        .add(F22TextureRegion.METAL, -4, -4, -24, 8, 8, 2)         // barrel clamp
                        .boxes.builder, at(0, 0, -6));

        // -- Command console: wide low station with an upright screen ------------------
        root.addOrReplaceChild(EquipmentKind.COMMAND_CONSOLE.id,
                new BoxBuilder(430)
                        .add(F22TextureRegion.SKIN, -24, 0, -14, 48, 14, 28)       // body
                        .add(F22TextureRegion.DARK, -24, 14, -14, 48, 2, 28)
                        .add(F22TextureRegion.CONSOLE, -22, 16, -12, 44, 1, 20)    // desk
                        .add(F22TextureRegion.METAL, -22, 13, -20, 44, 2, 6)       // instrument bar
                        .add(F22TextureRegion.CONSOLE, -20, 15, -19, 40, 1, 4)
                        .add(F22TextureRegion.DARK, -25, 16, 10, 50, 34, 3)        // screen frame
                        .add(F22TextureRegion.CONSOLE, -23, 18, 9, 46, 30, 1)      // screen bezel
                        .add(F22TextureRegion.GLASS, -23, 18, 8.8f, 46, 30, 0.2f)
                        .add(F22TextureRegion.DARK, -4, 0, 8, 8, 16, 6)            // pedestal
                        .add(F22TextureRegion.METAL, -26, 0, -16, 4, 2, 32)        // rails
                        .add(F22TextureRegion.METAL, 22, 0, -16, 4, 2, 32)
                        .boxes.builder, PartPose.ZERO);

        // -- Munitions loader: forklift-bed truck ---------------------------------------
        PartDefinition loader = root.addOrReplaceChild(EquipmentKind.MUNITIONS_LOADER.id,
                new BoxBuilder(440)
                        .add(F22TextureRegion.SKIN, -12, 6, -20, 24, 10, 40)       // body
                        .add(F22TextureRegion.DARK, -8, 16, 8, 16, 4, 10)          // seat
                        .add(F22TextureRegion.DARK, -8, 20, 16, 16, 12, 2)         // hoop
                        .add(F22TextureRegion.METAL, -10, 16, -18, 20, 2, 8)       // fork carriage
                        .add(F22TextureRegion.ACCENT, -12.5f, 10, -21, 25, 2, 1)
                        .wheels(12, -18, 10)
                        .boxes.builder, PartPose.ZERO);
        loader.addOrReplaceChild("arm",
                new BoxBuilder(441)
                        .add(F22TextureRegion.METAL, -3, 0, -34, 6, 4, 34)         // mast-and-fork boom
                        .add(F22TextureRegion.DARK, -9, -2, -42, 18, 4, 10)        // forks
                        .add(F22TextureRegion.METAL, -9, 2, -42, 2, 4, 10)
                        .add(F22TextureRegion.METAL, 7, 2, -42, 2, 4, 10)
                        .boxes.builder, at(0, 16, -14));

        // -- Fuel truck: tanker behind a cab ---------------------------------------------
        PartDefinition truck = root.addOrReplaceChild(EquipmentKind.FUEL_TRUCK.id,
                new BoxBuilder(450)
                        .add(F22TextureRegion.DARK, -15, 6, -48, 30, 4, 98)        // frame rails
                        .add(F22TextureRegion.SKIN, -15, 10, -48, 30, 22, 22)      // cab
                        .add(F22TextureRegion.GLASS, -13, 22, -48.6f, 26, 9, 0.8f)
                        .add(F22TextureRegion.SKIN, -15, 10, -24, 30, 24, 70)      // tank (stepped,
                        .add(F22TextureRegion.SKIN, -13, 34, -22, 26, 3, 66)       //  narrowing top)
                        .add(F22TextureRegion.SKIN, -10, 37, -18, 20, 2, 58)
                        .add(F22TextureRegion.METAL, -16, 18, -10, 1, 2, 50)       // tank bands
                        .add(F22TextureRegion.METAL, 15, 18, -10, 1, 2, 50)
                        .add(F22TextureRegion.ACCENT, -15.5f, 26, -20, 1, 4, 30)   // stripes
                        .add(F22TextureRegion.ACCENT, 14.5f, 26, -20, 1, 4, 30)
                        .add(F22TextureRegion.METAL, -6, 10, 46, 12, 4, 4)         // rear hitch
                        .add(F22TextureRegion.DARK, -14, 32, -46, 28, 2, 16)       // cab roof
                        .wheels(15, -44, 22, 34)
                        .boxes.builder, PartPose.ZERO);
        truck.addOrReplaceChild("reel",
                new BoxBuilder(451)
                        .add(F22TextureRegion.METAL, -10, -6, -2, 20, 12, 4)       // reel arms
                        .add(F22TextureRegion.DARK, -8, -5, -3, 16, 10, 6)         // drum
                        .add(F22TextureRegion.METAL, -1, -7, -1, 2, 14, 2)         // drum axle
                        .boxes.builder, at(0, 22, 49));

        // Texture size the UV regions are mapped against, matching the 512 by 512 sheet noted
        // above.
        return LayerDefinition.create(mesh, 512, 512);
    }

    // ---- rendering ------------------------------------------------------------------

    @Override
    protected void draw(GroundEquipmentEntity entity, float partialTick, PoseStack pose,
                        MultiBufferSource buffers, int packedLight) {
        EquipmentKind kind = entity.kind();
        // The root holds every kind's group, but only this child is rendered.
        ModelPart model = root.getChild(kind.id);

        float baseYaw = entity.getYRot();
        // The turret part is a child of the yawed body, so the entity's turret yaw is made
        // relative to the body. wrapDegrees keeps the shortest turn: body 170 and turret -170 give
        // -340, which wraps to 20.
        float relative = Mth.wrapDegrees(entity.turretYaw(partialTick) - baseYaw);
        float elevation = entity.elevation(partialTick);
        // Fractional tick time, so spins advance smoothly between ticks.
        float time = entity.tickCount + partialTick;
        int sinceAction = actionAge(entity, time);

        switch (kind) {
            case PATRIOT -> {
                ModelPart turret = model.getChild("turret");
                turret.yRot = (float) Math.toRadians(relative);
                turret.getChild("launcher").xRot = (float) Math.toRadians(-elevation);
            }
            case CIWS -> {
                ModelPart turret = model.getChild("turret");
                turret.yRot = (float) Math.toRadians(relative);
                ModelPart gun = turret.getChild("gun");
                gun.xRot = (float) Math.toRadians(-elevation);
                // Barrels spin at 1.4 radians per tick for the first 10 ticks after an action,
                // then snap back to 0.
                gun.getChild("barrels").zRot = sinceAction < 10 ? time * 1.4f : 0;   // barrel spin
            }
            // 0.157 radians per tick gives a full turn in about 40 ticks (2π / 0.157 ≈ 40). Both
            // radar kinds share the part name "head".
            case RADAR_ANTENNA, SHIP_RADAR -> model.getChild("head").yRot = time * 0.157f;
            case MUNITIONS_LOADER -> {
                // Arm raises and lowers over 30 ticks after an action.
                float lift = sinceAction < 30 ? Mth.sin(sinceAction / 30f * (float) Math.PI) : 0;
                model.getChild("arm").xRot = -lift * 0.45f;
            }
            // The reel turns at 0.30 radians per tick for 12 ticks after an action, then is reset
            // to 0.
            case FUEL_TRUCK -> model.getChild("reel").xRot =              // hose wind/unwind
                    (sinceAction < 12 ? time * 0.30f : 0);
            // The remaining kind, the command console, has no moving model parts; its animation is
            // the overlay below.
            default -> { }
        }

        pose.pushPose();
        // The yaw is negated to match the model's facing.
        pose.rotate(Axis.YP.rotationDegrees(-baseYaw));
        // Model coordinates grow downward, so this 180 degree turn about X stands the model
        // upright. It also mirrors Z, which is why forward-facing parts were built toward negative
        // z.
        pose.rotate(Axis.XP.rotationDegrees(180.0F));
        model.render(pose, buffers.getBuffer(RenderTypes.entityCutout(TEXTURE)), packedLight, OverlayTexture.NO_OVERLAY);
        pose.popPose();

        // The overlay gets its own push and pop, so it starts from the entity origin without the X
        // flip above.
        if (kind == EquipmentKind.COMMAND_CONSOLE) {
            // Screen overlay: a translucent disc with a rotating sweep line.
            pose.pushPose();
            pose.rotate(Axis.YP.rotationDegrees(-baseYaw));
            // Units here are blocks (16 model units each), and the translate comes after the yaw,
            // so the offset follows the console's facing. 1.075 sits just above the desk top at 17
            // units (1.0625 blocks).
            pose.translate(0.0F, 1.075F, -0.15F);
            pose.rotate(Axis.XP.rotationDegrees(90.0F));
            // Both discs go into one buffer from this render type.
            VertexConsumer vc = buffers.getBuffer(RenderTypes.lightning());
            EffectGeometry.disc(pose, vc, 0, 0, 0, 0.55f, 0.55f, EffectGeometry.argb(0.35f, 40, 220, 90));
            // The rotation comes after the background disc, so only the sweep line turns, at 0.12
            // radians per tick.
            pose.rotate(Axis.ZP.rotation(time * 0.12f));          // slow scanner sweep line
            EffectGeometry.disc(pose, vc, 0, 0.27f, -0.01f, 0.03f, 0.27f, EffectGeometry.argb(0.8f, 120, 255, 140));
            pose.popPose();
        }
    }

    /** Ticks since the last `action` as of `time` — animations start from observed state, so
        a freshly tracked entity never plays a stale past event. */
    private static int actionAge(GroundEquipmentEntity entity, float time) {
        // The entity's counter changes when it acts; a change is what restarts the age.
        int counter = entity.actionCounter();
        // Pruning runs only when an id is first seen. It drops ids whose entity this entity's
        // level no longer finds.
        if (!LAST.containsKey(entity.getId())) {
            LAST.keySet().removeIf(id -> entity.level().getEntity(id) == null);
        }
        // A new entry stores the current counter and tick -1000, so the first age is time + 1000.
        // That is past every animation window (at most 30), so nothing replays on first sight.
        Integer[] last = LAST.computeIfAbsent(entity.getId(), id -> new Integer[]{counter, -1000});
        // Any change in the counter, up or down, restarts the age at the current whole tick.
        if (last[0] != counter) {
            last[0] = counter;
            last[1] = (int) time;
        }
        // Example: a change seen at time 120.6 stores 120, and at time 125.3 this returns 5.
        return (int) time - last[1];
    }

    /**
     * This map is static and shared by all renderer instances. Entries for entities no longer in
     * the level are dropped whenever a new entity is first seen.
     */
    private static final Map<Integer, Integer[]> LAST = new HashMap<>();

    public Identifier getTextureLocation(GroundEquipmentEntity entity) {
        // Every kind shares one texture, matching the one used in draw.
        return TEXTURE;
    }
}
