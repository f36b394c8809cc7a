// The host's world file: placed blocks, block entities, entities and the player of every level, written
// through their own save methods into one JSON file in the world folder, and read back at the next start.
package standin;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;

/**
 * Writes each level's placed blocks as id[name=value,...] strings, its block entities, its saved
 * non-player entities and its game time, plus the player with its dimension and vehicle UUID, into
 * one pretty-printed JSON file. load replays the blocks, block entities and entities in that order
 * and seats riders only after all entities exist. The game itself keeps chunks in region files,
 * not in one JSON file.
 */
final class WorldFile {
    private WorldFile() {
    }

    static String save(Host host, Path file) throws IOException {
        JsonObject root = new JsonObject();
        JsonObject levels = new JsonObject();
        int blocks = 0;
        int blockEntities = 0;
        int entities = 0;
        for (ServerLevel level : host.server().getAllLevels()) {
            JsonObject saved = new JsonObject();
            JsonArray blockList = new JsonArray();
            for (BlockPos pos : level.placedPositions()) {
                JsonArray b = new JsonArray();
                b.add(pos.getX());
                b.add(pos.getY());
                b.add(pos.getZ());
                b.add(state(level.getBlockState(pos)));
                blockList.add(b);
            }
            JsonArray beList = new JsonArray();
            for (BlockEntity be : level.getBlockEntities()) beList.add(json(be.saveWithFullMetadata(host.registries())));
            JsonArray entityList = new JsonArray();
            for (Entity e : level.getAllEntities()) {
                if (e instanceof ServerPlayer || !e.shouldBeSaved()) continue;
                CompoundTag tag = save(host, e);
                tag.putString("id", e.getType().toString());
                if (e.getVehicle() != null) tag.putString("Vehicle", e.getVehicle().getUUID().toString());
                entityList.add(json(tag));
            }
            blocks += blockList.size();
            blockEntities += beList.size();
            entities += entityList.size();
            saved.add("blocks", blockList);
            saved.add("block_entities", beList);
            saved.add("entities", entityList);
            saved.addProperty("game_time", level.getGameTime());
            levels.add(level.dimension().identifier().toString(), saved);
        }
        root.add("levels", levels);
        ServerPlayer player = host.serverPlayer();
        CompoundTag tag = save(host, player);
        tag.putString("Dimension", player.level().dimension().identifier().toString());
        if (player.getVehicle() != null) tag.putString("Vehicle", player.getVehicle().getUUID().toString());
        root.add("player", json(tag));
        Files.createDirectories(file.getParent());
        Files.writeString(file, new GsonBuilder().setPrettyPrinting().create().toJson(root));
        return "saved " + blocks + " blocks, " + blockEntities + " block entities, " + entities + " entities and the player to "
                + file;
    }

    private static CompoundTag save(Host host, Entity e) {
        TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, host.registries());
        e.saveWithoutId(output);
        return output.buildResult();
    }

    private static JsonElement json(CompoundTag tag) {
        return CompoundTag.CODEC.encodeStart(JsonOps.INSTANCE, tag).getOrThrow();
    }

    private static CompoundTag tag(JsonElement json) {
        return CompoundTag.CODEC.parse(JsonOps.INSTANCE, json).getOrThrow();
    }

    /** A block state as {@code id[name=value,...]}. */
    private static String state(BlockState state) {
        StringBuilder s = new StringBuilder(BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());
        List<Property<?>> properties = state.getBlock().getStateDefinition().getProperties();
        for (int i = 0; i < properties.size(); i++) {
            s.append(i == 0 ? "[" : ",").append(properties.get(i).getName()).append('=').append(value(state, properties.get(i)));
        }
        return properties.isEmpty() ? s.toString() : s.append(']').toString();
    }

    private static <T extends Comparable<T>> String value(BlockState state, Property<T> property) {
        return property.getName(state.getValue(property));
    }

    private static BlockState parseState(String text) {
        int open = text.indexOf('[');
        Block block = BuiltInRegistries.BLOCK.getValue(Identifier.parse(open < 0 ? text : text.substring(0, open)));
        BlockState state = block.defaultBlockState();
        if (open < 0) return state;
        for (String pair : text.substring(open + 1, text.length() - 1).split(",")) {
            String[] kv = pair.split("=", 2);
            for (Property<?> property : block.getStateDefinition().getProperties()) {
                if (property.getName().equals(kv[0])) state = with(state, property, kv[1]);
            }
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState with(BlockState state, Property<T> property, String name) {
        for (T value : property.getPossibleValues()) {
            if (property.getName(value).equals(name)) return state.setValue(property, value);
        }
        return state;
    }

    /** Reads the world file, if there is one, into the server's levels and its player. */
    static void load(Host host, Path file) throws IOException {
        if (!Files.exists(file)) return;
        JsonObject root = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        for (var entry : root.getAsJsonObject("levels").entrySet()) {
            ServerLevel level = host.server().getLevel(ResourceKey.create(Registries.DIMENSION, Identifier.parse(entry.getKey())));
            if (level == null) continue;
            JsonObject saved = entry.getValue().getAsJsonObject();
            level.setGameTime(saved.get("game_time").getAsLong());
            for (JsonElement b : saved.getAsJsonArray("blocks")) {
                JsonArray a = b.getAsJsonArray();
                level.setBlock(new BlockPos(a.get(0).getAsInt(), a.get(1).getAsInt(), a.get(2).getAsInt()),
                        parseState(a.get(3).getAsString()), 0);
            }
            for (JsonElement b : saved.getAsJsonArray("block_entities")) {
                CompoundTag tag = tag(b);
                BlockPos pos = new BlockPos(tag.getIntOr("x", 0), tag.getIntOr("y", 0), tag.getIntOr("z", 0));
                BlockEntity be = level.getBlockEntity(pos);
                if (be != null) be.loadCustomOnly(TagValueInput.create(ProblemReporter.DISCARDING, host.registries(), tag));
                else if ((be = BlockEntity.loadStatic(pos, level.getBlockState(pos), tag, host.registries())) != null) {
                    level.setBlockEntity(be);
                }
            }
            List<Entity> riders = new ArrayList<>();
            List<UUID> vehicles = new ArrayList<>();
            for (JsonElement e : saved.getAsJsonArray("entities")) {
                CompoundTag tag = tag(e);
                EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.parse(tag.getStringOr("id", "")));
                Entity entity = type == null ? null : type.create(level, EntitySpawnReason.LOAD);
                if (entity == null) continue;
                entity.load(TagValueInput.create(ProblemReporter.DISCARDING, host.registries(), tag));
                level.addFreshEntity(entity);
                if (tag.contains("Vehicle")) {
                    riders.add(entity);
                    vehicles.add(UUID.fromString(tag.getStringOr("Vehicle", "")));
                }
            }
            for (int i = 0; i < riders.size(); i++) {
                Entity vehicle = level.getEntity(vehicles.get(i));
                if (vehicle != null) riders.get(i).startRiding(vehicle, true);
            }
        }
        CompoundTag player = tag(root.get("player"));
        ServerPlayer sp = host.serverPlayer();
        ServerLevel level = host.server().getLevel(ResourceKey.create(Registries.DIMENSION,
                Identifier.parse(player.getStringOr("Dimension", Level.OVERWORLD.identifier().toString()))));
        if (level != null && level != sp.level()) sp.setLevel(level);
        sp.load(TagValueInput.create(ProblemReporter.DISCARDING, host.registries(), player));
        Entity vehicle = player.contains("Vehicle") ? sp.level().getEntity(UUID.fromString(player.getStringOr("Vehicle", ""))) : null;
        if (vehicle != null) sp.startRiding(vehicle, true);
    }
}
