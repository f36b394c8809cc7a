package com.oblenix.weapon;

import com.oblenix.Compat;
import com.oblenix.Nbt;
import com.oblenix.aircraft.AircraftType;
import com.oblenix.config.F22Config;
import com.oblenix.entity.AircraftEntity;
import com.oblenix.entity.projectile.CannonRoundEntity;
import com.oblenix.entity.projectile.MissileEntity;
import com.oblenix.registry.ModEntities;
import com.oblenix.registry.ModSounds;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Server-side weapon management: the currently selected weapon, the gun, and missile launches
 * either through internal bays (alternating between left and right) or from external stations.
 */
public final class WeaponSystem {
    private final AircraftType aircraft;
    private final Loadout loadout;

    private WeaponType selected = WeaponType.CANNON;
    private int cannonAmmo;
    /**
     * Magazine counts indexed by MissileType ordinal. setStation, loadMissile and load hold each
     * one between 0 and the loadout's capacity for that type.
     */
    private final int[] missiles = new int[MissileType.values().length];

    private int cannonCooldown;
    private int missileCooldown;
    /**
     * Door step per bay, indexed by WeaponBay.index. It is BAY_IDLE while closed, otherwise 0 to
     * 27, counted up by tickBays.
     */
    private final int[] baySequence = new int[WeaponBay.values().length];
    /** Marks a bay with no door sequence running. */
    private static final int BAY_IDLE = -1;
    /**
     * Entity id of the target picked when a bay started opening, or -1 for none. It is cleared
     * again at release.
     */
    private final int[] bayTargetId = new int[WeaponBay.values().length];
    /**
     * Shooter credited for each bay's store, held only from bay start to release.
     */
    private final net.minecraft.world.entity.Entity[] bayShooter =
            new net.minecraft.world.entity.Entity[WeaponBay.values().length];
    private final MissileType[] bayType = new MissileType[WeaponBay.values().length];
    /**
     * Which side each bay kind tries first. pickBay sets it opposite to the bay it used.
     */
    private boolean nextSideLeft = true;
    private boolean nextMainLeft = true;
    /**
     * Trigger state from the previous tick, so missiles and the empty click need a fresh press.
     */
    private boolean triggerWasDown;
    private boolean gunSideLeft; // machine guns fire alternating sides

    public WeaponSystem(AircraftType aircraft) {
        this.aircraft = aircraft;
        this.loadout = new Loadout(aircraft);
        // Bays start closed with no target. A zero-filled array would read as step 0 and entity id
        // 0.
        java.util.Arrays.fill(baySequence, BAY_IDLE);
        java.util.Arrays.fill(bayTargetId, -1);
    }

    // -- state accessors ----------------------------------------------------------------------

    public void select(WeaponType weapon) {
        selected = weapon;
    }

    /**
     * Tries each weapon once in declaration order, and the last try is the current one. With
     * nothing else carried, the selection stays as it was.
     */
    public WeaponType cycle() {
        WeaponType next = selected;
        // Skip weapon groups this aircraft does not carry.
        for (int i = 0; i < WeaponType.values().length; i++) {
            next = next.next();
            if (carries(next)) {
                selected = next;
                break;
            }
        }
        return selected;
    }

    /** Whether this airframe has any stations for (or a gun matching) the given weapon. */
    public boolean carries(WeaponType weapon) {
        // The gun counts only with a nonzero cannon capacity. A missile group needs at least one
        // station taking its type.
        return weapon.missile == null
                ? aircraft.cannonCapacity() > 0
                : loadout.capacity(weapon.missile) > 0;
    }

    // -- loadout / payload API ----------------------------------------------------------------

    public Loadout loadout() {
        return loadout;
    }

    public int capacity(MissileType type) {
        return loadout.capacity(type);
    }

    /**
     * Fits a store to one station. Returns -1 if the station rejects the store, otherwise the
     * number of missiles that no longer fit and were removed from the magazines, or 0.
     */
    public int setStation(int station, MissileType store) {
        if (!loadout.set(station, store)) return -1;
        int lost = 0;
        // Every magazine is trimmed, since one station change can lower several capacities.
        // unloadedType ends on the last trimmed type in ordinal order, so when two types lose
        // rounds only the later one is reported.
        for (MissileType type : MissileType.values()) {
            int excess = missiles[type.ordinal()] - loadout.capacity(type);
            if (excess > 0) {
                missiles[type.ordinal()] -= excess;
                lost += excess;
                unloadedType = type;
            }
        }
        // A missile group left with no stations is stepped off. The gun stays selected even
        // without capacity.
        if (selected.missile != null && !carries(selected)) cycle();
        return lost;
    }

    /** The type reported by the last {@link #setStation} that unloaded ordnance. */
    public MissileType unloadedType = MissileType.BASIC;

    // -- firing ---------------------------------------------------------------------------------

    public void tick(AircraftEntity jet, boolean triggerDown, @Nullable Entity pilot) {
        // Cooldowns fall before the fire check, so a cooldown of N gives one shot per N ticks. The
        // naval gun's 24 means one round every 24 ticks.
        if (cannonCooldown > 0) cannonCooldown--;
        if (missileCooldown > 0) missileCooldown--;
        // Bays advance every tick, even with no pilot or trigger, so a launch already started
        // still releases.
        tickBays(jet);

        if (pilot == null || !triggerDown) {
            // With no pilot the press is forgotten, so a new pilot's first pull counts as fresh.
            triggerWasDown = pilot != null && triggerDown;
            return;
        }

        // The gun fires for as long as the trigger is held; missiles need a new press each.
        if (selected == WeaponType.CANNON) {
            if (cannonCooldown <= 0) {
                if (cannonAmmo > 0) {
                    fireCannon(jet, pilot);
                } else if (!triggerWasDown) {
                    jet.playServerSound(ModSounds.CANNON_EMPTY.get(), 0.8F, 1.0F);
                }
            }
        } else if (!triggerWasDown && selected.missile != null) {
            tryStartLaunch(jet, pilot, selected.missile);
        }
        triggerWasDown = triggerDown;
    }

    /**
     * A crew member's launch command: fires the naval gun when it is selected, otherwise the
     * selected missile.
     */
    public void crewLaunch(AircraftEntity jet, Entity crew) {
        // Crew launches have no press tracking; each call is one command. Only the naval gun
        // answers a crew member; any other selected gun falls through to the higher-pitched empty
        // click.
        if (selected == WeaponType.CANNON && aircraft.gun == AircraftType.GunType.NAVAL_GUN) {
            if (cannonCooldown <= 0 && cannonAmmo > 0) {
                fireCannon(jet, crew);
            } else if (cannonAmmo <= 0) {
                jet.playServerSound(ModSounds.CANNON_EMPTY.get(), 0.8F, 1.0F);
            }
            return;
        }
        if (selected.missile != null) {
            tryStartLaunch(jet, crew, selected.missile);
        } else {
            jet.playServerSound(ModSounds.CANNON_EMPTY.get(), 0.6F, 1.4F);
        }
    }

    private void fireCannon(AircraftEntity jet, Entity pilot) {
        ServerLevel level = (ServerLevel) jet.level();
        CannonRoundEntity round = Compat.create(ModEntities.CANNON_ROUND.get(), level);
        // If the round can't be created, no ammo or cooldown is spent.
        if (round == null) return;

        // Machine guns alternate between the left and right port.
        AircraftType.GunType gun = aircraft.gun;
        var port = aircraft.gunPort;
        // Toggled before use, so the first shot after creation takes the positive-x port. A
        // centreline port (x = 0) never alternates.
        if (gun == AircraftType.GunType.MACHINE_GUNS && port.x != 0) {
            gunSideLeft = !gunSideLeft;
            port = new net.minecraft.world.phys.Vec3(gunSideLeft ? Math.abs(port.x) : -Math.abs(port.x),
                    port.y, port.z);
        }
        // Main guns fire along the airframe; the chain gun follows the gunner's look when it
        // points ahead.
        var forward = com.oblenix.flight.AircraftMath.toVec3(
                com.oblenix.flight.AircraftMath.forward(jet.flight().orientation));
        if (gun == AircraftType.GunType.CHAIN_GUN) {
            var look = pilot.getLookAngle();
            // Only a look within 90° of the nose is taken. A look behind keeps the gun on the
            // airframe axis.
            if (look.dot(forward) > 0.0) forward = look;
        }
        if (gun == AircraftType.GunType.NAVAL_GUN) {
            // The naval gun follows the gunner's look, unless a naval hull is asked to fire
            // well behind its bow.
            var look = pilot.getLookAngle();
            // For unit vectors, dot > -0.2 means under about 101.5° off the nose. Non-naval hulls
            // follow the look at any angle.
            if (look.dot(forward) > -0.2 || !jet.aircraft().isNaval()) forward = look;
        }

        // Origin is the centre of gravity above the entity position, plus the port rotated into
        // world space.
        Vec3 muzzle = jet.position().add(0, jet.cgHeight(), 0)
                .add(com.oblenix.flight.AircraftMath.localToWorld(jet.flight().orientation, port.x, port.y, port.z));
        // Push the naval round out along the bore, clear of the turret.
        if (gun == AircraftType.GunType.NAVAL_GUN) {
            muzzle = muzzle.add(forward.scale(1.6));
        }
        // Width of the triangular jitter added to each axis before normalising; larger gives a
        // wider cone.
        double spread = gun == AircraftType.GunType.MACHINE_GUNS ? 0.018
                : gun == AircraftType.GunType.NAVAL_GUN ? 0.004
                : gun == AircraftType.GunType.GAU8 ? 0.008 : 0.012;
        // Scales the configured speed per gun. A config value of 4.0 gives 3.2 for machine guns,
        // 2.4 for the naval gun and 4.6 for the GAU8.
        double muzzleVelocity = F22Config.CANNON_MUZZLE_VELOCITY.get()
                * (gun == AircraftType.GunType.MACHINE_GUNS ? 0.8
                : gun == AircraftType.GunType.NAVAL_GUN ? 0.6
                : gun == AircraftType.GunType.GAU8 ? 1.15 : 1.0);
        Vec3 dir = forward.add(jet.getRandom().triangle(0, spread),
                        jet.getRandom().triangle(0, spread),
                        jet.getRandom().triangle(0, spread))
                .normalize();
        // The barrel is moving: muzzle velocity adds to the airframe's velocity.
        Vec3 velocity = jet.measuredVelocity().add(dir.scale(muzzleVelocity));
        round.setup(pilot, jet, muzzle, velocity, gun);
        level.addFreshEntity(round);
        cannonAmmo--;
        int interval = F22Config.CANNON_FIRE_INTERVAL.get();
        // Halving keeps at least 1, so an interval of 5 gives 2 and an interval of 1 still fires
        // every tick. Naval and chain guns ignore the config.
        cannonCooldown = switch (gun) {
            case MACHINE_GUNS, GAU8 -> Math.max(1, interval / 2); // twice the configured rate
            case NAVAL_GUN -> 24; // slow heavy mount
            case CHAIN_GUN -> 2;
            default -> interval;
        };
        if (gun == AircraftType.GunType.NAVAL_GUN) {
            jet.playServerSound(ModSounds.NAVAL_GUN.get(), 6.0F, 0.95F + jet.getRandom().nextFloat() * 0.1F);
        }
        jet.onCannonFired();
    }

    // -- missile bays ---------------------------------------------------------------------------

    private void tryStartLaunch(AircraftEntity jet, Entity shooter, MissileType type) {
        // On cooldown the press is silent. The click only sounds when this type's magazine is
        // empty, and nothing is consumed on either path.
        if (missileCooldown > 0 || missiles[type.ordinal()] <= 0) {
            if (missiles[type.ordinal()] <= 0) {
                jet.playServerSound(ModSounds.CANNON_EMPTY.get(), 0.8F, 1.3F);
            }
            return;
        }
        if (aircraft.hasInternalBays()) {
            startBaySequence(jet, shooter, type);
        } else {
            launchFromStation(jet, shooter, type);
        }
    }

    /** Internal-bay aircraft: open an appropriate bay door and release the store when it cycles open. */
    private void startBaySequence(AircraftEntity jet, Entity shooter, MissileType type) {
        WeaponBay bay = pickBay(type.bayKind);
        // Both bays of this kind are busy, so nothing is consumed and no cooldown starts.
        if (bay == null) return;

        // The round leaves the magazine when the door starts opening, not at release.
        missiles[type.ordinal()]--;
        // Step 0 is set after this tick's tickBays, so the first increment comes next tick.
        baySequence[bay.index] = 0;
        bayShooter[bay.index] = shooter;
        bayType[bay.index] = type;
        // The target is chosen now and looked up again by id when the bay opens.
        net.minecraft.world.entity.Entity target = findTarget(jet, shooter, type);
        bayTargetId[bay.index] = target != null ? target.getId() : -1;
        missileCooldown = F22Config.MISSILE_COOLDOWN.get();
        jet.playServerSound(ModSounds.WEAPON_BAY_OPEN.get(), 1.5F, 1.0F);
    }

    /**
     * Tries the side due next, else the other, and returns null when both are mid-sequence. The
     * flag ends opposite to the bay used, even when the preferred side was busy.
     */
    @Nullable
    private WeaponBay pickBay(WeaponBay.BayKind kind) {
        // Alternates between the left and right bay of the requested kind.
        WeaponBay first, second;
        if (kind == WeaponBay.BayKind.SIDE) {
            first = nextSideLeft ? WeaponBay.LEFT_SIDE : WeaponBay.RIGHT_SIDE;
            second = nextSideLeft ? WeaponBay.RIGHT_SIDE : WeaponBay.LEFT_SIDE;
        } else {
            first = nextMainLeft ? WeaponBay.MAIN_LEFT : WeaponBay.MAIN_RIGHT;
            second = nextMainLeft ? WeaponBay.MAIN_RIGHT : WeaponBay.MAIN_LEFT;
        }
        WeaponBay chosen = null;
        if (baySequence[first.index] == BAY_IDLE) chosen = first;
        else if (baySequence[second.index] == BAY_IDLE) chosen = second;
        if (chosen != null) {
            boolean left = chosen == WeaponBay.LEFT_SIDE || chosen == WeaponBay.MAIN_LEFT;
            if (kind == WeaponBay.BayKind.SIDE) nextSideLeft = !left;
            else nextMainLeft = !left;
        }
        return chosen;
    }

    /** Keeps the bay animation counters ticking and launches when a door finishes opening. */
    private void tickBays(AircraftEntity jet) {
        for (WeaponBay bay : WeaponBay.values()) {
            // With one call per tick, the store releases at step 14, the closing sound plays at
            // 20, and the bay is idle and reusable at 28.
            int seq = baySequence[bay.index];
            if (seq == BAY_IDLE) continue;
            seq++;

            if (seq == 14) { // bay is open — release the store
                launchFromBay(jet, bay);
            } else if (seq == 20) {
                jet.playServerSound(ModSounds.WEAPON_BAY_CLOSE.get(), 1.5F, 1.0F);
            }
            // Stored steps run 0 to 27, inside the 0 to 254 range packBays keeps.
            baySequence[bay.index] = seq >= 28 ? BAY_IDLE : seq;
        }
    }

    private void launchFromBay(AircraftEntity jet, WeaponBay bay) {
        // Falls back to the bay's default missile when no type was recorded.
        MissileType type = bayType[bay.index] != null ? bayType[bay.index]
                : (bay.kind == WeaponBay.BayKind.SIDE ? MissileType.BASIC : MissileType.ADVANCED);
        Vec3 offset = aircraft.bayLaunchOffset(bay);

        // Bombs never use the stored target id; it is only cleared.
        if (type == MissileType.BOMB || type == MissileType.LASER_BOMB) {
            // Bombs drop away downward with no sideways push.
            Vec3 forward = com.oblenix.flight.AircraftMath.toVec3(
                    com.oblenix.flight.AircraftMath.forward(jet.flight().orientation));
            Vec3 dropBias = com.oblenix.flight.AircraftMath.toVec3(
                    com.oblenix.flight.AircraftMath.up(jet.flight().orientation)).scale(-0.20);
            // Dropped 0.2 below the bay point with a 0.2 push along the airframe's down axis,
            // nose-aligned.
            MissileEntity bomb = spawnMissile(jet, bayShooter[bay.index], type,
                    new Vec3(offset.x, offset.y - 0.2, offset.z), dropBias, forward, null);
            if (bomb != null && type == MissileType.LASER_BOMB)
                bomb.laserDesignator(bayShooter[bay.index]);
            bayTargetId[bay.index] = -1;
            bayShooter[bay.index] = null;
            jet.playServerSound(ModSounds.CARGO_RAMP.get(), 1.2F, 2.0F);
            return;
        }

        var gravityNormal = com.oblenix.flight.AircraftMath.up(jet.flight().orientation);
        Vec3 drop = com.oblenix.flight.AircraftMath.toVec3(gravityNormal).scale(-1.0);
        // A 0.06 push toward the bay's own side, taken from the sign of its x offset. A centreline
        // bay gets none.
        Vec3 outward = com.oblenix.flight.AircraftMath.localToWorld(jet.flight().orientation,
                Math.signum(offset.x) * 0.06, 0, 0);
        // Re-resolve the target chosen when the bay started opening.
        net.minecraft.world.entity.Entity target =
                bayTargetId[bay.index] >= 0 ? jet.level().getEntity(bayTargetId[bay.index]) : null;
        // The target may have left the level by now, in which case getEntity gives null and the
        // missile gets no target. The store is released 0.35 below the bay point with a 0.28
        // downward push plus the side push.
        spawnMissile(jet, bayShooter[bay.index], type,
                new Vec3(offset.x, offset.y - 0.35, offset.z), drop.scale(0.28).add(outward), target);
        bayTargetId[bay.index] = -1;
        bayShooter[bay.index] = null;
        jet.playServerSound(ModSounds.MISSILE_LAUNCH.get(), 4.0F, bay.kind == WeaponBay.BayKind.SIDE ? 1.1F : 0.9F);
    }

    /** Stationed aircraft: fire the store from its station. */
    private void launchFromStation(AircraftEntity jet, Entity shooter, MissileType type) {
        // The station holding the last loaded round of this type fires.
        int rank = missiles[type.ordinal()] - 1;
        // Taking rank as count − 1 picks the station of the last loaded round; with 3 loaded, rank
        // is 2.
        int stationIndex = loadout.stationOf(type, rank);
        AircraftType.Station station = stationIndex < 0 ? null : aircraft.stations.get(stationIndex);
        // Decremented after rank is taken, so rank names the round being fired. The cooldown
        // starts even if no station matches.
        missiles[type.ordinal()]--;
        missileCooldown = F22Config.MISSILE_COOLDOWN.get();
        if (station == null) return;

        // Jet station positions are scaled by the model scale.
        Vec3 local = aircraft.kind == AircraftType.Kind.JET
                ? station.localCenter().scale(aircraft.modelScale) : station.localCenter();

        // Depth charges roll off astern with no target.
        if (type == MissileType.DEPTH_CHARGE) {
            Vec3 aft = com.oblenix.flight.AircraftMath.toVec3(
                    com.oblenix.flight.AircraftMath.forward(jet.flight().orientation)).scale(-1);
            // Aft direction flattened to horizontal so a pitched hull still rolls the charge out
            // level, plus a 0.05 upward kick.
            Vec3 dropDir = new Vec3(aft.x, 0, aft.z).normalize();
            spawnMissile(jet, shooter, type, local, dropDir.scale(type.ejectSpeed).add(0, 0.05, 0), dropDir, null);
            jet.playServerSound(ModSounds.CARGO_RAMP.get(), 1.5F, 1.8F);
            return;
        }

        // Torpedoes run level along the hull axis (reversed for stations aft of the centre) and
        // take their target from a search along that heading.
        if (type.isTorpedo()) {
            Vec3 level = com.oblenix.flight.AircraftMath.toVec3(
                    com.oblenix.flight.AircraftMath.forward(jet.flight().orientation));
            Vec3 alongDeck = new Vec3(level.x, 0, level.z).normalize();
            // Stations behind the centre (negative z) send the torpedo aft.
            if (local.z < 0) alongDeck = alongDeck.scale(-1);
            // The search runs from the centre of gravity along the level heading, not along the
            // shooter's look.
            spawnMissile(jet, shooter, type, local, alongDeck.scale(type.ejectSpeed),
                    alongDeck, com.oblenix.weapon.MissileGuidance.findTarget(jet.level(), jet.position()
                            .add(0, jet.cgHeight(), 0), alongDeck, type, jet));
            jet.playServerSound(ModSounds.TORPEDO_LAUNCH.get(), 4.0F, 0.9F + jet.getRandom().nextFloat() * 0.15F);
            return;
        }

        // Laser-guided bombs drop away with no target and follow the shooter's designator.
        if (type == MissileType.LASER_BOMB) {
            Vec3 fwd = com.oblenix.flight.AircraftMath.toVec3(
                    com.oblenix.flight.AircraftMath.forward(jet.flight().orientation));
            Vec3 dropBias = com.oblenix.flight.AircraftMath.toVec3(
                    com.oblenix.flight.AircraftMath.up(jet.flight().orientation)).scale(-0.2);
            MissileEntity bomb = spawnMissile(jet, shooter, type,
                    new Vec3(local.x, local.y - 0.1, local.z), dropBias, fwd, null);
            if (bomb != null) bomb.laserDesignator(shooter);
            jet.playServerSound(ModSounds.CARGO_RAMP.get(), 1.2F, 2.0F);
            return;
        }

        // Hellfire: launched along the shooter's look, designating the block it hits within
        // 300 blocks.
        if (type == MissileType.HELLFIRE) {
            Vec3 eye = shooter.getEyePosition();
            Vec3 look = shooter.getLookAngle();
            // Clips against block colliders only, ignoring fluids and the shooter. With no hit,
            // the spot is the 300-block end point.
            Vec3 spot = jet.level().clip(new net.minecraft.world.level.ClipContext(eye,
                    eye.add(look.scale(300)), net.minecraft.world.level.ClipContext.Block.COLLIDER,
                    net.minecraft.world.level.ClipContext.Fluid.NONE, shooter)).getLocation();
            net.minecraft.world.entity.Entity target =
                    com.oblenix.weapon.MissileGuidance.findTarget(jet.level(), eye, look, type, jet);
            MissileEntity missile = spawnMissile(jet, shooter, type,
                    new Vec3(local.x, local.y - 0.1, local.z),
                    look.scale(0.15), look, target);
            if (missile != null) missile.designate(spot);
            jet.playServerSound(ModSounds.MISSILE_LAUNCH.get(), 4.0F, 1.2F);
            return;
        }

        // Vertical-launch cells fire the round straight up, targeting along the shooter's look.
        if (aircraft.features.contains(AircraftType.Feature.VERTICAL_LAUNCH)) {
            // The search starts 6 blocks above the centre of gravity. The round spawns 1.5 above
            // the cell, rising at 0.9 plus the hull's velocity.
            Vec3 up = new Vec3(0, 1, 0);
            Vec3 aim = shooter.getLookAngle();
            net.minecraft.world.entity.Entity target =
                    com.oblenix.weapon.MissileGuidance.findTarget(jet.level(), jet.position()
                            .add(0, jet.cgHeight() + 6.0, 0), aim, type, jet);
            spawnMissile(jet, shooter, type, local.add(0, 1.5, 0), up.scale(0.9), up, target);
            jet.playServerSound(ModSounds.MISSILE_LAUNCH.get(), 6.0F, 0.8F);
            return;
        }

        var gravityNormal = com.oblenix.flight.AircraftMath.up(jet.flight().orientation);
        Vec3 drop = com.oblenix.flight.AircraftMath.toVec3(gravityNormal).scale(-1);
        // A 0.04 push toward the station's side; centreline stations get none.
        Vec3 outward = com.oblenix.flight.AircraftMath.localToWorld(
                jet.flight().orientation, Math.signum(local.x) * 0.04, 0, 0);
        // IR missiles separate gently; other stores are pushed off harder.
        double eject = type == MissileType.BASIC ? 0.06 : 0.20;
        // The target comes from the helmet cue, unlike the torpedo, Hellfire and vertical-launch
        // paths.
        spawnMissile(jet, shooter, type,
                new Vec3(local.x, local.y - 0.1, local.z),
                drop.scale(eject).add(outward), findTarget(jet, shooter, type));
        jet.playServerSound(ModSounds.MISSILE_LAUNCH.get(), 4.0F, type == MissileType.BASIC ? 1.15F : 0.95F);
    }

    private void spawnMissile(AircraftEntity jet, @Nullable Entity shooter, MissileType type,
                              Vec3 local, Vec3 extraVelocity, @Nullable Entity target) {
        // The missile points along the airframe nose.
        spawnMissile(jet, shooter, type, local, extraVelocity,
                com.oblenix.flight.AircraftMath.toVec3(
                        com.oblenix.flight.AircraftMath.forward(jet.flight().orientation)), target);
    }

    /** Spawns a missile at a body-space offset, moving with the aircraft plus the extra velocity. */
    @Nullable
    public static MissileEntity spawnMissile(AircraftEntity jet, @Nullable Entity shooter, MissileType type,
                                              Vec3 local, Vec3 extraVelocity, Vec3 forward,
                                              @Nullable Entity target) {
        ServerLevel level = (ServerLevel) jet.level();
        MissileEntity missile = Compat.create(ModEntities.MISSILE.get(), level);
        // Creation can fail, so callers check for null before designating.
        if (missile == null) return null;
        Vec3 pos = jet.position().add(0, jet.cgHeight(), 0)
                .add(com.oblenix.flight.AircraftMath.localToWorld(jet.flight().orientation, local.x, local.y, local.z));
        // Launch velocity is the jet's measured velocity plus the push, so stores leave carrying
        // the airframe's motion.
        missile.setup(type, shooter, jet, pos, jet.measuredVelocity().add(extraVelocity), forward, target);
        level.addFreshEntity(missile);
        return missile;
    }

    /**
     * Searches for a target from the aircraft's centre of gravity along the shooter's helmet cue,
     * given the aircraft's forward direction.
     */
    @Nullable
    public static Entity findTarget(AircraftEntity jet, @Nullable Entity shooter, MissileType type) {
        Vec3 origin = jet.position().add(0, jet.cgHeight(), 0);
        Vec3 facing = com.oblenix.flight.AircraftMath.toVec3(
                com.oblenix.flight.AircraftMath.forward(jet.flight().orientation));
        return MissileGuidance.findTarget(jet.level(), origin,
                com.oblenix.item.JhmcsHelmetItem.cue(shooter, facing, type), type, jet);
    }

    /** Loads cannon rounds up to the airframe's gun capacity; returns how many were added. */
    public int loadCannon(int rounds) {
        int space = aircraft.cannonCapacity() - cannonAmmo;
        // Clamped at 0, so negative requests or an over-full gun add nothing. With capacity 500,
        // 480 loaded and 50 offered, 20 are added.
        int loaded = Math.max(0, Math.min(space, rounds));
        cannonAmmo += loaded;
        return loaded;
    }

    /** Loads one missile of the given type if room allows. Returns success. */
    public boolean loadMissile(MissileType type) {
        // One round per call, refused at capacity.
        if (missiles[type.ordinal()] >= loadout.capacity(type)) return false;
        missiles[type.ordinal()]++;
        return true;
    }

    // -- accessors ------------------------------------------------------------------------------

    public WeaponType selected() {
        return selected;
    }

    public int cannonAmmo() {
        return cannonAmmo;
    }

    public int missiles(MissileType type) {
        return missiles[type.ordinal()];
    }

    /**
     * Packs four magazine counts (0–255 each) into one int. Half 0 holds
     * {@link MissileType#ordinal} 0–3, half 1 holds ordinals 4–7 — a single int can never hold
     * all eight at 8 bits each.
     */
    public int packMissiles(int half) {
        int packed = 0;
        for (MissileType type : MissileType.values()) {
            if (type.ordinal() / 4 == half) {
                // Clamped so a count can't spill into the next type's byte. Ordinal 5 with 3
                // loaded goes into half 1 as 3 << 8 = 768.
                packed |= net.minecraft.util.Mth.clamp(missiles[type.ordinal()], 0, 255)
                        << (8 * (type.ordinal() % 4));
            }
        }
        return packed;
    }

    public static int unpackMissiles(int low, int high, MissileType type) {
        // The mask drops the sign bits that >> copies down when the top byte is 128 or more.
        return ((type.ordinal() < 4 ? low : high) >> (8 * (type.ordinal() % 4))) & 0xFF;
    }

    /** Whether any bay door sequence is running. */
    public boolean anyBayOpen() {
        for (int sequence : baySequence) {
            if (sequence != BAY_IDLE) return true;
        }
        return false;
    }

    /** Packs each bay's door sequence step into 8 bits; 255 means idle. */
    public int packBays() {
        int packed = 0;
        for (WeaponBay bay : WeaponBay.values()) {
            int seq = baySequence[bay.index];
            // Steps clamp to 254 so they can never read back as the idle value 255.
            int value = seq == BAY_IDLE ? 255 : net.minecraft.util.Mth.clamp(seq, 0, 254);
            // One byte per bay index, so indices 0 to 3 fill the int.
            packed |= value << (8 * bay.index);
        }
        return packed;
    }

    public static int unpackBay(int packed, WeaponBay bay) {
        // The mask strips the sign bits that >> copies down when the top byte holds 255.
        int value = (packed >> (8 * bay.index)) & 0xFF;
        return value == 255 ? BAY_IDLE : value;
    }

    // -- persistence ----------------------------------------------------------------------------

    public void save(CompoundTag tag) {
        // Saved by ordinal, so reordering WeaponType changes what existing saves select.
        tag.putInt("SelectedWeapon", selected.ordinal());
        tag.putInt("CannonAmmo", cannonAmmo);
        loadout.save(tag);
        for (MissileType type : MissileType.values()) {
            tag.putInt("Missiles_" + type.id, missiles[type.ordinal()]);
        }
    }

    public void load(CompoundTag tag) {
        // byOrdinal wraps out-of-range values instead of throwing.
        selected = WeaponType.byOrdinal(Nbt.getInt(tag, "SelectedWeapon"));
        // A saved count above the airframe's gun capacity is cut down to it.
        cannonAmmo = net.minecraft.util.Mth.clamp(Nbt.getInt(tag, "CannonAmmo"), 0, aircraft.cannonCapacity());
        // The loadout loads before the magazines so their clamp uses the saved stations'
        // capacities.
        loadout.load(tag);
        for (MissileType type : MissileType.values()) {
            missiles[type.ordinal()] = net.minecraft.util.Mth.clamp(
                    Nbt.getInt(tag, "Missiles_" + type.id), 0, loadout.capacity(type));
        }
    }
}
