/*
 * Builds one button per configurable station of the ridden aircraft, stacked in a centered column
 * with a Done button below. Each click works out the next store in Loadout.WING_STORES from the
 * jet's current store, sends that choice to the server as a loadout action packet, and relabels
 * the button. The screen does not pause the game and returns to its parent on close.
 */
package com.oblenix.client.screen;

import com.oblenix.aircraft.AircraftType;
import com.oblenix.entity.AircraftEntity;
import com.oblenix.network.AircraftActionPacket;
import com.oblenix.platform.Platform;
import com.oblenix.weapon.Loadout;
import com.oblenix.weapon.MissileType;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

/**
 * Per-station missile loadout. Each configurable station gets a button that
 * cycles, on click, through {@link Loadout#WING_STORES}; the choice is sent
 * to the server with {@link AircraftActionPacket#loadout}.
 */
public class LoadoutScreen extends Screen {

    @Nullable
    private final Screen parent;
    private final AircraftEntity jet;

    public LoadoutScreen(@Nullable Screen parent, AircraftEntity jet) {
        super(Component.translatable("oblenix.loadout.title"));
        this.parent = parent;
        this.jet = jet;
    }

    @Override
    protected void init() {
        AircraftType type = jet.aircraft();
        int w = Math.min(300, this.width - 40);
        int x = (this.width - w) / 2;
        // Center the station buttons vertically, but never above y 34.
        int rows = 0;
        for (int i = 0; i < type.stations.size(); i++) {
            if (Loadout.configurable(type, i)) {
                rows++;
            }
        }
        // Stations are counted first so the column can be centered: each row is 24 px, so half is
        // rows * 12; e.g. 4 rows at height 240 start at 120 - 48 - 10 = 62.
        int y = Math.max(34, height / 2 - rows * 12 - 10);
        for (int i = 0; i < type.stations.size(); i++) {
            if (!Loadout.configurable(type, i)) {
                continue;
            }
            // A final copy of the index is needed for the click lambda.
            int station = i;
            AircraftType.Station s = type.stations.get(i);
            // A positive x offset is labeled left, any other offset right, with the rounded
            // distance as the argument.
            Component side = Component.translatable(
                s.x() > 0 ? "oblenix.loadout.left" : "oblenix.loadout.right",
                Math.round(Math.abs(s.x())));
            addRenderableWidget(Button.builder(label(station, side), b -> {
                // cycle to the next wing store
                MissileType current = jet.stationStore(station);
                // indexOf returns -1 for a store not in WING_STORES, so the cycle then starts at
                // index 0; from the last store it wraps back to 0, e.g. index 2 of 3 goes to 0.
                int next = (Loadout.WING_STORES.indexOf(current) + 1)
                    % Loadout.WING_STORES.size();
                MissileType chosen = Loadout.WING_STORES.get(next);
                Platform.sendToServer(AircraftActionPacket.loadout(station, chosen));
                // The label uses the chosen store directly instead of reading stationStore again.
                b.setMessage(label(station, side, chosen));
            }).bounds(x, y, w, 20).build());
            y += 24;
        }
        y += 6;
        // Half-width Done button, centered by offsetting a quarter width.
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), b -> onClose())
            .bounds(x + w / 4, y, w / 2, 20).build());
    }

    /** Button text for a station's CURRENT store. */
    private Component label(int station, Component side) {
        return label(station, side, jet.stationStore(station));
    }

    private Component label(int station, Component side, MissileType store) {
        // Stations are shown 1-based, e.g. "#1 " for index 0.
        return Component.literal("#" + (station + 1) + " ").append(side)
            .append(": ").append(Component.translatable("item.oblenix." + store.id));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partial) {
        super.extractRenderState(g, mouseX, mouseY, partial);
        g.centeredText(this.font, this.title, this.width / 2, 12, 0xFFFFFFFF);
        g.centeredText(this.font, Component.translatable("oblenix.loadout.hint"),
            this.width / 2, 22, 0xFFA0A0A0);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void onClose() {
        if (minecraft != null) {
            minecraft.gui.setScreen(parent);
        }
    }
}
