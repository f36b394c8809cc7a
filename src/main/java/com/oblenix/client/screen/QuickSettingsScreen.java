package com.oblenix.client.screen;

import com.oblenix.client.hud.SpeedUnit;
import com.oblenix.client.input.FlightControlHandler;
import com.oblenix.config.F22ClientConfig;
import com.oblenix.entity.AircraftEntity;
import com.oblenix.flight.FlightStyle;
import com.oblenix.weapon.Loadout;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

/**
 * Quick flight settings on one short page: flight style, mouse sensitivity, pitch inversion, speed unit and the HUD and model
 * toggles, with a link to {@link FlightStyleScreen} for the full settings and, while a jet with a configurable loadout is
 * occupied, to the loadout screen.
 * <p>
 * Widgets write to {@link F22ClientConfig} as they change; the config is saved when this screen is left.
 */
public class QuickSettingsScreen extends Screen {
    @Nullable
    private final Screen parent;

    public QuickSettingsScreen(@Nullable Screen parent) {
        super(Component.translatable("oblenix.quick_settings.title"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // The width is capped at 220. In narrow windows it shrinks so there is at least 20 px on
        // each side.
        int width = Math.min(220, this.width - 40);
        int x = (this.width - width) / 2;
        // The column starts 18 px below the title's y (height/2 - 110), and never above 30.
        int y = Math.max(30, this.height / 2 - 92);

        addRenderableWidget(CycleButton.builder(
                (FlightStyle.Preset preset) -> Component.translatable("oblenix.flight_style.preset." + preset.key()),
                FlightStyle.Preset.parse(F22ClientConfig.FLIGHT_STYLE.get()))
            .withValues(FlightStyle.Preset.values())
            .create(x, y, width, 20, Component.translatable("oblenix.flight_style.style"), (button, value) ->
                F22ClientConfig.FLIGHT_STYLE.set(value.name())));
        y += 24;

        addRenderableWidget(new FlightStyleScreen.ValueSlider(x, y, width,
            "oblenix.quick_settings.sensitivity", F22ClientConfig.MOUSE_SENSITIVITY));
        y += 24;

        addRenderableWidget(FlightStyleScreen.toggle(x, y, width,
            "oblenix.quick_settings.invert_pitch", F22ClientConfig.INVERT_PITCH));
        y += 24;

        addRenderableWidget(CycleButton.builder((SpeedUnit unit) -> Component.literal(unit.label), SpeedUnit.current())
            .withValues(SpeedUnit.values())
            .create(x, y, width, 20, Component.translatable("oblenix.quick_settings.speed_unit"), (button, value) ->
                F22ClientConfig.SPEED_UNIT.set(value.name())));
        y += 24;

        // The two half-width toggles plus a 4 px gap fill exactly the full width.
        addRenderableWidget(FlightStyleScreen.toggle(x, y, width / 2 - 2,
            "oblenix.quick_settings.hud", F22ClientConfig.HUD_ENABLED));
        addRenderableWidget(FlightStyleScreen.toggle(x + width / 2 + 2, y, width / 2 - 2,
            "oblenix.quick_settings.realistic_models", F22ClientConfig.REALISTIC_MODELS));
        // The larger step leaves an extra gap above the navigation buttons.
        y += 30;

        addRenderableWidget(Button.builder(Component.translatable("oblenix.quick_settings.advanced"), button -> {
            // Save what was changed here before opening the sub-screen.
            F22ClientConfig.SPEC.save();
            // If minecraft is null, nothing opens.
            if (minecraft != null) minecraft.gui.setScreen(new FlightStyleScreen(this));
        }).bounds(x, y, width / 2 - 2, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), button -> onClose())
            .bounds(x + width / 2 + 2, y, width / 2 - 2, 20).build());

        // The loadout button appears only while the player occupies a jet with a configurable loadout.
        AircraftEntity occupied = FlightControlHandler.occupiedJet();
        // This is checked each time init runs, including on resize. The entity found here is the
        // one the loadout screen receives.
        if (occupied != null && Loadout.anyConfigurable(occupied.aircraft())) {
            y += 24;
            addRenderableWidget(Button.builder(Component.translatable("oblenix.loadout.title"), button -> {
                // Switching screens with setScreen does not pass through onClose, so the save has
                // to happen here as well.
                F22ClientConfig.SPEC.save();
                if (minecraft != null) minecraft.gui.setScreen(new LoadoutScreen(this, occupied));
            }).bounds(x, y, width, 20).build());
        }
    }

    @Override
    public void extractRenderState(net.minecraft.client.gui.GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.centeredText(font, title, width / 2, Math.max(12, height / 2 - 110), 0xFFFFFFFF);
    }

    @Override
    public void onClose() {
        F22ClientConfig.SPEC.save();
        // A null parent closes the screen and returns to the game.
        if (minecraft != null) minecraft.gui.setScreen(parent);
    }
}
