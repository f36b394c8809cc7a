// Stand-in for the host's net.minecraft.client.gui.components.CycleButton, written from the mod's calls.
package net.minecraft.client.gui.components;

import java.util.List;
import java.util.function.Function;

import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/** A button showing "name: value" that steps through a list of values on each click (backwards on right-click). */
public class CycleButton<T> extends AbstractWidget {
    private final Component name;
    private final List<T> values;
    private final Function<T, Component> valueText;
    private final OnValueChange<T> onValueChange;
    private int index;

    private CycleButton(int x, int y, int width, int height, Component name, List<T> values, int index,
                        Function<T, Component> valueText, OnValueChange<T> onValueChange) {
        super(x, y, width, height, Component.empty());
        this.name = name;
        this.values = values;
        this.index = index;
        this.valueText = valueText;
        this.onValueChange = onValueChange;
        updateMessage();
    }

    public static <T> Builder<T> builder(Function<T, Component> valueText, T initialValue) {
        return new Builder<>(valueText, initialValue);
    }

    public static Builder<Boolean> onOffBuilder(boolean initialValue) {
        return new Builder<Boolean>(on -> Component.translatable(on ? "options.on" : "options.off"), initialValue)
                .withValues(true, false);
    }

    public T getValue() {
        return values.get(index);
    }

    private void updateMessage() {
        setMessage(name.copy().append(": ").append(valueText.apply(getValue())));
    }

    /** Steps by {@code delta} values, wrapping around, and reports the new value. */
    private void cycleValue(int delta) {
        index = Math.floorMod(index + delta, values.size());
        updateMessage();
        onValueChange.onValueChange(this, getValue());
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (active && event.button() == 1 && isMouseOver(event.x(), event.y())) {
            cycleValue(-1);
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        // Always steps forward, whatever keys are held; the game's CycleButton steps backwards
        // when Shift is held during the click.
        cycleValue(1);
    }

    public interface OnValueChange<T> {
        void onValueChange(CycleButton<T> button, T value);
    }

    public static final class Builder<T> {
        private final Function<T, Component> valueText;
        private final T initialValue;
        private List<T> values = List.of();

        private Builder(Function<T, Component> valueText, T initialValue) {
            this.valueText = valueText;
            this.initialValue = initialValue;
        }

        @SafeVarargs
        public final Builder<T> withValues(T... values) {
            this.values = List.of(values);
            return this;
        }

        /** The button starts at the initial value, or at the first value when the list lacks it. */
        public CycleButton<T> create(int x, int y, int width, int height, Component name, OnValueChange<T> onValueChange) {
            return new CycleButton<>(x, y, width, height, name, values, Math.max(0, values.indexOf(initialValue)),
                    valueText, onValueChange);
        }
    }
}
