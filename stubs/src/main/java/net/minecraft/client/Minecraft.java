// Stand-in for the host's net.minecraft.client.Minecraft, written from the mod's calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;

import java.util.function.Consumer;

import org.jetbrains.annotations.Nullable;

/** The client: its player and level (set by the host when the player joins), GUI, settings and managers. */
public class Minecraft {
    private static Minecraft instance;

    @Nullable public LocalPlayer player;
    @Nullable public ClientLevel level;
    @Nullable public MultiPlayerGameMode gameMode;
    public final Options options = new Options();
    public final Font font = new Font();
    public final MouseHandler mouseHandler = new MouseHandler(this);
    public final GameRenderer gameRenderer = new GameRenderer(new Camera());
    public final Gui gui;
    private final Window window = new Window(1L, 427, 240);
    private final DeltaTracker deltaTracker = new DeltaTracker();
    private final SoundManager soundManager = new SoundManager();
    private final TextureManager textureManager = new TextureManager();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final ItemModelResolver itemModelResolver = new ItemModelResolver();
    private final ResourceManager resourceManager = new ResourceManager(Minecraft.class.getClassLoader());
    private EntityModelSet entityModels;
    @Nullable private Entity cameraEntity;
    /** Host side: carries a click of the use (true) or attack (false) button to what the player aims at. */
    @Nullable public Consumer<Boolean> clicks;

    private Minecraft() {
        instance = this;
        gui = new Gui(this);
    }

    /** The one client, made on first use. */
    public static synchronized Minecraft getInstance() {
        return instance != null ? instance : new Minecraft();
    }

    public Window getWindow() {
        return window;
    }

    public DeltaTracker getDeltaTracker() {
        return deltaTracker;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    public ItemModelResolver getItemModelResolver() {
        return itemModelResolver;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public EntityModelSet getEntityModels() {
        return entityModels;
    }

    /** Host side: the baked model layers, once every layer is registered. */
    public void setEntityModels(EntityModelSet entityModels) {
        this.entityModels = entityModels;
    }

    /** The entity the view is from: the player unless set otherwise. */
    @Nullable
    public Entity getCameraEntity() {
        return cameraEntity != null ? cameraEntity : player;
    }

    public void setCameraEntity(@Nullable Entity entity) {
        this.cameraEntity = entity;
    }

    /** Single player stops the game while a pausing screen is open. */
    public boolean isPaused() {
        return gui.screen() != null && gui.screen().isPauseScreen();
    }

    public boolean hasShiftDown() {
        return InputConstants.isKeyDown(InputConstants.KEY_LSHIFT) || InputConstants.isKeyDown(InputConstants.KEY_RSHIFT);
    }

    /** The use button was pressed. */
    public void startUseItem() {
        if (clicks != null) clicks.accept(true);
    }

    /** The attack button was pressed. */
    public void startAttack() {
        if (clicks != null) clicks.accept(false);
    }
}
