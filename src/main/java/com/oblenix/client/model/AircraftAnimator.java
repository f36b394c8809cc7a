/*
 * Poses an aircraft model every frame from the entity's current state. The constructor looks up
 * each named part once through AircraftModel.find, keeps absent parts as null, and gathers
 * repeated parts (swivel nozzles, propellers, nozzle petals, wing pieces, station store variants)
 * into lists and arrays. animate first resets every part to its default pose and then adds offsets
 * and sets visibility from values interpolated at the partial tick. Because the rotation and
 * visibility helpers skip null parts, the same code runs on models that lack any of these parts.
 */
package com.oblenix.client.model;

import com.oblenix.aircraft.AircraftType;
import com.oblenix.animation.AircraftAnimationState;
import com.oblenix.config.F22ClientConfig;
import com.oblenix.entity.AircraftEntity;
import com.oblenix.flight.AircraftMath;
import com.oblenix.system.LandingGearSystem;
import com.oblenix.weapon.Loadout;
import com.oblenix.weapon.MissileType;
import com.oblenix.weapon.WeaponBay;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

import org.jetbrains.annotations.Nullable;

/** Reads aircraft state each frame and poses the model. */
public final class AircraftAnimator {
    /**
     * Degrees-to-radians factor (π/180); every angle below is written in degrees and multiplied by
     * this, because ModelPart rotations are in radians.
     */
    private static final float DEG = 0.017453292F;
    /**
     * Hook angle at full deployment; hook progress 0.5 gives -20 degrees about X.
     */
    private static final float HOOK_DOWN_DEGREES = 40.0F;
    private final AircraftModel model;
    private final AircraftType type;
    @Nullable
    private final ModelPart leftFlap;
    @Nullable
    private final ModelPart rightFlap;
    @Nullable
    private final ModelPart leftAileron;
    @Nullable
    private final ModelPart rightAileron;
    @Nullable
    private final ModelPart leftSlat;
    @Nullable
    private final ModelPart rightSlat;
    @Nullable
    private final ModelPart leftStab;
    @Nullable
    private final ModelPart rightStab;
    @Nullable
    private final ModelPart leftRudder;
    @Nullable
    private final ModelPart rightRudder;
    @Nullable
    private final ModelPart leftUpperPetal;
    @Nullable
    private final ModelPart leftLowerPetal;
    @Nullable
    private final ModelPart rightUpperPetal;
    @Nullable
    private final ModelPart rightLowerPetal;
    @Nullable
    private final ModelPart frontGear;
    @Nullable
    private final ModelPart leftGear;
    @Nullable
    private final ModelPart rightGear;
    @Nullable
    private final ModelPart frontDoorLeft;
    @Nullable
    private final ModelPart frontDoorRight;
    @Nullable
    private final ModelPart leftGearDoor;
    @Nullable
    private final ModelPart rightGearDoor;
    @Nullable
    private final ModelPart leftBayDoor;
    @Nullable
    private final ModelPart rightBayDoor;
    @Nullable
    private final ModelPart mainDoorLeft;
    @Nullable
    private final ModelPart mainDoorRight;
    @Nullable
    private final ModelPart leftBayMissile;
    @Nullable
    private final ModelPart rightBayMissile;
    @Nullable
    private final ModelPart mainMissileLeft;
    @Nullable
    private final ModelPart mainMissileRight;
    @Nullable
    private final ModelPart leftWing;
    @Nullable
    private final ModelPart rightWing;
    @Nullable
    private final ModelPart tailhook;
    @Nullable
    private final ModelPart leftGearIn;
    @Nullable
    private final ModelPart rightGearIn;
    @Nullable
    private final ModelPart leftGearOut;
    @Nullable
    private final ModelPart rightGearOut;
    @Nullable
    private final ModelPart tailGear;
    @Nullable
    private final ModelPart ramp;
    @Nullable
    private final ModelPart cargoDoor;
    @Nullable
    private final ModelPart radar;
    @Nullable
    private final ModelPart turret;
    @Nullable
    private final ModelPart barrel;
    @Nullable
    private final ModelPart bowPlanes;
    @Nullable
    private final ModelPart sternPlanes;
    @Nullable
    private final ModelPart periscope;
    @Nullable
    private final ModelPart shipRudder;
    @Nullable
    private final ModelPart leftCanard;
    @Nullable
    private final ModelPart rightCanard;
    @Nullable
    private final ModelPart elevator;
    @Nullable
    private final ModelPart rotorMain;
    @Nullable
    private final ModelPart rotorTail;
    /**
     * Filled in index order and stopped at the first missing index, so list position matches the
     * part's number.
     */
    private final java.util.List<ModelPart> propellers = new java.util.ArrayList<>();
    private final java.util.List<ModelPart> petals = new java.util.ArrayList<>();
    /**
     * Parts whose visibility follows the realistic-models setting on every frame.
     */
    private final java.util.List<ModelPart> details = new java.util.ArrayList<>();
    /**
     * One slot per station of the aircraft type; a slot is null when the model has no "station_i"
     * part.
     */
    private final ModelPart[] stations;
    private final java.util.List<ModelPart> swivelNozzles = new java.util.ArrayList<>();
    @Nullable
    private final ModelPart liftFanDoor;
    @Nullable private final ModelPart boomTube;
    @Nullable private final ModelPart rotorRear;
    @Nullable private final ModelPart deflector0;
    @Nullable private final ModelPart deflector1;
    /**
     * Index 0 holds the left wing's pieces and index 1 the right's, so a lost wing can be hidden
     * as one group.
     */
    private final java.util.List<java.util.List<ModelPart>> wings = java.util.List.of(new java.util.ArrayList<>(), new java.util.ArrayList<>());
    /** [station][store ordinal] — non-null where that station has a model for that store. */
    private final ModelPart[][] stationVariants;

    /**
     * All name searches happen here, once, so animate only reads stored references.
     */
    public AircraftAnimator(AircraftModel model, AircraftType type) {
        this.model = model;
        this.type = type;
        ModelPart airframe = model.airframe;
        this.leftFlap = AircraftModel.find(airframe, "left_flap");
        this.rightFlap = AircraftModel.find(airframe, "right_flap");
        this.leftAileron = AircraftModel.find(airframe, "left_aileron");
        this.rightAileron = AircraftModel.find(airframe, "right_aileron");
        this.leftSlat = AircraftModel.find(airframe, "left_slat");
        this.rightSlat = AircraftModel.find(airframe, "right_slat");
        // Swivel nozzles 0 to 3; missing ones are skipped, so the list holds only those present.
        for (int knuckle = 0; knuckle < 4; knuckle++) {
            ModelPart swivel = AircraftModel.find(airframe, "swivel_nozzle_" + knuckle);
            if (swivel != null) {
                this.swivelNozzles.add(swivel);
            }
        }
        this.liftFanDoor = AircraftModel.find(airframe, "lift_fan_door");
        this.boomTube = AircraftModel.find(airframe, "boom_tube");
        this.rotorRear = AircraftModel.find(airframe, "rotor_rear");
        this.deflector0 = AircraftModel.find(airframe, "jbd_0");
        this.deflector1 = AircraftModel.find(airframe, "jbd_1");
        for (int wing = 0; wing < 2; wing++) {
            String side = wing == 0 ? "left_" : "right_";
            // The same part, such as left_flap, can sit both in a wing group and in its own field:
            // the group controls visibility, the field controls rotation.
            for (String part : new String[] {side + "wing_panel", side + "wing", side + "flap", side + "aileron", side + "slat", side + "tip_rail"}) {
                ModelPart p = AircraftModel.find(airframe, part);
                if (p != null) {
                    this.wings.get(wing).add(p);
                }
            }
        }
        this.leftStab = AircraftModel.find(airframe, "left_stabilator");
        this.rightStab = AircraftModel.find(airframe, "right_stabilator");
        this.leftRudder = AircraftModel.find(airframe, "left_rudder");
        this.rightRudder = AircraftModel.find(airframe, "right_rudder");
        ModelPart leftNozzle = AircraftModel.find(airframe, "left_nozzle");
        ModelPart rightNozzle = AircraftModel.find(airframe, "right_nozzle");
        // hasChild is checked first because getChild fails on a missing name instead of returning
        // null.
        this.leftUpperPetal = leftNozzle != null && leftNozzle.hasChild("upper_petal") ? leftNozzle.getChild("upper_petal") : null;
        this.leftLowerPetal = leftNozzle != null && leftNozzle.hasChild("lower_petal") ? leftNozzle.getChild("lower_petal") : null;
        this.rightUpperPetal = rightNozzle != null && rightNozzle.hasChild("upper_petal") ? rightNozzle.getChild("upper_petal") : null;
        this.rightLowerPetal = rightNozzle != null && rightNozzle.hasChild("lower_petal") ? rightNozzle.getChild("lower_petal") : null;
        this.frontGear = AircraftModel.find(airframe, "front_gear");
        this.leftGear = AircraftModel.find(airframe, "left_gear");
        this.rightGear = AircraftModel.find(airframe, "right_gear");
        this.frontDoorLeft = AircraftModel.find(airframe, "front_gear_door_left");
        this.frontDoorRight = AircraftModel.find(airframe, "front_gear_door_right");
        this.leftGearDoor = AircraftModel.find(airframe, "left_gear_door");
        this.rightGearDoor = AircraftModel.find(airframe, "right_gear_door");
        this.leftBayDoor = AircraftModel.find(airframe, "left_weapon_bay");
        this.rightBayDoor = AircraftModel.find(airframe, "right_weapon_bay");
        this.mainDoorLeft = AircraftModel.find(airframe, "main_bay_door_left");
        this.mainDoorRight = AircraftModel.find(airframe, "main_bay_door_right");
        this.leftBayMissile = AircraftModel.find(airframe, "left_bay_missile");
        this.rightBayMissile = AircraftModel.find(airframe, "right_bay_missile");
        this.mainMissileLeft = AircraftModel.find(airframe, "main_bay_missile_left");
        this.mainMissileRight = AircraftModel.find(airframe, "main_bay_missile_right");
        this.leftWing = AircraftModel.find(airframe, "left_wing");
        this.rightWing = AircraftModel.find(airframe, "right_wing");
        this.tailhook = AircraftModel.find(airframe, "tailhook");
        this.leftGearIn = AircraftModel.find(airframe, "left_gear_in");
        this.rightGearIn = AircraftModel.find(airframe, "right_gear_in");
        this.leftGearOut = AircraftModel.find(airframe, "left_gear_out");
        this.rightGearOut = AircraftModel.find(airframe, "right_gear_out");
        this.tailGear = AircraftModel.find(airframe, "tail_gear");
        this.ramp = AircraftModel.find(airframe, "ramp");
        this.cargoDoor = AircraftModel.find(airframe, "cargo_door");
        this.radar = AircraftModel.find(airframe, "radar");
        this.turret = AircraftModel.find(airframe, "gun_turret");
        this.barrel = AircraftModel.find(airframe, "gun_barrel");
        this.bowPlanes = AircraftModel.find(airframe, "bow_planes");
        this.sternPlanes = AircraftModel.find(airframe, "stern_planes");
        this.periscope = AircraftModel.find(airframe, "periscope");
        this.shipRudder = AircraftModel.find(airframe, "ship_rudder");
        this.leftCanard = AircraftModel.find(airframe, "left_canard");
        this.rightCanard = AircraftModel.find(airframe, "right_canard");
        this.elevator = AircraftModel.find(airframe, "elevator");
        this.rotorMain = AircraftModel.find(airframe, "rotor_main");
        this.rotorTail = AircraftModel.find(airframe, "rotor_tail");
        for (String ring : new String[] {"nozzle_ring_0", "nozzle_ring_1"}) {
            ModelPart r = AircraftModel.find(airframe, ring);
            // Reads petal_0, petal_1 and so on until an index is missing; a missing ring adds
            // nothing.
            for (int i = 0; r != null && r.hasChild("petal_" + i); i++) {
                this.petals.add(r.getChild("petal_" + i));
            }
        }
        for (String name : new String[] {"markings", "cockpit", "weapons", "deck", "bay_interior"}) {
            ModelPart part = AircraftModel.find(airframe, name);
            if (part != null) {
                this.details.add(part);
            }
        }
        // Stops at the first missing index, so if propeller_0 is missing no propellers are
        // collected, even when propeller_1 exists.
        for (int i = 0; ; i++) {
            ModelPart p = AircraftModel.find(airframe, "propeller_" + i);
            if (p == null) {
                break;
            }
            this.propellers.add(p);
        }
        int stationCount = type.stations.size();
        this.stations = new ModelPart[stationCount];
        // Indexed by station and by MissileType ordinal; unfilled entries stay null.
        this.stationVariants = new ModelPart[stationCount][MissileType.values().length];
        for (int i = 0; i < stationCount; i++) {
            this.stations[i] = AircraftModel.find(airframe, "station_" + i);
            // The station's default store points at the station part itself, which may be null.
            this.stationVariants[i][type.stations.get(i).missile().ordinal()] = this.stations[i];
            // Configurable stations also get one part per other wing store, found by the name
            // AircraftParts.variant builds; the default store is skipped so its entry keeps the
            // station part.
            if (Loadout.configurable(type, i)) {
                for (MissileType variant : Loadout.WING_STORES) {
                    if (variant != type.stations.get(i).missile()) {
                        this.stationVariants[i][variant.ordinal()] = AircraftModel.find(airframe, AircraftParts.variant(i, variant));
                    }
                }
            }
        }
    }

    /**
     * Every value is read at partialTick, so the pose falls between the previous and the current
     * tick.
     */
    public void animate(AircraftEntity jet, float partialTick) {
        // Resetting first makes each += below an offset from the default pose; without it
        // rotations would pile up from frame to frame.
        this.model.root.getAllParts().forEach(ModelPart::resetPose);
        boolean detailed = F22ClientConfig.REALISTIC_MODELS.get();
        this.details.forEach(detail -> detail.visible = detailed);
        float vtol = jet.animation().hover.get(partialTick);
        for (ModelPart swivel : this.swivelNozzles) {
            // Full hover (1.0) turns every swivel nozzle -90 degrees about X.
            swivel.xRot -= vtol * 90.0F * DEG;
        }
        // Both deflector panels share one angle, up to 55 degrees at full deployment.
        float jbd = jet.animation().blastDeflector.get(partialTick) * 55.0F * DEG;
        if (this.deflector0 != null) {
            this.deflector0.xRot += jbd;
        }
        if (this.deflector1 != null) {
            this.deflector1.xRot += jbd;
        }
        if (this.boomTube != null) {
            // The boom slides along z by up to 36 model units.
            this.boomTube.z += jet.animation().boom.get(partialTick) * 36.0F;
        }
        if (this.liftFanDoor != null) {
            this.liftFanDoor.xRot -= vtol * 70.0F * DEG;
        }
        byte lostWing = jet.lostWing();
        for (int i = 0; i < 2; i++) {
            // lostWing 1 hides the left group and 2 hides the right; any other value leaves both
            // wings shown.
            boolean intact = lostWing != i + 1;
            this.wings.get(i).forEach(part -> part.visible = intact);
        }
        AircraftAnimationState anim = jet.animation();
        rotX(this.leftFlap, -anim.leftFlaperon.get(partialTick));
        rotX(this.rightFlap, -anim.rightFlaperon.get(partialTick));
        rotX(this.leftAileron, -anim.leftAileron.get(partialTick));
        rotX(this.rightAileron, -anim.rightAileron.get(partialTick));
        rotX(this.leftSlat, anim.slat.get(partialTick));
        rotX(this.rightSlat, anim.slat.get(partialTick));
        rotX(this.leftStab, anim.leftStabilator.get(partialTick));
        rotX(this.rightStab, anim.rightStabilator.get(partialTick));
        rotY(this.leftRudder, -anim.rudder.get(partialTick));
        rotY(this.rightRudder, -anim.rudder.get(partialTick));

        // Upper petals get vector plus opening and lower petals vector minus opening, so vectoring
        // tilts both the same way and opening spreads them apart; vector 5 and opening 0.5 (4.5
        // degrees) give upper 9.5 and lower 0.5.
        float nozzleVector = anim.nozzleVector.get(partialTick);
        float nozzleOpen = anim.nozzleOpen.get(partialTick) * 9.0F;
        for (ModelPart petal : this.petals) {
            // Ring petals only open, up to 14 degrees, and ignore the vector angle.
            petal.xRot += anim.nozzleOpen.get(partialTick) * 14.0F * DEG;
        }
        rotX(this.leftUpperPetal, nozzleVector + nozzleOpen);
        rotX(this.rightUpperPetal, nozzleVector + nozzleOpen);
        rotX(this.leftLowerPetal, nozzleVector - nozzleOpen);
        rotX(this.rightLowerPetal, nozzleVector - nozzleOpen);
        // A sweep of 20 leaves the wings at their model pose; a sweep of 45 turns them 25 degrees,
        // mirrored per side.
        float sweep = jet.getWingSweep(partialTick) - 20.0F;
        rotY(this.leftWing, -sweep);
        rotY(this.rightWing, sweep);
        rotX(this.tailhook, -HOOK_DOWN_DEGREES * jet.getHookProgress(partialTick));

        float gear = jet.gear().progress(partialTick);
        // LandingGearSystem maps one gear progress to separate leg and door amounts, so legs and
        // doors can move at different times.
        float leg = LandingGearSystem.legExtension(gear);
        float door = LandingGearSystem.doorOpenAmount(gear);
        // Legs are hidden only once both amounts are at or below 0.01, that is, with the legs
        // stowed and the doors shut.
        boolean gearVisible = leg > 0.01F || door > 0.01F;
        // A fully retracted leg (leg 0) is turned 90 degrees; the nose leg turns the opposite way
        // to the main legs.
        rotX(this.frontGear, -(1.0F - leg) * 90.0F);
        rotX(this.leftGear, (1.0F - leg) * 90.0F);
        rotX(this.rightGear, (1.0F - leg) * 90.0F);
        visible(this.frontGear, gearVisible);
        visible(this.leftGear, gearVisible);
        visible(this.rightGear, gearVisible);
        // Doors on each side open mirrored, front ones to 80 degrees and main ones to 85.
        rotZ(this.frontDoorLeft, -door * 80.0F);
        rotZ(this.frontDoorRight, door * 80.0F);
        rotZ(this.leftGearDoor, -door * 85.0F);
        rotZ(this.rightGearDoor, door * 85.0F);
        // Inner and outer legs fold sideways in opposite directions as they retract.
        rotZ(this.leftGearIn, (1.0F - leg) * 88.0F);
        rotZ(this.rightGearIn, -(1.0F - leg) * 88.0F);
        rotZ(this.leftGearOut, -(1.0F - leg) * 88.0F);
        rotZ(this.rightGearOut, (1.0F - leg) * 88.0F);
        // The tail gear folds to 80 degrees but has no visibility toggle, so it stays shown when
        // retracted.
        rotX(this.tailGear, (1.0F - leg) * 80.0F);
        visible(this.leftGearIn, gearVisible);
        visible(this.rightGearIn, gearVisible);
        visible(this.leftGearOut, gearVisible);
        visible(this.rightGearOut, gearVisible);

        // Canards and elevator follow the mean of both stabilators; 10 and 6 give 8, so canards
        // turn -6.4 and the elevator 8.
        float pitchSurface = (anim.leftStabilator.get(partialTick) + anim.rightStabilator.get(partialTick)) * 0.5F;
        rotX(this.leftCanard, -pitchSurface * 0.8F);
        rotX(this.rightCanard, -pitchSurface * 0.8F);
        rotX(this.elevator, pitchSurface);
        // The propeller angle is an absolute angle added to the reset pose, not a per-frame
        // increment.
        float spin = anim.propellerAngle.get(partialTick);
        for (int i = 0; i < this.propellers.size(); i++) {
            // Naval types spin every other propeller the opposite way.
            this.propellers.get(i).zRot += (this.type.isNaval() && i % 2 == 1 ? -spin : spin) * DEG;
        }
        // Main rotor turns at 0.6 times the propeller angle; the rear rotor counter-rotates and is
        // posed only when a main rotor exists.
        if (this.rotorMain != null) {
            this.rotorMain.yRot += spin * 0.6F * DEG;
            if (this.rotorRear != null) {
                this.rotorRear.yRot -= spin * 0.6F * DEG;
            }
        }
        if (this.rotorTail != null) {
            // The tail rotor spins about X at 2.4 times the propeller angle.
            this.rotorTail.xRot += spin * 2.4F * DEG;
        }
        if (this.radar != null) {
            this.radar.yRot += anim.radarAngle.get(partialTick) * DEG;
        }
        float rampOpen = jet.getRampProgress(partialTick);
        // One ramp progress drives both parts: ramp to 55 degrees, cargo door to 70.
        rotX(this.ramp, -rampOpen * 55.0F);
        rotX(this.cargoDoor, -rampOpen * 70.0F);

        // The hull rudder swings 1.4 times the flight rudder angle, in the same direction as the
        // flight rudders.
        rotY(this.shipRudder, -anim.rudder.get(partialTick) * 1.4F);
        // Bow and stern planes deflect opposite each other.
        float planes = anim.divePlanes.get(partialTick);
        rotX(this.bowPlanes, planes);
        rotX(this.sternPlanes, -planes);
        if (this.periscope != null) {
            // Lowered once the keel is more than a block deep.
            this.periscope.y += jet.getKeelDepth() > 1.0 ? -18.0F : 0.0F;
        }
        if (this.turret != null) {
            // The barrel is posed only inside this branch, so a barrel without a turret stays at
            // rest.
            float[] aim = gunAim(jet, partialTick);
            this.turret.yRot += aim[0] * DEG;
            rotX(this.barrel, aim[1]);
        }

        // Counts the stations already handled for each store; a station shows its store while
        // fewer earlier stations used that store than the missiles left, so three stations holding
        // one store with two missiles left show the first two and hide the third.
        int[] seen = new int[MissileType.values().length];
        for (int i = 0; i < this.stations.length; i++) {
            MissileType store = jet.stationStore(i);
            boolean loaded = seen[store.ordinal()]++ < jet.getMissileCount(store);
            // Only the variant for the station's current store can show; every other variant of
            // that station is hidden.
            for (int m = 0; m < this.stationVariants[i].length; m++) {
                if (this.stationVariants[i][m] != null) {
                    this.stationVariants[i][m].visible = loaded && m == store.ordinal();
                }
            }
        }

        // Types without internal bays stop here, and their bay parts keep the reset pose.
        if (!this.type.hasInternalBays()) {
            return;
        }
        float left = jet.getBaySequenceTick(WeaponBay.LEFT_SIDE, partialTick);
        float right = jet.getBaySequenceTick(WeaponBay.RIGHT_SIDE, partialTick);
        float centerLeft = jet.getBaySequenceTick(WeaponBay.MAIN_LEFT, partialTick);
        float centerRight = jet.getBaySequenceTick(WeaponBay.MAIN_RIGHT, partialTick);
        rotZ(this.leftBayDoor, -WeaponBay.doorOpenAmount(left) * 95.0F);
        rotZ(this.rightBayDoor, WeaponBay.doorOpenAmount(right) * 95.0F);
        // The centre doors open to the larger of the two main bay amounts, so either main bay's
        // sequence opens both doors.
        float centerDoor = Math.max(WeaponBay.doorOpenAmount(centerLeft), WeaponBay.doorOpenAmount(centerRight));
        rotZ(this.mainDoorLeft, -centerDoor * 90.0F);
        rotZ(this.mainDoorRight, centerDoor * 90.0F);
        // Side bay missiles show only while on the rail, sliding up to 9 units.
        poseMissile(this.leftBayMissile, left, 9.0F, false);
        poseMissile(this.rightBayMissile, right, 9.0F, false);
        int advancedStowed = jet.getMissileCount(MissileType.ADVANCED);
        // A main bay missile also stays shown off the rail while the centre doors are past 0.05,
        // the other main bay's tick is non-negative and advanced missiles remain.
        poseMissile(this.mainMissileLeft, centerLeft, 10.0F, centerDoor > 0.05F && centerRight >= 0.0F && advancedStowed > 0);
        poseMissile(this.mainMissileRight, centerRight, 10.0F, centerDoor > 0.05F && centerLeft >= 0.0F && advancedStowed > 0);
    }

    /** Turret yaw and barrel pitch following the gunner's view: [yaw, elevation] in degrees. */
    private static float[] gunAim(AircraftEntity jet, float partialTick) {
        // Ends on the last passenger other than the controlling one; the controlling passenger is
        // used only when it comes before every other passenger, for example when it rides alone.
        Entity gunner = null;
        for (Entity p : jet.getPassengers()) {
            if (p == jet.getControllingPassenger() && gunner != null) {
                continue;
            }
            gunner = p;
        }
        if (gunner == null) {
            // With no passengers the turret and barrel keep their rest pose.
            return new float[] {0, 0};
        }
        float hullYaw = AircraftMath.yawDegrees(jet.getRenderOrientation(partialTick));
        // Wrapping keeps the view yaw relative to the hull within a single turn, so 350 becomes
        // -10.
        float relative = Mth.wrapDegrees(gunner.getViewYRot(partialTick) - hullYaw);
        boolean chin = jet.aircraft().gun == AircraftType.GunType.CHAIN_GUN;
        // Traverse and elevation are limited; past the limits the gun holds at the stop.
        relative = Mth.clamp(relative, chin ? -100F : -150F, chin ? 100F : 150F);
        float elevation = Mth.clamp(-gunner.getViewXRot(partialTick), chin ? -60F : -5F, chin ? 11F : 65F);
        // Yaw is negated for the model's rotation; elevation is the negated view pitch.
        return new float[] {-relative, elevation};
    }

    /** Hide every station model, whichever store it shows. */
    public void hideStations() {
        // Walks every variant, not just the default station parts, so no store stays shown; null
        // entries are skipped by visible.
        for (ModelPart[] models : this.stationVariants) {
            for (ModelPart station : models) {
                visible(station, false);
            }
        }
    }

    /**
     * A missile is shown while on its rail or when showStowed is set; while on the rail it moves
     * up by the rail extension times railTravel.
     */
    private void poseMissile(@Nullable ModelPart missile, float sequenceTick, float railTravel, boolean showStowed) {
        if (missile == null) {
            return;
        }
        boolean onRail = WeaponBay.missileOnRail(sequenceTick);
        missile.visible = onRail || showStowed;
        if (onRail) {
            missile.y += WeaponBay.railExtension(sequenceTick) * railTravel;
        }
    }

    /**
     * Adds to the current rotation instead of replacing it, so it relies on the reset in animate;
     * this and the other helpers ignore null parts.
     */
    private static void rotX(@Nullable ModelPart part, float degrees) {
        if (part != null) {
            part.xRot += degrees * DEG;
        }
    }

    private static void rotY(@Nullable ModelPart part, float degrees) {
        if (part != null) {
            part.yRot += degrees * DEG;
        }
    }

    private static void rotZ(@Nullable ModelPart part, float degrees) {
        if (part != null) {
            part.zRot += degrees * DEG;
        }
    }

    private static void visible(@Nullable ModelPart part, boolean visible) {
        if (part != null) {
            part.visible = visible;
        }
    }
}
