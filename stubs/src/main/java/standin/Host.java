// The host's game: calls the mod's entrypoints, runs an integrated server and one client in this
// process, and takes console lines standing for the player's hands and eyes.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.PoseStack;

import io.netty.buffer.Unpooled;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.UnaryOperator;
import java.util.stream.Stream;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.ModelLayerRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.menu.v1.ExtendedMenuType;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Camera;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundMoveVehiclePacket;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.network.protocol.game.ServerboundMoveVehiclePacket;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.tags.TagKey;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * One single-player game: the server side (levels, the player's ServerPlayer) and the client side (its
 * ClientLevel of copies, the LocalPlayer, the GUI), stepped together one tick at a time.
 */
public final class Host {
    /** The overworld's land is stone up to GROUND; east of SHORE water stands below it (sea level GROUND); the player starts on the shore. */
    private static final int GROUND = 63;
    private static final int SHORE = 48;
    private static final int SEA_FLOOR = 40;
    private static boolean modLoaded;

    private final Path world;
    private final StringBuilder out = new StringBuilder();
    private final Minecraft mc = Minecraft.getInstance();
    private final RegistryAccess registries = new RegistryAccess();
    private final Map<ResourceKey<Level>, Level.Terrain> terrains = new HashMap<>();
    private final Map<String, Integer> soundCounts = new LinkedHashMap<>();
    private final Map<String, Integer> particleCounts = new LinkedHashMap<>();
    private final Map<String, Integer> rendered = new TreeMap<>();
    private final Map<Integer, Vec3> lastPositions = new HashMap<>();
    private final Map<Integer, Double> speeds = new HashMap<>();
    private MinecraftServer server;
    private Commands commands;
    private ServerPlayer sp;
    private LocalPlayer lp;
    private ClientLevel cl;
    private GuiGraphicsExtractor hudFrame;
    private GuiGraphicsExtractor screenFrame;
    private AbstractContainerMenu serverMenu;
    /** Where the server put its player from his client's last move; anywhere else, the server moved him itself. */
    private Vec3 clientMoved;
    private String lastActionBar = "";
    /** Where the mouse is on the screen (GUI pixels) as frames are drawn; nowhere at first. */
    private int mouseX = -1;
    private int mouseY = -1;
    private boolean quit;

    private Host(Path world) {
        this.world = world;
    }

    /** {@code standin.Launcher [script]}: runs the script's lines, else standard input's, printing what each shows. */
    public static void main(String[] args) throws Exception {
        Host host = new Host(Path.of(System.getProperty("oblenix.world", "run/world")));
        if (System.getProperty("fabric-api.gametest") != null) {
            // The game tests run on the server alone, with no player joined.
            host.start(false);
            System.out.print(host.take());
            System.out.print(GameTestRunner.run(host.server));
            return;
        }
        host.start(true);
        System.out.print(host.take());
        try (BufferedReader in = args.length > 0 ? Files.newBufferedReader(Path.of(args[0]))
                : new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
            for (String line; !host.quit && (line = in.readLine()) != null; ) {
                line = line.strip();
                if (line.isEmpty() || line.startsWith("#")) continue;
                System.out.println("> " + line);
                System.out.print(host.run(line));
                System.out.flush();
            }
        }
        host.stop();
        System.out.print(host.take());
    }

    /** A host started on {@code worldDir}; each call runs one console line and returns what it printed. */
    public static UnaryOperator<String> console(String worldDir) throws Exception {
        Host host = new Host(Path.of(worldDir));
        host.start(true);
        String startup = host.take();
        if (!startup.isBlank()) System.out.print(startup);
        return host::run;
    }

    private String take() {
        String s = out.toString();
        out.setLength(0);
        return s;
    }

    private void println(String line) {
        out.append(line).append('\n');
    }

    /** Runs one console line; what it printed, including any failure. */
    public String run(String line) {
        try {
            if (quit) println("the host has quit");
            else verb(line.strip());
            if (!quit) {
                // What the server sent since the last tick reaches the client before its next frame.
                syncToClient();
                drainMessages();
                frame();
            }
        } catch (Throwable t) {
            report("error", t);
        }
        return take();
    }

    private void report(String what, Throwable t) {
        println(what + ": " + t);
        StackTraceElement[] trace = t.getStackTrace();
        for (int i = 0; i < Math.min(trace.length, 6); i++) println("    at " + trace[i]);
        if (t.getCause() != null && t.getCause() != t) report("caused by", t.getCause());
    }

    // ---------------------------------------------------------------- start

    private void start(boolean join) throws Exception {
        Path config = world.toAbsolutePath().getParent().resolve("config");
        Files.createDirectories(config);
        FabricLoader.getInstance().setConfigDir(config);
        if (!modLoaded) {
            modLoaded = true;
            // The game's own content registers itself as its classes load, before any mod (as the game's bootstrap does).
            for (String c : new String[] {"world.level.block.Blocks", "world.item.Items", "sounds.SoundEvents",
                    "core.particles.ParticleTypes", "world.inventory.MenuType", "world.effect.MobEffects"}) {
                Class.forName("net.minecraft." + c);
            }
            forEachData("assets", "lang", (id, json) -> {
                if (id.getPath().equals("en_us")) {
                    json.getAsJsonObject().entrySet().forEach(e -> Component.LANGUAGE.put(e.getKey(), e.getValue().getAsString()));
                }
            });
            callEntrypoints();
        }
        setUpClient();
        startServer();
        if (join) join();
    }

    /** The entrypoints fabric.mod.json lists: "main" ones, then "client" ones. */
    private void callEntrypoints() throws Exception {
        JsonObject mod;
        try (InputStream in = Host.class.getClassLoader().getResourceAsStream("fabric.mod.json")) {
            mod = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        FabricLoader.getInstance().addLoadedMod(mod.get("id").getAsString());
        JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
        for (String kind : new String[] {"main", "client"}) {
            if (!entrypoints.has(kind)) continue;
            for (JsonElement e : entrypoints.getAsJsonArray(kind)) {
                String name = e.isJsonObject() ? e.getAsJsonObject().get("value").getAsString() : e.getAsString();
                Object entrypoint = Class.forName(name).getDeclaredConstructor().newInstance();
                if (kind.equals("main")) ((ModInitializer) entrypoint).onInitialize();
                else ((ClientModInitializer) entrypoint).onInitializeClient();
            }
        }
    }

    /** Bakes the registered model layers, makes each registered entity renderer and item model; the mod's keys join the options. */
    private void setUpClient() throws Exception {
        Map<ModelLayerLocation, LayerDefinition> layers = new LinkedHashMap<>();
        ModelLayerRegistry.layers().forEach((location, provider) -> {
            try {
                layers.put(location, provider.createLayer());
            } catch (RuntimeException e) {
                report("model layer " + location, e);
            }
        });
        mc.setEntityModels(new EntityModelSet(layers));
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(mc.getEntityModels());
        EntityRenderDispatcher dispatcher = mc.getEntityRenderDispatcher();
        // The game's own renderer for players, which the mod's layers and hooks attach to.
        dispatcher.register(EntityType.PLAYER, new PlayerRenderer(context));
        EntityRendererRegistry.providers().forEach((type, provider) -> {
            try {
                dispatcher.register(type, provider.create(context));
            } catch (RuntimeException e) {
                report("renderer " + type, e);
            }
        });
        SpecialModelRenderer.BakingContext baking = new SpecialModelRenderer.BakingContext(mc.getEntityModels());
        forEachData("assets", "items", (id, json) -> mc.getItemModelResolver().load(id, json.getAsJsonObject(), baking));
        List<KeyMapping> keys = new ArrayList<>(List.of(mc.options.keyMappings));
        for (KeyMapping key : KeyMappingHelper.registered()) if (!keys.contains(key)) keys.add(key);
        mc.options.keyMappings = keys.toArray(new KeyMapping[0]);
    }

    // ---------------------------------------------------------------- data

    /** Every {@code <root>/<namespace>/<folder>/<path>.json} on the class path, as (namespace:path, json). */
    private void forEachData(String root, String folder, BiConsumer<Identifier, JsonElement> action) throws Exception {
        Enumeration<URL> urls = Host.class.getClassLoader().getResources(root);
        Set<String> seen = new HashSet<>();
        while (urls.hasMoreElements()) {
            URL url = urls.nextElement();
            FileSystem jar = null;
            Path base;
            if (url.getProtocol().equals("jar")) {
                String s = url.toString();
                jar = FileSystems.newFileSystem(URI.create(s.substring(0, s.indexOf("!/"))), Map.of());
                base = jar.getPath("/" + root);
            } else {
                base = Path.of(url.toURI());
            }
            try (Stream<Path> files = Files.walk(base)) {
                for (Path file : files.filter(p -> p.toString().endsWith(".json")).sorted().toList()) {
                    String rel = base.relativize(file).toString().replace('\\', '/');
                    int slash = rel.indexOf('/');
                    if (slash < 0 || !rel.startsWith(folder + "/", slash + 1)) continue;
                    String path = rel.substring(slash + folder.length() + 2, rel.length() - 5);
                    Identifier id = Identifier.fromNamespaceAndPath(rel.substring(0, slash), path);
                    if (!seen.add(id.toString())) continue;
                    try (BufferedReader in = Files.newBufferedReader(file)) {
                        action.accept(id, JsonParser.parseReader(in));
                    } catch (RuntimeException e) {
                        report(root + "/" + rel, e);
                    }
                }
            } finally {
                if (jar != null) jar.close();
            }
        }
    }

    private void loadData() throws Exception {
        Registry<DamageType> damageTypes = registries.add(new Registry<>(Registries.DAMAGE_TYPE));
        // The game's own damage types come with the game's data, which is not here: they get their path as message id.
        for (Field field : DamageTypes.class.getFields()) {
            if (field.get(null) instanceof ResourceKey<?> key) {
                damageTypes.add(key.identifier(), new DamageType(key.identifier().getPath(), 0.1F));
            }
        }
        forEachData("data", "damage_type", (id, json) -> damageTypes.add(id, new DamageType(
                json.getAsJsonObject().get("message_id").getAsString(),
                json.getAsJsonObject().get("exhaustion").getAsFloat())));
        forEachData("data", "tags", (id, json) -> bindTag(id, json.getAsJsonObject()));
        List<RecipeHolder<?>> recipes = new ArrayList<>();
        forEachData("data", "recipe", (id, json) -> RecipeManager.decode(id, json).result().ifPresentOrElse(recipes::add,
                () -> println("recipe " + id + ": " + RecipeManager.decode(id, json).errorMessage().orElse("?"))));
        server.getRecipeManager().replaceRecipes(recipes);
        forEachData("data", "dimension", (id, json) -> addDimension(id, json.getAsJsonObject()));
    }

    /** A tag file {@code tags/<registry>/<path>}: its values (ids, #tags, optional entries) join the tag. */
    @SuppressWarnings("unchecked")
    private void bindTag(Identifier file, JsonObject json) {
        String path = file.getPath();
        int slash = path.indexOf('/');
        Registry<Object> registry = (Registry<Object>) registries.lookup(
                ResourceKey.createRegistryKey(Identifier.withDefaultNamespace(path.substring(0, slash)))).orElse(null);
        if (registry == null) return;
        TagKey<Object> tag = TagKey.create(registry.key(),
                Identifier.fromNamespaceAndPath(file.getNamespace(), path.substring(slash + 1)));
        List<Holder.Reference<Object>> holders = new ArrayList<>();
        boolean replace = json.has("replace") && json.get("replace").getAsBoolean();
        if (!replace) registry.get(tag).ifPresent(set -> set.forEach(h -> holders.add((Holder.Reference<Object>) h)));
        for (JsonElement value : json.getAsJsonArray("values")) {
            String id = value.isJsonObject() ? value.getAsJsonObject().get("id").getAsString() : value.getAsString();
            boolean required = !value.isJsonObject() || !value.getAsJsonObject().has("required")
                    || value.getAsJsonObject().get("required").getAsBoolean();
            List<Holder.Reference<Object>> found = new ArrayList<>();
            if (id.startsWith("#")) {
                registry.get(TagKey.create(registry.key(), Identifier.parse(id.substring(1))))
                        .ifPresent(set -> set.forEach(h -> found.add((Holder.Reference<Object>) h)));
            } else {
                registry.get(ResourceKey.create(registry.key(), Identifier.parse(id))).ifPresent(found::add);
            }
            if (found.isEmpty() && required) println("tag " + file + ": unknown " + id);
            for (Holder.Reference<Object> h : found) if (!holders.contains(h)) holders.add(h);
        }
        registry.bindTag(tag, holders);
    }

    /** A dimension file: a level of its own; a flat generator's layers are stacked from the bottom. */
    private void addDimension(Identifier id, JsonObject json) {
        List<BlockState> layers = new ArrayList<>();
        JsonObject settings = json.getAsJsonObject("generator").getAsJsonObject("settings");
        if (settings != null && settings.has("layers")) {
            for (JsonElement layer : settings.getAsJsonArray("layers")) {
                BlockState state = BuiltInRegistries.BLOCK.getValue(
                        Identifier.parse(layer.getAsJsonObject().get("block").getAsString())).defaultBlockState();
                for (int i = 0; i < layer.getAsJsonObject().get("height").getAsInt(); i++) layers.add(state);
            }
        }
        ServerLevel level = new ServerLevel(server, ResourceKey.create(Registries.DIMENSION, id), registries);
        int bottom = level.getMinY();
        addLevel(level, (x, y, z) -> y >= bottom && y - bottom < layers.size() ? layers.get(y - bottom)
                : Blocks.AIR.defaultBlockState(), bottom + layers.size() - 1);
    }

    private void addLevel(ServerLevel level, Level.Terrain terrain, int top) {
        level.setTerrain(terrain, top);
        terrains.put(level.dimension(), terrain);
        server.addLevel(level);
    }

    /** Flat stone land to y 63 around spawn; east of SHORE open sea (water y 40 to 62) over a stone floor. */
    private static BlockState overworld(int x, int y, int z) {
        if (x <= SHORE) return y <= GROUND ? Blocks.STONE.defaultBlockState() : Blocks.AIR.defaultBlockState();
        return y >= GROUND ? Blocks.AIR.defaultBlockState() : y >= SEA_FLOOR ? Blocks.WATER.defaultBlockState()
                : Blocks.STONE.defaultBlockState();
    }

    private void startServer() throws Exception {
        server = new MinecraftServer(world);
        addLevel(new ServerLevel(server, Level.OVERWORLD, registries), Host::overworld, GROUND);
        loadData();
        commands = new Commands();
        CommandRegistrationCallback.EVENT.invoker().register(commands.getDispatcher(), new CommandBuildContext(registries),
                Commands.CommandSelection.INTEGRATED);
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(server);
        sp = new ServerPlayer(server, server.overworld(), "Player");
        sp.setPermissions(PermissionSet.forLevel(4));
        sp.snapTo(SHORE - 1.5, GROUND + 1, 0.5, 0.0F, 0.0F);
        // The player's UUID is his own and stays from start to start: the game's offline one, from his name.
        sp.setUUID(UUID.nameUUIDFromBytes("OfflinePlayer:Player".getBytes(StandardCharsets.UTF_8)));
        WorldFile.load(this, world.resolve("level.json"));
    }

    ServerPlayer serverPlayer() {
        return sp;
    }

    MinecraftServer server() {
        return server;
    }

    RegistryAccess registries() {
        return registries;
    }

    /** The player joins: server side, then its client in a client level, then the join events. */
    private void join() {
        server.getPlayerList().add(sp);
        sp.level().addPlayer(sp);
        // The chunks around the player load as it joins.
        int r = ServerChunkCache.VIEW_DISTANCE;
        for (int x = (sp.getBlockX() >> 4) - r; x <= (sp.getBlockX() >> 4) + r; x++) {
            for (int z = (sp.getBlockZ() >> 4) - r; z <= (sp.getBlockZ() >> 4) + r; z++) sp.level().getChunk(x, z);
        }
        ServerPlayNetworking.connectClient(sp);
        openClientLevel(sp.level());
        mc.clicks = this::crosshairClick;
        mc.gameMode = new MultiPlayerGameMode(new MultiPlayerGameMode.ServerLink() {
            @Override
            public void containerButtonClick(int containerId, int buttonId) {
                server.execute(() -> {
                    if (sp.containerMenu != null && sp.containerMenu.containerId == containerId) {
                        sp.containerMenu.clickMenuButton(sp, buttonId);
                    }
                });
            }

            @Override
            public void containerSlotClick(int containerId, int slotId, int button, ClickType type) {
                if (sp.containerMenu != null && sp.containerMenu.containerId == containerId) {
                    sp.containerMenu.clicked(slotId, button, type, sp);
                }
            }
        });
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(sp.connection, payload -> ServerPlayNetworking.send(sp, payload), server);
        syncToClient();
        drainMessages();
        println("joined " + sp.level().dimension().identifier() + " at " + pos(sp.position()) + "; "
                + server.getRecipeManager().getRecipes().size() + " recipes, " + server.getAllLevels().size() + " levels");
    }

    /** A fresh client level of the player's dimension, with the local player in it and the placed blocks copied. */
    private void openClientLevel(ServerLevel level) {
        ClientLevel old = cl;
        cl = new ClientLevel(level.dimension(), registries);
        cl.setTerrain(terrains.get(level.dimension()), level.dimension() == Level.OVERWORLD ? GROUND : level.getMaxY());
        if (old != null) for (Entity e : old.getAllEntities()) if (e != lp) old.removeEntity(e);
        ItemStack[] carried = lp == null ? null : lp.getInventory().getNonEquipmentItems().toArray(new ItemStack[0]);
        lp = new LocalPlayer(cl, "Player", new ClientPacketListener());
        lp.setId(sp.getId());
        lp.setUUID(sp.getUUID());
        lp.snapTo(sp.getX(), sp.getY(), sp.getZ(), sp.getYRot(), sp.getXRot());
        if (carried != null) for (int i = 0; i < carried.length; i++) lp.getInventory().setItem(i, carried[i]);
        cl.addFreshEntity(lp);
        mc.player = lp;
        mc.level = cl;
        for (BlockPos pos : level.placedPositions()) copyBlock(level, pos);
    }

    // ---------------------------------------------------------------- ticking

    /** One game tick: the server, what it sends to the client, the client, and what the client sends back. */
    private void tick() {
        boolean paused = mc.isPaused();
        if (!paused) {
            server.tick();
            for (ServerLevel level : List.copyOf(server.getAllLevels())) {
                level.tick();
                ServerTickEvents.END_LEVEL_TICK.invoker().onEndTick(level);
            }
            ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
            measureSpeeds();
        }
        syncToClient();
        drainMessages();
        ClientTickEvents.START_CLIENT_TICK.invoker().onTick(mc);
        if (mc.gui.screen() != null) mc.gui.screen().tick();
        if (!paused) {
            lp.setShiftKeyDown(mc.options.keyShift.isDown());
            cl.tickEntities();
            cl.tickBlockEntities();
            cl.animateTick(lp.blockPosition().getX(), lp.blockPosition().getY(), lp.blockPosition().getZ());
            cl.setGameTime(cl.getGameTime() + 1);
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onTick(mc);
        Entity root = lp.getRootVehicle();
        if (root != lp && root.getControllingPassenger() == lp) lp.connection.send(ServerboundMoveVehiclePacket.fromEntity(root));
        syncToServer();
        mc.getSoundManager().tick();
        collectSounds();
        drainMessages();
    }

    private void measureSpeeds() {
        for (Entity e : sp.level().getAllEntities()) {
            Vec3 last = lastPositions.put(e.getId(), e.position());
            speeds.put(e.getId(), last == null ? 0.0 : e.position().distanceTo(last) * 20.0);
        }
    }

    /** What the server sends its client: blocks, entities with their data, passengers and events, menus, packets. */
    private void syncToClient() {
        ServerLevel sl = sp.level();
        if (cl.dimension() != sl.dimension()) openClientLevel(sl);
        // Rain and thunder, as the game's weather events bring them to the client.
        float rain = sl.getRainLevel(1.0F);
        cl.setWeather(rain, rain > 0.0F ? sl.getThunderLevel(1.0F) / rain : 0.0F);
        for (BlockPos pos : List.copyOf(sl.changedBlocks)) copyBlock(sl, pos);
        sl.changedBlocks.clear();
        Set<Integer> live = new HashSet<>();
        List<Entity> all = new ArrayList<>();
        for (Entity e : sl.getAllEntities()) all.add(e);
        for (Entity e : all) {
            live.add(e.getId());
            Entity c = e == sp ? lp : cl.getEntity(e.getId());
            if (c == null) {
                c = e.getType().create(cl, EntitySpawnReason.LOAD);
                if (c == null) continue;
                c.setId(e.getId());
                c.setUUID(e.getUUID());
                c.snapTo(e.getX(), e.getY(), e.getZ(), e.getYRot(), e.getXRot());
                c.setDeltaMovement(e.getDeltaMovement());
                c.getEntityData().assignValues(e.getEntityData().getAll());
                e.getEntityData().packDirty();
                cl.addFreshEntity(c);
                continue;
            }
            List<SynchedEntityData.DataValue<?>> dirty = e.getEntityData().packDirty();
            if (dirty != null) c.getEntityData().assignValues(dirty);
            if (c != lp && !c.isLocalInstanceAuthoritative() && !c.isPassenger()) {
                c.moveOrInterpolateTo(e.position(), e.getYRot(), e.getXRot());
                c.setDeltaMovement(e.getDeltaMovement());
                c.setOnGround(e.onGround());
                if (c instanceof LivingEntity living && e instanceof LivingEntity source) {
                    living.setYHeadRot(source.getYHeadRot());
                }
            }
        }
        // An entity's events come before its passengers and its removal, as the game sends them at once: the last one of an
        // entity gone this tick is not lost.
        for (Level.EntityEvent event : sl.entityEvents) {
            Entity c = event.entityId() == sp.getId() ? lp : cl.getEntity(event.entityId());
            if (c != null) c.handleEntityEvent(event.event());
        }
        for (ServerLevel level : server.getAllLevels()) level.entityEvents.clear();
        for (Entity e : all) {
            Entity c = e == sp ? lp : cl.getEntity(e.getId());
            if (c == null) continue;
            Entity vehicle = e.getVehicle() == null ? null : e.getVehicle() == sp ? lp : cl.getEntity(e.getVehicle().getId());
            if (c.getVehicle() != vehicle) {
                if (c.getVehicle() != null) c.stopRiding();
                if (vehicle != null) c.startRiding(vehicle, true);
            }
        }
        // The client moves its own player on foot; where the server moved him itself (a teleport, a dismount) or pushed
        // him, he is put there, as the game's position and motion packets do.
        if (!lp.isPassenger() && (!sp.position().equals(clientMoved) || sp.syncVelocity)) {
            lp.setPos(sp.position());
            lp.setDeltaMovement(sp.getDeltaMovement());
            lp.setOnGround(sp.onGround());
            sp.syncVelocity = false;
        }
        for (Entity c : cl.getAllEntities()) {
            if (c != lp && !live.contains(c.getId())) {
                c.remove(Entity.RemovalReason.DISCARDED);
                cl.removeEntity(c);
            }
        }
        syncInventory();
        syncMenu();
        for (Packet<?> packet : sp.connection.takeSent()) receiveOnClient(packet);
    }

    /** Copies a block and its block entity's update data to the client level. */
    private void copyBlock(ServerLevel sl, BlockPos pos) {
        BlockState state = sl.getBlockState(pos);
        BlockEntity existing = cl.getBlockEntity(pos);
        cl.setBlock(pos, state, 0);
        BlockEntity source = sl.getBlockEntity(pos);
        BlockEntity copy = cl.getBlockEntity(pos);
        if (source == null || copy == null) return;
        Packet<?> update = copy == existing ? source.getUpdatePacket() : null;
        CompoundTag tag = update instanceof ClientboundBlockEntityDataPacket data ? data.tag()
                : source.getUpdateTag(registries);
        if (!tag.isEmpty()) copy.loadCustomOnly(TagValueInput.create(ProblemReporter.DISCARDING, registries, tag));
    }

    private void syncInventory() {
        Inventory from = sp.getInventory();
        Inventory to = lp.getInventory();
        for (int i = 0; i < from.getContainerSize(); i++) {
            ItemStack s = from.getItem(i);
            ItemStack c = to.getItem(i);
            if (!(ItemStack.isSameItemSameComponents(s, c) && s.getCount() == c.getCount())) to.setItem(i, s.copy());
        }
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (slot == EquipmentSlot.MAINHAND) continue;
            ItemStack s = sp.getItemBySlot(slot);
            if (!ItemStack.isSameItemSameComponents(s, lp.getItemBySlot(slot))) lp.setItemSlot(slot, s.copy());
        }
        lp.setHealth(sp.getHealth());
        // The player's effects, as the game's effect packets bring them to its client.
        lp.removeAllEffects();
        for (MobEffectInstance e : sp.getActiveEffects()) {
            lp.addEffect(new MobEffectInstance(e.getEffect(), e.getDuration(), e.getAmplifier(), e.isAmbient(), e.isVisible()));
        }
    }

    /** A menu the server opened gets its client menu and screen; one the server closed closes; the slots and carried stack follow. */
    private void syncMenu() {
        if (sp.containerMenu == serverMenu) {
            if (serverMenu == null || lp.containerMenu == null) return;
            for (int i = 0; i < serverMenu.slots.size(); i++) {
                ItemStack s = serverMenu.slots.get(i).getItem();
                Slot to = lp.containerMenu.slots.get(i);
                if (!(ItemStack.isSameItemSameComponents(s, to.getItem()) && s.getCount() == to.getItem().getCount())) to.set(s.copy());
            }
            lp.containerMenu.setCarried(serverMenu.getCarried().copy());
            return;
        }
        serverMenu = sp.containerMenu;
        if (serverMenu == null) {
            if (lp.containerMenu != null) mc.gui.setScreen(null);
            lp.containerMenu = null;
            return;
        }
        MenuType<?> type = serverMenu.getType();
        AbstractContainerMenu menu = type instanceof ExtendedMenuType<?, ?> ext
                ? createExtended(ext, serverMenu.containerId, sp.openingData())
                : type.create(serverMenu.containerId, lp.getInventory());
        lp.containerMenu = menu;
        Screen screen = MenuScreens.create(menu, lp.getInventory(), sp.openedMenuTitle());
        if (screen != null) mc.gui.setScreen(screen);
        else println("[menu] \"" + sp.openedMenuTitle().getString() + "\" opened (the game's own screen, not drawn here)");
    }

    @SuppressWarnings("unchecked")
    private <T extends AbstractContainerMenu, D> T createExtended(ExtendedMenuType<T, D> type, int id, Object data) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), registries);
        StreamCodec<? super RegistryFriendlyByteBuf, D> codec = type.getPacketCodec();
        codec.encode(buf, (D) data);
        return type.create(id, lp.getInventory(), codec.decode(buf));
    }

    private void receiveOnClient(Packet<?> packet) {
        if (packet instanceof ClientboundMoveVehiclePacket move) {
            Entity vehicle = lp.getRootVehicle();
            if (vehicle != lp) vehicle.snapTo(move.position().x, move.position().y, move.position().z, move.yRot(), move.xRot());
        } else if (packet instanceof ClientboundSetTitleTextPacket title) {
            println("[title] " + title.text().getString());
        } else if (packet instanceof ClientboundSetSubtitleTextPacket subtitle) {
            println("[subtitle] " + subtitle.text().getString());
        } else if (packet instanceof ClientboundSoundPacket sound) {
            soundCounts.merge("server to player: " + sound.sound().value().location(), 1, Integer::sum);
        } else if (packet instanceof ClientboundBlockEntityDataPacket data) {
            BlockEntity be = cl.getBlockEntity(data.pos());
            if (be != null) be.loadCustomOnly(TagValueInput.create(ProblemReporter.DISCARDING, registries, data.tag()));
        } else {
            println("[packet] " + packet);
        }
    }

    /** What the client sends back: its look, sneaking, its moves on foot, the vehicle it drives, a closed menu. */
    private void syncToServer() {
        sendLook();
        if (!lp.isPassenger() && !sp.isPassenger()) {
            sp.move(MoverType.SELF, lp.position().subtract(sp.position()));
            sp.setDeltaMovement(lp.getDeltaMovement());
            sp.setOnGround(lp.onGround());
            clientMoved = sp.position();
        }
        for (Packet<?> packet : lp.connection.takeSent()) {
            if (packet instanceof ServerboundMoveVehiclePacket move) {
                Entity vehicle = sp.getRootVehicle();
                if (vehicle == sp || vehicle.getId() != lp.getRootVehicle().getId()) continue;
                vehicle.setPos(move.position());
                vehicle.setYRot(move.yRot());
                vehicle.setXRot(move.xRot());
                vehicle.setOnGround(move.onGround());
                for (Entity passenger : vehicle.getPassengers()) vehicle.positionRider(passenger);
            } else {
                println("[packet to server] " + packet);
            }
        }
        if (lp.containerMenu != null && mc.gui.screen() == null) {
            lp.containerMenu = null;
            if (sp.containerMenu != null) {
                sp.containerMenu.removed(sp);
                sp.closeContainer();
            }
            serverMenu = sp.containerMenu;
        }
    }

    /** The client's look and sneaking, as its movement packets carry them. */
    private void sendLook() {
        sp.setYRot(lp.getYRot());
        sp.setXRot(lp.getXRot());
        sp.setYHeadRot(lp.getYRot());
        sp.setShiftKeyDown(lp.isShiftKeyDown());
    }

    /** Chat, action bar (when it changes) and client messages, translated. */
    private void drainMessages() {
        for (Player player : new Player[] {sp, lp}) {
            for (Player.Message m : player.takeMessages()) {
                String text = m.text().getString();
                if (!m.overlay()) println("[chat] " + text);
                else if (!text.equals(lastActionBar)) println("[action bar] " + text);
                if (m.overlay()) lastActionBar = text;
            }
        }
    }

    private void collectSounds() {
        for (SoundInstance sound : mc.getSoundManager().takeStarted()) {
            soundCounts.merge("client: " + sound.getSound().location() + " (" + sound.getSource() + ")", 1, Integer::sum);
        }
        List<Level> levels = new ArrayList<>(server.getAllLevels());
        levels.add(cl);
        for (Level level : levels) {
            for (Level.SoundPlayed s : level.sounds) {
                soundCounts.merge((level.isClientSide() ? "client level: " : "server level: ") + s.sound().location()
                        + " (" + s.source() + ")", 1, Integer::sum);
            }
            level.sounds.clear();
            if (level == cl) {
                level.entityEvents.clear();
                level.changedBlocks.clear();
            }
            for (Level.ParticleAdded p : level.particles) {
                particleCounts.merge((level.isClientSide() ? "client level: " : "server level: ")
                        + BuiltInRegistries.PARTICLE_TYPE.getKey(p.particle().getType()), p.count(), Integer::sum);
            }
            level.particles.clear();
            level.gameEvents.clear();
        }
    }

    // ---------------------------------------------------------------- frame

    /** One frame: the mouse turns the player, the camera is placed, the held item, the entities, the HUD and the open screen drawn. */
    private void frame() {
        // Every frame is drawn at a partial tick of exactly 1.0, as if at the very end of a tick.
        // The game itself moves the partial tick between 0 and 1 with the time since the last
        // tick, so positions here never blend between ticks.
        float partialTick = 1.0F;
        mc.getDeltaTracker().setPartialTick(partialTick);
        mc.mouseHandler.turnPlayer();
        Entity camera = mc.getCameraEntity();
        boolean firstPerson = mc.options.getCameraType().isFirstPerson();
        mc.gameRenderer.renderLevel(partialTick);
        Vec3 eye = mc.gameRenderer.mainCamera().position();
        rendered.clear();
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        CameraRenderState cameraState = new CameraRenderState();
        for (Entity e : cl.getAllEntities()) {
            if (e == camera && firstPerson || mc.getEntityRenderDispatcher().getRenderer(e) == null) continue;
            String type = e.getType().toString();
            PoseStack pose = new PoseStack();
            Vec3 at = e.getPosition(partialTick);
            pose.translate(at.x - eye.x, at.y - eye.y, at.z - eye.z);
            try {
                mc.getEntityRenderDispatcher().submit(e, partialTick, pose, new SubmitNodeCollector(buffers), cameraState);
                rendered.merge(type, buffers.vertexCount(), Integer::sum);
            } catch (RuntimeException ex) {
                rendered.merge(type + " (render failed: " + ex + ")", 0, Integer::sum);
            }
            buffers.endBatch();
        }
        int w = mc.getWindow().getGuiScaledWidth();
        int h = mc.getWindow().getGuiScaledHeight();
        hudFrame = new GuiGraphicsExtractor(w, h);
        mc.gui.hud.extract(hudFrame, mc.getDeltaTracker());
        for (HudElementRegistry.HudElement element : HudElementRegistry.elements().values()) {
            element.render(hudFrame, mc.getDeltaTracker());
        }
        Screen screen = mc.gui.screen();
        screenFrame = screen == null ? null : new GuiGraphicsExtractor(w, h);
        if (screen != null) screen.extractFrame(screenFrame, mouseX, mouseY, partialTick);
        mc.getItemModelResolver().takeDrawn().forEach((item, n) -> rendered.merge(item, n, Integer::sum));
        collectSounds();
    }

    // ---------------------------------------------------------------- console

    private void verb(String line) throws Exception {
        if (line.startsWith("/")) {
            commands.performPrefixedCommand(commandSource(), line);
            drainMessages();
            return;
        }
        String[] a = line.split("\\s+");
        switch (a[0]) {
            case "tick" -> {
                int n = a.length > 1 ? Integer.parseInt(a[1]) : 1;
                for (int i = 0; i < n; i++) {
                    tick();
                    if (i < n - 1) frame();
                }
                println("ticked " + n + " (game time " + sp.level().getGameTime() + ")");
            }
            case "give" -> give(a[1], a.length > 2 ? Integer.parseInt(a[2]) : 1);
            case "hold" -> {
                int slot = Integer.parseInt(a[1]);
                sp.getInventory().setSelectedSlot(slot);
                lp.getInventory().setSelectedSlot(slot);
                println("holding slot " + slot + ": " + stack(sp.getMainHandItem()));
            }
            case "use" -> click(true, this::use);
            case "useon" -> {
                BlockPos pos = new BlockPos(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]));
                Direction face = a.length > 4 ? Direction.valueOf(a[4].toUpperCase(Locale.ROOT)) : Direction.UP;
                click(true, () -> useOn(pos, face));
            }
            case "interact", "attack" -> {
                Entity target = sp.level().getEntityOrPart(Integer.parseInt(a[1]));
                if (target == null || target == sp) println("no entity " + a[1]);
                else if (a[0].equals("interact")) click(true, () -> interact(target));
                else click(false, () -> attack(target));
            }
            case "key" -> key(a[1], a.length > 2 ? a[2] : "tap");
            case "tp" -> {
                float yaw = a.length > 5 ? Float.parseFloat(a[4]) : lp.getYRot();
                float pitch = a.length > 5 ? Float.parseFloat(a[5]) : lp.getXRot();
                sp.teleportTo(sp.level(), Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3]), Set.of(),
                        yaw, pitch, true);
                lp.setYRot(yaw);
                lp.setXRot(pitch);
                lastPositions.put(sp.getId(), sp.position());
                syncToClient();
                println("player at " + pos(sp.position()) + String.format(" looking yaw %.1f pitch %.1f", yaw, pitch));
            }
            case "mouse" -> {
                mc.mouseHandler.onMove(Double.parseDouble(a[1]), Double.parseDouble(a[2]));
                println("mouse moved " + a[1] + " " + a[2]);
            }
            case "click" -> click(line.substring(line.indexOf(' ') + 1).strip());
            case "hover" -> {
                mouseX = Integer.parseInt(a[1]);
                mouseY = Integer.parseInt(a[2]);
                println("mouse at " + mouseX + " " + mouseY);
            }
            case "screen" -> printScreen();
            case "hud" -> printFrame(hudFrame, "HUD");
            case "render" -> {
                frame();
                if (rendered.isEmpty()) println("no entity drawn");
                rendered.forEach((type, n) -> println(type + ": " + n + " vertices"));
            }
            case "texture" -> printTexture(a);
            case "tab" -> {
                CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.getValue(Identifier.parse(a[1]));
                List<ItemStack> items = tab == null ? List.of() : tab.getDisplayItems(new CreativeModeTab.ItemDisplayParameters(false));
                println(tab == null ? "no creative tab " + a[1] : "tab \"" + tab.getDisplayName().getString() + "\" (" + items.size() + " items):");
                for (ItemStack item : items) println("  " + stack(item));
            }
            case "sounds" -> {
                if (soundCounts.isEmpty()) println("no sounds");
                soundCounts.forEach((s, n) -> println(n + " x " + s));
                soundCounts.clear();
            }
            case "particles" -> {
                if (particleCounts.isEmpty()) println("no particles");
                particleCounts.forEach((p, n) -> println(n + " x " + p));
                particleCounts.clear();
            }
            case "entities" -> printEntities();
            case "player" -> printPlayer();
            case "console" -> commands.performPrefixedCommand(new CommandSourceStack(m -> println("[console] " + m.getString()),
                    new Vec3(SHORE - 1.5, GROUND + 1, 0.5), 0, 0, server.overworld(), PermissionSet.forLevel(4), server, null),
                    line.substring(8).strip());
            case "op" -> {
                sp.setPermissions(PermissionSet.forLevel(Integer.parseInt(a[1])));
                println("player operator level " + a[1]);
            }
            case "gamemode" -> {
                sp.setGameMode(net.minecraft.world.level.GameType.valueOf(a[1].toUpperCase(Locale.ROOT)));
                println("player game mode " + a[1]);
            }
            case "save" -> println(WorldFile.save(this, world.resolve("level.json")));
            case "quit" -> {
                stop();
                println("bye");
            }
            default -> println("unknown verb " + a[0]
                    + " (verbs: /command tick give hold use useon interact attack key mouse tp click hover screen hud render texture tab sounds particles entities player save console op gamemode quit)");
        }
    }

    private void stop() {
        if (quit) return;
        quit = true;
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(lp.connection, mc);
        ServerPlayNetworking.connectClient(null);
    }

    /**
     * A press of the use (true) or attack button aimed by {@code aimed}: it goes through the client's
     * startUseItem / startAttack, which the game may take for itself.
     */
    private void click(boolean use, Runnable aimed) {
        sendLook();
        boolean[] reached = {false};
        mc.clicks = button -> {
            reached[0] = true;
            aimed.run();
        };
        if (use) mc.startUseItem();
        else mc.startAttack();
        mc.clicks = this::crosshairClick;
        if (!reached[0]) println((use ? "use" : "attack") + " button taken by the game (no interaction)");
    }

    /** A button click at what the crosshair is on: the nearest pickable entity along the look in reach, else a block. */
    private void crosshairClick(boolean use) {
        Vec3 eye = sp.getEyePosition();
        Vec3 to = eye.add(sp.getLookAngle().scale(sp.blockInteractionRange()));
        BlockHitResult block = sp.level().clip(new ClipContext(eye, to, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, sp));
        double best = block.getType() == HitResult.Type.MISS ? Double.MAX_VALUE : eye.distanceToSqr(block.getLocation());
        Entity target = null;
        for (Entity e : sp.level().getEntities(sp, new AABB(eye, to).inflate(1.0), Entity::isPickable)) {
            if (e.getRootVehicle() == sp.getRootVehicle()) continue;
            Vec3 at = e.getBoundingBox().inflate(e.getPickRadius()).clip(eye, to).orElse(null);
            if (at != null && eye.distanceToSqr(at) < best) {
                best = eye.distanceToSqr(at);
                target = e;
            }
        }
        if (target != null) {
            if (use) interact(target);
            else attack(target);
        } else if (block.getType() != HitResult.Type.MISS && use) {
            useOn(block.getBlockPos(), block.getDirection());
        } else if (use) {
            use();
        }
    }

    private CommandSourceStack commandSource() {
        return new CommandSourceStack(message -> println("[chat] " + message.getString()), sp.position(), sp.getXRot(), sp.getYRot(),
                sp.level(), sp.permissions(), server, sp);
    }

    private void give(String id, int count) {
        Identifier key = Identifier.parse(id);
        Item item = BuiltInRegistries.ITEM.getValue(key);
        if (!key.equals(BuiltInRegistries.ITEM.getKey(item))) {
            println("unknown item " + id);
            return;
        }
        ItemStack stack = new ItemStack(item, count);
        String what = stack(stack);
        println(sp.getInventory().add(stack) ? "gave " + what : "inventory full: " + what);
        syncInventory();
    }

    /** Right-click in the air: the item's use on the client, then on the server. */
    private void use() {
        ItemStack held = lp.getMainHandItem();
        InteractionResult client = held.isEmpty() ? InteractionResult.PASS : held.use(cl, lp, InteractionHand.MAIN_HAND);
        held = sp.getMainHandItem();
        String what = stack(held);
        InteractionResult result = held.isEmpty() ? InteractionResult.PASS : held.use(sp.level(), sp, InteractionHand.MAIN_HAND);
        println("use " + what + ": client " + client + ", server " + result);
        drainMessages();
    }

    /** Right-click on a block face: the block with the item, then without, then the item, on each side. */
    private void useOn(BlockPos pos, Direction face) {
        // The hit point is always the middle of the chosen face, half a block out from the block's
        // centre. For a block at 10 64 5 with face up, that is 10.5 65.0 5.5. The game takes the
        // point where the look ray meets the block.
        Vec3 at = Vec3.atCenterOf(pos).add(face.getStepX() * 0.5, face.getStepY() * 0.5, face.getStepZ() * 0.5);
        BlockHitResult hit = new BlockHitResult(at, face, pos, false);
        InteractionResult client = useOn(cl, lp, hit);
        InteractionResult server = useOn(sp.level(), sp, hit);
        println("useon " + pos.getX() + " " + pos.getY() + " " + pos.getZ() + " " + face.getName() + " ("
                + sp.level().getBlockState(pos) + "): client " + client + ", server " + server);
        drainMessages();
    }

    private static InteractionResult useOn(Level level, Player player, BlockHitResult hit) {
        ItemStack held = player.getMainHandItem();
        BlockState state = level.getBlockState(hit.getBlockPos());
        boolean skipBlock = player.isSecondaryUseActive() && !held.isEmpty();
        if (!skipBlock) {
            InteractionResult r = state.useItemOn(held, level, player, InteractionHand.MAIN_HAND, hit);
            if (r.consumesAction() || r == InteractionResult.FAIL) return r;
            r = state.useWithoutItem(level, player, hit);
            if (r.consumesAction() || r == InteractionResult.FAIL) return r;
        }
        return held.isEmpty() ? InteractionResult.PASS : held.useOn(new UseOnContext(player, InteractionHand.MAIN_HAND, hit));
    }

    private void interact(Entity target) {
        Entity copy = cl.getEntityOrPart(target.getId());
        // The interaction point is fixed on the entity's vertical axis at half its height,
        // relative to the entity. The game passes the point where the look ray meets the entity's
        // box.
        Vec3 at = new Vec3(0, target.getBbHeight() / 2.0, 0);
        InteractionResult client = copy == null ? InteractionResult.PASS : copy.interact(lp, InteractionHand.MAIN_HAND, at);
        InteractionResult server = target.interact(sp, InteractionHand.MAIN_HAND, at);
        println("interact " + describe(target) + ": client " + client + ", server " + server);
        drainMessages();
    }

    private void attack(Entity target) {
        // The hit is a flat 1.0 damage from a mob-attack source, with no knockback, sweep or
        // cooldown. The game's player attack uses a player-attack source and damage worked out
        // from the player's attack attributes.
        boolean hurt = target.isAttackable() && target.hurtServer(sp.level(), sp.damageSources().mobAttack(sp), 1.0F);
        println("attack " + describe(target) + ": " + (hurt ? "hit" : "no effect")
                + (target instanceof LivingEntity living ? ", health " + living.getHealth() : ""));
        drainMessages();
    }

    /** A key by mapping name (key.oblenix.x or x), letter or digit, mouse1-3, or name (space, lshift, escape, enter, left, right). */
    private void key(String name, String action) {
        KeyMapping mapping = KeyMapping.get(name);
        if (mapping == null) mapping = KeyMapping.get("key.oblenix." + name);
        if (mapping == null) mapping = KeyMapping.get("key." + name);
        InputConstants.Key key;
        if (mapping != null) {
            key = KeyMappingHelper.getBoundKeyOf(mapping);
        } else if (name.matches("mouse[1-3]")) {
            key = InputConstants.Type.MOUSE.getOrCreate(name.charAt(5) - '0');
        } else if (name.length() == 1 && Character.isLetterOrDigit(name.charAt(0))) {
            char c = Character.toUpperCase(name.charAt(0));
            key = InputConstants.Type.KEYBOARD.getOrCreate(Character.isLetter(c) ? 4 + c - 'A' : c == '0' ? 39 : 29 + c - '0');
        } else {
            Map<String, Integer> named = Map.of("space", InputConstants.KEY_SPACE, "lshift", InputConstants.KEY_LSHIFT,
                    "escape", InputConstants.KEY_ESCAPE, "enter", InputConstants.KEY_RETURN,
                    "left", InputConstants.KEY_LEFT, "right", InputConstants.KEY_RIGHT);
            if (!named.containsKey(name)) {
                println("unknown key " + name);
                return;
            }
            key = InputConstants.Type.KEYBOARD.getOrCreate(named.get(name));
        }
        switch (action) {
            case "down" -> press(key, true);
            case "up" -> press(key, false);
            case "tap" -> {
                press(key, true);
                tick();
                press(key, false);
            }
            default -> {
                println("key action is down, up or tap");
                return;
            }
        }
        println("key " + key.getDisplayName().getString() + (mapping != null ? " (" + name + ")" : "") + " " + action);
    }

    private void press(InputConstants.Key key, boolean down) {
        if (key.getType() == InputConstants.Type.MOUSE) {
            mc.mouseHandler.setButton(key.getValue(), down);
            if (down && mc.gui.screen() == null && key.getValue() == 1) mc.startAttack();
            if (down && mc.gui.screen() == null && key.getValue() == 3) mc.startUseItem();
        } else {
            InputConstants.setKeyDown(key.getValue(), down);
        }
        KeyMapping.set(key, down);
        Screen screen = mc.gui.screen();
        if (down && screen != null && key.getType() == InputConstants.Type.KEYBOARD) screen.keyPressed(new KeyEvent(key.getValue(), 0));
    }

    private void click(String text) {
        Screen screen = mc.gui.screen();
        if (screen == null) {
            println("no screen open");
            return;
        }
        if (text.matches("\\d+ \\d+")) {
            String[] xy = text.split(" ");
            mouseX = Integer.parseInt(xy[0]);
            mouseY = Integer.parseInt(xy[1]);
            boolean taken = screen.mouseClicked(new MouseButtonEvent(mouseX, mouseY, 0), false);
            println("clicked at " + text + (taken ? "" : " (not taken)"));
            drainMessages();
            return;
        }
        AbstractWidget found = null;
        for (AbstractWidget w : screen.children()) {
            String message = w.getMessage().getString();
            if (w.visible && message.equalsIgnoreCase(text)) found = found == null ? w : found;
        }
        for (AbstractWidget w : screen.children()) {
            if (found == null && w.visible && w.getMessage().getString().toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT))) found = w;
        }
        if (found == null) {
            println("no widget \"" + text + "\"");
            return;
        }
        String before = found.getMessage().getString();
        boolean taken = screen.mouseClicked(new MouseButtonEvent(found.getX() + found.getWidth() / 2.0,
                found.getY() + found.getHeight() / 2.0, 0), false);
        println("clicked \"" + before + "\"" + (taken ? "" : " (not taken: " + (found.active ? "missed" : "inactive") + ")")
                + (found.getMessage().getString().equals(before) ? "" : ", now \"" + found.getMessage().getString() + "\""));
        drainMessages();
    }

    // ---------------------------------------------------------------- printing

    private void printScreen() {
        Screen screen = mc.gui.screen();
        if (screen == null) {
            println("no screen open");
            return;
        }
        println("screen \"" + screen.getTitle().getString() + "\" (" + screen.getClass().getSimpleName() + ")");
        printFrame(screenFrame, "screen");
        StringBuilder items = new StringBuilder("  items:");
        for (GuiGraphicsExtractor.Drawn d : screenFrame == null ? List.<GuiGraphicsExtractor.Drawn>of() : screenFrame.drawn()) {
            if (d.kind().equals("item")) items.append(" ").append(d.text()).append(" at ").append(d.x1()).append(",").append(d.y1()).append(";");
        }
        println(items.toString());
        if (screen instanceof AbstractContainerScreen<?> container) {
            // Each slot by its menu index and the centre of it on the screen (where a click takes it), row by row.
            Map<Integer, StringBuilder> rows = new TreeMap<>();
            for (Slot slot : container.getMenu().slots) {
                int[] at = container.slotPosition(slot);
                StringBuilder row = rows.computeIfAbsent(at[1] + 8, y -> new StringBuilder());
                row.append(row.length() == 0 ? "" : "; ").append("#").append(slot.index).append(" x ").append(at[0] + 8)
                        .append(": ").append(!slot.isActive() ? "inactive" : slot.hasItem() ? stack(slot.getItem()) : "-");
            }
            rows.forEach((y, row) -> println("  slots at y " + y + ": " + row));
            println("  carried: " + stack(container.getMenu().getCarried()));
        }
        for (AbstractWidget w : screen.children()) {
            println("  [" + w.getClass().getSimpleName() + "] \"" + w.getMessage().getString() + "\" at " + w.getX() + ","
                    + w.getY() + (w.active ? "" : " inactive") + (w.visible ? "" : " hidden"));
        }
    }

    /** The text of a frame, line by line as drawn (top to bottom), with the count of other draws. */
    private void printFrame(GuiGraphicsExtractor frame, String what) {
        if (frame == null) {
            println("no " + what + " frame");
            return;
        }
        Map<Integer, StringBuilder> lines = new TreeMap<>();
        int other = 0;
        for (GuiGraphicsExtractor.Drawn d : frame.drawn()) {
            if (d.kind().equals("text") || d.kind().equals("tooltip")) {
                StringBuilder line = lines.computeIfAbsent(d.y1(), y -> new StringBuilder());
                line.append(line.length() == 0 ? "" : " | ").append(d.text());
            } else {
                other++;
            }
        }
        println(what + " (" + lines.size() + " text rows, " + other + " other draws):");
        lines.forEach((y, line) -> println(String.format("  y%3d: %s", y, line)));
    }

    /** A painted texture's pixels (all, or the region x y w h): '#' bright, '+' mid, '.' dark, ' ' unpainted. */
    private void printTexture(String[] a) {
        DynamicTexture tex = mc.getTextureManager().getTexture(Identifier.parse(a[1]));
        if (tex == null) {
            println("no texture " + a[1]);
            return;
        }
        NativeImage img = tex.getPixels();
        int x0 = a.length > 5 ? Integer.parseInt(a[2]) : 0, y0 = a.length > 5 ? Integer.parseInt(a[3]) : 0;
        int w = a.length > 5 ? Integer.parseInt(a[4]) : img.getWidth(), h = a.length > 5 ? Integer.parseInt(a[5]) : img.getHeight();
        println("texture " + a[1] + " " + img.getWidth() + "x" + img.getHeight() + ":");
        for (int y = y0; y < y0 + h; y++) {
            StringBuilder row = new StringBuilder("  ");
            for (int x = x0; x < x0 + w; x++) {
                int p = img.getPixel(x, y);
                int light = Math.max(p >> 16 & 255, Math.max(p >> 8 & 255, p & 255));
                row.append(p >>> 24 == 0 ? ' ' : light >= 160 ? '#' : light >= 64 ? '+' : '.');
            }
            println(row.toString());
        }
    }

    private void printEntities() {
        for (Entity e : sp.level().getAllEntities()) println(describe(e));
    }

    private String describe(Entity e) {
        StringBuilder s = new StringBuilder("#" + e.getId() + " " + e.getType() + " at " + pos(e.position()));
        s.append(String.format(" speed %.1f m/s", speeds.getOrDefault(e.getId(), 0.0)));
        if (e.getVehicle() != null) s.append(" riding #").append(e.getVehicle().getId());
        if (!e.getPassengers().isEmpty()) {
            s.append(" passengers");
            for (Entity p : e.getPassengers()) s.append(" #").append(p.getId());
        }
        if (e instanceof LivingEntity living) s.append(String.format(" health %.1f", living.getHealth()));
        return s.toString();
    }

    private void printPlayer() {
        println("player " + describe(sp) + " in " + sp.level().dimension().identifier());
        println(String.format("  look yaw %.1f pitch %.1f, health %.1f/%.1f, holding slot %d: %s", sp.getYRot(), sp.getXRot(),
                sp.getHealth(), sp.getMaxHealth(), sp.getInventory().getSelectedSlot(), stack(sp.getMainHandItem())));
        if (sp.getVehicle() != null) println("  vehicle " + describe(sp.getVehicle()));
        Camera cam = mc.gameRenderer.mainCamera();
        println(String.format("  camera %s at %s yaw %.1f pitch %.1f roll %.1f, fov %.1f%s", mc.options.getCameraType(),
                pos(cam.position()), cam.yRot(), cam.xRot(), cam.roll(), mc.gameRenderer.fov(),
                mc.gameRenderer.handDrawn() ? ", hand drawn" : ""));
        if (!sp.getActiveEffects().isEmpty()) println("  effects: " + sp.getActiveEffects());
        StringBuilder inv = new StringBuilder("  inventory:");
        for (int i = 0; i < sp.getInventory().getContainerSize(); i++) {
            ItemStack s = sp.getInventory().getItem(i);
            if (!s.isEmpty()) inv.append(" [").append(i).append("] ").append(stack(s));
        }
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack s = slot == EquipmentSlot.MAINHAND ? ItemStack.EMPTY : sp.getItemBySlot(slot);
            if (!s.isEmpty()) inv.append(" [").append(slot.name().toLowerCase(Locale.ROOT)).append("] ").append(stack(s));
        }
        println(inv.toString());
    }

    private static String stack(ItemStack s) {
        return s.isEmpty() ? "nothing" : s.getCount() + " " + s.getHoverName().getString() + " ("
                + BuiltInRegistries.ITEM.getKey(s.getItem()) + ")";
    }

    static String pos(Vec3 p) {
        return String.format("%.2f %.2f %.2f", p.x, p.y, p.z);
    }
}
