// Stand-in for the host's net.minecraft.client.gui.components.AbstractSliderButton, written from the mod's calls.
package net.minecraft.client.gui.components;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/** A slider holding a 0..1 position: a click puts the handle under the mouse, arrow keys nudge it. */
public abstract class AbstractSliderButton extends AbstractWidget {
    protected double value;

    protected AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    protected abstract void updateMessage();

    protected abstract void applyValue();

    /** Moves the handle (clamped to 0..1); the value is applied only when the position changes. */
    public void setValue(double value) {
        double old = this.value;
        this.value = Math.max(0.0, Math.min(1.0, value));
        if (old != this.value) {
            applyValue();
        }
        updateMessage();
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        // The handle is 8 px wide, so its centre runs from x + 4 to x + width - 4.
        setValue((event.x() - (getX() + 4)) / (width - 8));
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (active && (event.key() == InputConstants.KEY_LEFT || event.key() == InputConstants.KEY_RIGHT)) {
            setValue(value + (event.key() == InputConstants.KEY_LEFT ? -1.0 : 1.0) / (width - 8));
            return true;
        }
        return false;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        if (visible) {
            int handle = getX() + (int) (value * (width - 8));
            graphics.fill(handle, getY(), handle + 8, getY() + height, active ? 0xFFC0C0C0 : 0xFF606060);
        }
    }
}
