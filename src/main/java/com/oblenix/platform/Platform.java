/*
 * Gathers the loader-specific calls the rest of the mod goes through: registry registration,
 * payload sending, menu opening with an extra int, creative-tab builders and environment checks.
 * Each one delegates to vanilla registries or to Fabric API. Serverbound sending is indirect:
 * sendToServer forwards to the public clientSender field, which drops every payload until it is
 * reassigned. openMenu and menuType work as a pair, because the int that openMenu supplies is
 * decoded on the client through the VAR_INT codec that menuType installs.
 */
package com.oblenix.platform;

import com.oblenix.ObleNixMod;
import com.oblenix.menu.IntMenuFactory;
import com.oblenix.registry.Props;
import com.oblenix.registry.RegEntry;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.fabricmc.fabric.api.creativetab.v1.FabricCreativeModeTab;
import net.fabricmc.fabric.api.menu.v1.ExtendedMenuProvider;
import net.fabricmc.fabric.api.menu.v1.ExtendedMenuType;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;

/** Loader facade for Fabric. */
public final class Platform {
    /** Name of the mod loader this facade targets. */
    public static final String LOADER = "Fabric";

    /** Sends serverbound payloads; defaults to a no-op. */
    public static Consumer<CustomPacketPayload> clientSender = payload -> {
    };

    private Platform() {
    }

    /**
     * Registration is eager: the factory runs once, inside this call, and the returned RegEntry
     * hands back that same instance, its id and its holder. Nothing is created lazily on get.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <R, T extends R> RegEntry<T> register(ResourceKey<? extends Registry<R>> key,
                                                        String name, Supplier<T> factory) {
        // The factory is passed through Props.keyed with the registry key and the namespaced id
        // before it is called.
        factory = Props.keyed(key, ObleNixMod.id(name), factory);
        // The root registry's entries are wildcard-typed, so a raw cast is needed. The null check
        // turns an unknown registry key into an IllegalStateException that names it.
        Registry<R> registry = (Registry) BuiltInRegistries.REGISTRY.getValue(key.identifier());
        if (registry == null) {
            throw new IllegalStateException("Unknown registry " + String.valueOf(key.identifier()));
        }
        Identifier id = ObleNixMod.id(name);
        T value = factory.get();
        // registerForHolder returns the holder for the new entry, and a raw cast narrows it to the
        // concrete type.
        Holder<T> holder = (Holder) Registry.registerForHolder(registry, id, value);
        // The anonymous RegEntry only captures the final locals, so every call returns the same
        // value, id and holder.
        return new RegEntry<T>() {
            @Override
            public T get() {
                return value;
            }

            @Override
            public Identifier id() {
                return id;
            }

            @Override
            public Holder<T> holder() {
                return holder;
            }
        };
    }

    /* ------------------------------------------------------------------ networking */

    public static void sendToServer(CustomPacketPayload payload) {
        // The default sender is a no-op, so anything sent before clientSender is replaced is
        // discarded silently.
        clientSender.accept(payload);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        // Sends through Fabric's server networking, with no prior canSend check.
        ServerPlayNetworking.send(player, payload);
    }

    /** Whether the player's client accepts payloads of the given type. */
    public static boolean canSend(ServerPlayer player,
                                  CustomPacketPayload.Type<?> type) {
        // Delegates to Fabric, which reports whether the player's client registered a receiver for
        // this payload type.
        return ServerPlayNetworking.canSend(player, type);
    }

    /* ------------------------------------------------------------------ menus */

    /**
     * Opens {@code provider}'s menu for the player, sending {@code data} to the client as the
     * screen-opening data.
     */
    public static void openMenu(ServerPlayer player, MenuProvider provider, int data) {
        // Wraps the provider so Fabric can attach the int as screen-opening data. The display name
        // and menu creation are delegated to the provider unchanged.
        player.openMenu(new ExtendedMenuProvider<Integer>() {
            @Override
            public Integer getScreenOpeningData(ServerPlayer p) {
                // The captured value is returned whichever player asks.
                return data;
            }

            @Override
            public Component getDisplayName() {
                return provider.getDisplayName();
            }

            @Override
            public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player p) {
                return provider.createMenu(containerId, inventory, p);
            }
        });
    }

    /**
     * Builds a {@link MenuType} wrapping {@link IntMenuFactory} in Fabric's
     * {@link ExtendedMenuType}, so {@link #openMenu} can carry an extra int across to the client.
     */
    public static <T extends AbstractContainerMenu> MenuType<T> menuType(
            IntMenuFactory<T> factory) {
        // The VAR_INT codec, cast to the buffer type Fabric expects, carries the extra int. On the
        // client the decoded value reaches the factory through factory::create.
        return new ExtendedMenuType<>(factory::create, ByteBufCodecs.VAR_INT.cast());
    }

    /* ------------------------------------------------------------------ creative tab */

    public static CreativeModeTab.Builder creativeTabBuilder() {
        return FabricCreativeModeTab.builder();
    }

    /* ------------------------------------------------------------------ environment / tests */

    /** Whether the entity is one part of a multipart entity. */
    public static boolean isPartEntity(Entity entity) {
        // An instanceof test, so it is false for null and for whole multipart entities.
        return entity instanceof PartEntityBase;
    }

    /** True when the {@code fabric-api.gametest} system property is set. */
    public static boolean isGameTestEnabled() {
        // Any value counts as enabled, including an empty string; only an absent property returns
        // false.
        return System.getProperty("fabric-api.gametest") != null;
    }
}
