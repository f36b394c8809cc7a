/*
 * Builds a flight-settings screen whose widgets write straight into the client config as they
 * change. init lays out rows top to bottom with a running y cursor, saving the description row's y
 * in descriptionY for extractRenderState to draw into. Coefficient sliders are kept in
 * customWidgets so that refreshCustom can enable them only while the stored preset parses to
 * CUSTOM, and so that extractRenderState can place the Custom header just above the first one.
 * Closing saves the config and returns to the parent screen.
 */
package com.oblenix.client.screen;

import com.oblenix.config.ConfigSpec;
import com.oblenix.config.F22ClientConfig;
import com.oblenix.flight.FlightStyle;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import org.jetbrains.annotations.Nullable;

/**
 * Flight dynamics editor: a preset selector with its description, a
 * control-scheme selector, the instructor options, the mouse-aim sensitivity,
 * and, active only with the Custom preset, the eight flight-model coefficients.
 */
public class FlightStyleScreen extends Screen {

    private static final int ROW = 22;
    private static final int GAP = 6;
    private static final int MAX_WIDTH = 410;
    private static final int TEXT = 0xFFFFFFFF;
    private static final int DIM = 0xFFC8C8C8;
    private static final int WARN = 0xFFFF6060;

    @Nullable private final Screen parent;
    private final List<AbstractWidget> customWidgets = new ArrayList<>();
    private int descriptionY;

    public FlightStyleScreen(@Nullable Screen parent) {
        super(Component.translatable("oblenix.flight_style.title"));
        this.parent = parent;
    }

    // ---- grid layout -------------------------------------------------------

    /** Centered column slot: {@code cols} columns of {@code colWidth}. */
    private int columnX(int col, int cols, int colWidth) {
        // Total row width plus centering offset; e.g. width 500, two 200-wide columns: total 406,
        // column 0 starts at 47 and column 1 at 47 + 206 = 253.
        int totalWidth = cols * colWidth + (cols - 1) * GAP;
        return (width - totalWidth) / 2 + col * (colWidth + GAP);
    }

    private int columnWidth(int cols) {
        // Columns are capped at 200 px for one or two columns and 150 px for more, and shrink to
        // fit the screen with 10 px margins; e.g. width 300 with four columns gives (300 - 20 -
        // 18) / 4 = 65.
        return Math.min(cols <= 2 ? 200 : 150, (width - 20 - (cols - 1) * GAP) / cols);
    }

    // ---- widgets -----------------------------------------------------------

    @Override
    protected void init() {
        // init runs again on rebuildWidgets, so the list is emptied first; otherwise it would keep
        // sliders from the previous build.
        customWidgets.clear();
        int half = columnWidth(2);
        int y = 28;

        // Row 1 — preset and control scheme.
        addRenderableWidget(CycleButton.<FlightStyle.Preset>builder(
                p -> Component.translatable("oblenix.flight_style.preset." + p.key()),
                FlightStyle.Preset.parse(F22ClientConfig.FLIGHT_STYLE.get()))
            .withValues(FlightStyle.Preset.values())
            .create(columnX(0, 2, half), y, half, 20,
                Component.translatable("oblenix.flight_style.style"),
                (button, value) -> {
                    // The enum name is stored and read back through Preset.parse, both here and in
                    // refreshCustom and the description.
                    F22ClientConfig.FLIGHT_STYLE.set(value.name());
                    // Switching preset immediately enables or disables the coefficient sliders.
                    refreshCustom();
                }));
        addRenderableWidget(CycleButton.<String>builder(
                m -> Component.translatable("oblenix.flight_style.control." + m.toLowerCase(Locale.ROOT)),
                normalizedControlMode())
            .withValues("PRESET", "STICK", "MOUSE_AIM")
            .create(columnX(1, 2, half), y, half, 20,
                Component.translatable("oblenix.flight_style.controls"),
                (button, value) -> F22ClientConfig.CONTROL_MODE.set(value)));
        y += ROW;

        // A 24 px gap is reserved here for the preset description, enough for the two 11 px lines
        // that extractRenderState draws.
        descriptionY = y;
        y += 24;

        // Row 3 — sensitivity and the instructor toggles.
        int quarter = columnWidth(4);
        addRenderableWidget(new ValueSlider(columnX(0, 4, quarter), y, quarter,
            "oblenix.flight_style.mouse_aim_sensitivity", F22ClientConfig.MOUSE_AIM_SENSITIVITY));
        addRenderableWidget(new ValueSlider(columnX(1, 4, quarter), y, quarter,
            "oblenix.flight_style.g_limit", F22ClientConfig.INSTRUCTOR_G_LIMIT));
        addRenderableWidget(toggle(columnX(2, 4, quarter), y, quarter,
            "oblenix.flight_style.stall_protection", F22ClientConfig.INSTRUCTOR_STALL_PROTECTION));
        addRenderableWidget(toggle(columnX(3, 4, quarter), y, quarter,
            "oblenix.flight_style.aim_camera", F22ClientConfig.MOUSE_AIM_CAMERA));
        y += 34;

        // Custom — the eight flight-model coefficients.
        ConfigSpec.DoubleValue[] coefficients = {
            F22ClientConfig.CUSTOM_RATE, F22ClientConfig.CUSTOM_RESPONSE,
            F22ClientConfig.CUSTOM_ENERGY_BLEED, F22ClientConfig.CUSTOM_STALL_SPEED,
            F22ClientConfig.CUSTOM_STALL_SEVERITY, F22ClientConfig.CUSTOM_STABILITY,
            F22ClientConfig.CUSTOM_THRUST, F22ClientConfig.CUSTOM_TURN_BITE
        };
        String[] keys = {
            "rate", "response", "energy_bleed", "stall_speed",
            "stall_severity", "stability", "thrust", "turn_bite"
        };
        // Narrow screens fall back to three columns, so the eight coefficients take two rows at
        // width 440 or more and three rows below it.
        int cols = width >= 440 ? 4 : 3;
        int colWidth = columnWidth(cols);
        for (int i = 0; i < coefficients.length; i++) {
            int col = i % cols;
            int row = i / cols;
            // Sliders fill row by row; e.g. with three columns, coefficient 5 lands in column 2 of
            // row 1.
            ValueSlider slider = new ValueSlider(columnX(col, cols, colWidth), y + row * ROW,
                colWidth, "oblenix.flight_style.custom." + keys[i], coefficients[i]);
            customWidgets.add(addRenderableWidget(slider));
        }
        // Ceiling division gives the row count; e.g. 8 sliders in 3 columns: (8 + 2) / 3 = 3 rows,
        // so y advances 66 + 4.
        y += ((coefficients.length + cols - 1) / cols) * ROW + 4;

        // Sliders read their position only when constructed, so after resetting to defaults and
        // saving, the widgets are rebuilt to show the new values.
        addRenderableWidget(Button.builder(Component.translatable("oblenix.flight_style.reset_custom"), button -> {
            for (ConfigSpec.DoubleValue value : coefficients) {
                value.set(value.defaultValue);
            }
            F22ClientConfig.SPEC.save();
            rebuildWidgets();
        }).bounds(columnX(0, 2, half), y, half, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), button -> onClose())
            .bounds(columnX(1, 2, half), y, half, 20).build());

        // Sets the sliders' initial active state from the preset already stored in config.
        refreshCustom();
    }

    /**
     * Normalizes the stored mode so the button starts on one of its three values; anything
     * unrecognized, after trimming and upper-casing, shows as PRESET.
     */
    private static String normalizedControlMode() {
        String mode = F22ClientConfig.CONTROL_MODE.get().trim().toUpperCase(Locale.ROOT);
        return mode.equals("STICK") || mode.equals("MOUSE_AIM") ? mode : "PRESET";
    }

    private void refreshCustom() {
        boolean custom = FlightStyle.Preset.parse(F22ClientConfig.FLIGHT_STYLE.get()) == FlightStyle.Preset.CUSTOM;
        for (AbstractWidget widget : customWidgets) {
            widget.active = custom;
        }
    }

    /**
     * Each click writes the new state to the config entry; it is saved to disk in onClose.
     */
    static CycleButton<Boolean> toggle(int x, int y, int width, String key, ConfigSpec.BooleanValue value) {
        return CycleButton.onOffBuilder(value.get())
            .create(x, y, width, 20, Component.translatable(key), (button, on) -> value.set(on));
    }

    // ---- rendering ---------------------------------------------------------

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(g, mouseX, mouseY, partialTick);

        g.centeredText(font, title, width / 2, 7, TEXT);

        // Description of the selected preset, wrapped so it never clips the edge.
        FlightStyle.Preset preset = FlightStyle.Preset.parse(F22ClientConfig.FLIGHT_STYLE.get());
        // Wraps to at most 410 px and never wider than the screen less 20 px; only the first two
        // wrapped lines are drawn below.
        List<FormattedCharSequence> lines = font.split(
            Component.translatable("oblenix.flight_style.preset." + preset.key() + ".desc"),
            Math.min(MAX_WIDTH, width - 20));
        int textY = descriptionY;
        for (int i = 0; i < Math.min(2, lines.size()); i++) {
            g.centeredText(font, lines.get(i), width / 2, textY + i * 11, DIM);
        }

        if (!FlightStyle.allowedByServer()) {
            // Drawn at y 17, between the title at 7 and the first widget row at 28.
            g.centeredText(font, Component.translatable("oblenix.flight_style.server_disabled"), width / 2, 17, WARN);
        }
        // The header sits 11 px above the first coefficient slider; with no sliders, headerY is 0
        // and the header is skipped.
        int headerY = customWidgets.isEmpty() ? 0 : customWidgets.get(0).getY() - 11;
        if (headerY > 0) {
            g.centeredText(font, Component.translatable("oblenix.flight_style.custom_header"), width / 2, headerY, 0xFFE0E0A0);
        }
    }

    @Override
    public void onClose() {
        // Slider, toggle and cycle changes only call set, so this save is what writes them to
        // disk.
        F22ClientConfig.SPEC.save();
        if (minecraft != null) {
            minecraft.gui.setScreen(parent);
        }
    }

    // ---- slider ------------------------------------------------------------

    /** One config value as a 0.05-stepped slider. */
    static final class ValueSlider extends AbstractSliderButton {
        private final ConfigSpec.DoubleValue entry;
        private final String key;

        ValueSlider(int x, int y, int width, String key, ConfigSpec.DoubleValue entry) {
            // The slider's 0..1 position is the value's fraction of its range; e.g. min 0, max 2,
            // value 0.5 starts at 0.25.
            super(x, y, width, 20, Component.empty(),
                (entry.get() - entry.min) / (entry.max - entry.min));
            this.entry = entry;
            this.key = key;
            updateMessage();
        }

        private double current() {
            // Maps the position back into the range and rounds to 0.05; e.g. position 0.337 in
            // 0..2 gives 0.674, then round(13.48) = 13, so 0.65.
            double raw = entry.min + value * (entry.max - entry.min);
            return Math.round(raw * 20d) / 20d;  // 0.05 steps
        }

        @Override
        protected void updateMessage() {
            setMessage(Component.translatable(key)
                .append(String.format(Locale.ROOT, ": %.2f", current())));
        }

        @Override
        protected void applyValue() {
            // The config receives the rounded value, the same number the label shows.
            entry.set(current());
        }
    }
}
