/*
 * Draws and drives a workbench crafting screen: a paged grid of the menu's recipes, a detail panel
 * for the selected recipe, and a craft button. A click in the grid sets the selected index, which
 * selectedRecipe, updateButton, the detail drawing and the tooltips all read. The page field picks
 * which 24 recipes recipeAt and the background loop map to grid cells, so both must use the same
 * window. Crafting sends the selected index and the shift state to the server as an inventory
 * button click. The craft button's active state is recomputed after each selection and on every
 * container tick, so it follows inventory changes.
 */
package com.oblenix.client.screen;

import com.oblenix.client.Gui2D;
import com.oblenix.crafting.CountedIngredient;
import com.oblenix.crafting.WorkbenchCrafting;
import com.oblenix.crafting.WorkbenchRecipe;
import com.oblenix.menu.WorkbenchMenu;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;

/** Workbench screen: paged recipe grid on the left, details of the selected recipe with its materials on the right. */
public class WorkbenchScreen extends AbstractContainerScreen<WorkbenchMenu> {
    // Recipe grid: four columns and six rows per page.
    private static final int LIST_X = 10, LIST_Y = 21, LIST_COLUMNS = 4, LIST_ROWS = 6;
    /**
     * Detail panel origin and the y where the materials grid starts, all relative to
     * leftPos/topPos.
     */
    private static final int DETAIL_X = 92, DETAIL_Y = 18, INGREDIENTS_Y = 57;
    /**
     * Absolute index into recipes(), not a page-relative one; it starts at 0, and selectedRecipe
     * yields null whenever it is out of range, for example with an empty list.
     */
    private int selected;
    /**
     * Zero-based page, kept by turnPage within 0 to pages() - 1.
     */
    private int page;
    private Button craftButton;
    private Button previousPage;
    private Button nextPage;

    public WorkbenchScreen(WorkbenchMenu menu, Inventory inventory, Component title) {
        // Image size 256x222; super.init derives leftPos and topPos from these values.
        super(menu, inventory, title, 256, 222);
        titleLabelX = 8;
        titleLabelY = 5;
        inventoryLabelX = 48;
        inventoryLabelY = 130;
    }

    @Override
    protected void init() {
        super.init();
        // Bounds are offsets from leftPos/topPos, so the buttons must be built after super.init()
        // has set them.
        craftButton = addRenderableWidget(Button.builder(Component.translatable("gui.oblenix.craft"),
                        button -> craft()).bounds(leftPos + 196, topPos + 21, 52, 18)
                .tooltip(Tooltip.create(Component.translatable("gui.oblenix.craft_hint"))).build());
        previousPage = addRenderableWidget(Button.builder(Component.literal("<"), button -> turnPage(-1))
                .bounds(leftPos + LIST_X - 2, topPos + 131, 18, 10).build());
        nextPage = addRenderableWidget(Button.builder(Component.literal(">"), button -> turnPage(1))
                .bounds(leftPos + LIST_X + 18, topPos + 131, 18, 10).build());
        // A delta of 0 does not move the page but clamps it and sets the arrows' visibility and
        // active state; init runs again on resize, so the current page is kept.
        turnPage(0);
        updateButton();
    }

    private int pages() {
        // Ceiling division of the recipe count by 24, never below 1, so an empty list still gives
        // one page; 25 recipes give (25 + 23) / 24 = 2 pages, and 24 give 47 / 24 = 1.
        return Math.max(1, (recipes().size() + LIST_COLUMNS * LIST_ROWS - 1) / (LIST_COLUMNS * LIST_ROWS));
    }

    private void turnPage(int delta) {
        page = Math.max(0, Math.min(pages() - 1, page + delta));
        // The null check makes a call before init has built the buttons harmless.
        if (previousPage != null) {
            // Both arrows are hidden when everything fits on a single page.
            previousPage.visible = pages() > 1;
            nextPage.visible = pages() > 1;
            previousPage.active = page > 0;
            nextPage.active = page < pages() - 1;
        }
    }

    private List<RecipeHolder<WorkbenchRecipe>> recipes() {
        return menu.recipes();
    }

    private WorkbenchRecipe selectedRecipe() {
        List<RecipeHolder<WorkbenchRecipe>> recipes = recipes();
        return selected >= 0 && selected < recipes.size() ? recipes.get(selected).value() : null;
    }

    private void craft() {
        // Nothing is sent without a valid selection or a client game mode.
        if (selectedRecipe() != null && minecraft != null && minecraft.gameMode != null) {
            // containerId ties the click to this open menu, and the shift state is folded into the
            // button id.
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId,
                    WorkbenchMenu.buttonId(selected, minecraft.hasShiftDown()));
        }
    }

    private void updateButton() {
        WorkbenchRecipe selectedRecipe = selectedRecipe();
        if (craftButton != null) {
            craftButton.active = selectedRecipe != null && WorkbenchCrafting.canCraft(menu.inventory(), selectedRecipe);
        }
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        updateButton();
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mouseX = event.x(), mouseY = event.y();
        // The recipe grid is tested before super, so a click on a filled cell selects it and is
        // consumed rather than passed to the slots.
        int index = recipeAt(mouseX, mouseY);
        if (index >= 0) {
            selected = index;
            updateButton();
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    private int recipeAt(double mouseX, double mouseY) {
        int first = page * LIST_COLUMNS * LIST_ROWS;
        // On the last page count is the remainder: with 30 recipes, page 1 gives first = 24 and
        // count = min(6, 24) = 6, so only cells holding a recipe respond.
        int count = Math.min(recipes().size() - first, LIST_COLUMNS * LIST_ROWS);
        for (int i = 0; i < count; i++) {
            // Cell i sits at column i % 4 and row i / 4 on an 18-pixel pitch; i = 5 gives column
            // 1, row 1, that is LIST_X + 18 and LIST_Y + 18.
            int x = leftPos + LIST_X + (i % LIST_COLUMNS) * 18, y = topPos + LIST_Y + (i / LIST_COLUMNS) * 18;
            // Half-open bounds keep a shared edge from matching two cells.
            if (mouseX >= x && mouseX < x + 18 && mouseY >= y && mouseY < y + 18) {
                return first + i;
            }
        }
        return -1;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(g, mouseX, mouseY, partialTick);
        int x0 = leftPos, y0 = topPos, accent = menu.station().accentColor;
        bevel(g, x0, y0, x0 + imageWidth, y0 + imageHeight, 0xFFC6C6C6, 0xFFFFFFFF, 0xFF555555);
        // Title bar in the station's accent color, with a darker one-pixel line along its bottom.
        g.fill(x0 + 3, y0 + 3, x0 + imageWidth - 3, y0 + 15, accent);
        g.fill(x0 + 3, y0 + 14, x0 + imageWidth - 3, y0 + 15, darker(accent));
        // Recipe-list well and detail panel, then a frame behind every slot of the menu.
        inset(g, x0 + LIST_X - 2, y0 + LIST_Y - 3, x0 + LIST_X + LIST_COLUMNS * 18 + 2, y0 + 130);
        inset(g, x0 + DETAIL_X, y0 + DETAIL_Y, x0 + imageWidth - 6, y0 + 130);
        for (Slot slot : menu.slots) {
            slotFrame(g, x0 + slot.x - 1, y0 + slot.y - 1);
        }
        List<RecipeHolder<WorkbenchRecipe>> recipes = recipes();
        // The same page window as recipeAt, so the drawn cells and the clickable cells line up.
        int first = page * LIST_COLUMNS * LIST_ROWS, count = Math.min(recipes.size() - first, LIST_COLUMNS * LIST_ROWS);
        for (int i = 0; i < count; i++) {
            int x = x0 + LIST_X + (i % LIST_COLUMNS) * 18, y = y0 + LIST_Y + (i / LIST_COLUMNS) * 18;
            WorkbenchRecipe recipe = recipes.get(first + i).value();
            boolean craftable = WorkbenchCrafting.canCraft(menu.inventory(), recipe);
            slotFrame(g, x, y);
            // selected is absolute, so the highlight appears only on the page that holds it.
            if (first + i == selected) {
                // Two nested one-pixel outlines form a two-pixel selection border.
                outline(g, x - 1, y - 1, x + 19, y + 19, accent);
                outline(g, x, y, x + 18, y + 18, accent);
            }
            g.item(recipe.result(), x + 1, y + 1);
            g.itemDecorations(font, recipe.result(), x + 1, y + 1);
            if (!craftable) {
                // Drawn after the item so the translucent overlay tints recipes the inventory
                // cannot craft now.
                g.fill(x + 1, y + 1, x + 17, y + 17, 0x60401010);
            }
        }
        if (recipes.isEmpty()) {
            g.textWithWordWrap(font, Component.translatable("gui.oblenix.no_recipes"),
                    x0 + DETAIL_X + 6, y0 + DETAIL_Y + 8, 150, 0xFF404040);
        }

        WorkbenchRecipe recipe = selectedRecipe();
        if (recipe == null) {
            return;
        }
        int dx = x0 + DETAIL_X + 4, dy = y0 + DETAIL_Y + 3;
        slotFrame(g, dx, dy);
        g.item(recipe.result(), dx + 1, dy + 1);
        g.itemDecorations(font, recipe.result(), dx + 1, dy + 1);
        List<FormattedCharSequence> name = font.split(recipe.result().getHoverName(), 74);
        // If the name wraps to more than two lines at 74 pixels, it is scaled to 0.72 and re-split
        // at 74 / 0.72 = 102 pixels, so the scaled text still spans about 74 screen pixels; at
        // most three lines are drawn.
        float nameScale = name.size() > 2 ? 0.72f : 1f;
        if (nameScale < 1f) {
            name = font.split(recipe.result().getHoverName(), (int) (74 / nameScale));
        }
        // Push and pop confine the translate and scale to the name, leaving later drawing
        // unaffected.
        Gui2D.push(g);
        Gui2D.translate(g, dx + 22, dy + 1);
        Gui2D.scale(g, nameScale, nameScale);
        for (int line = 0; line < Math.min(3, name.size()); line++) {
            g.text(font, name.get(line), 0, line * 9, 0xFF202020, false);
        }
        Gui2D.pop(g);
        g.fill(dx, y0 + DETAIL_Y + 26, x0 + imageWidth - LIST_X, y0 + DETAIL_Y + 27, 0xFF8B8B8B);
        g.text(font, Component.translatable("gui.oblenix.materials"), dx, y0 + DETAIL_Y + 29, 0xFF404040, false);
        List<CountedIngredient> ingredients = recipe.ingredients();
        // At most eight materials fit, two columns by four rows; the tooltip loop uses the same
        // limit, so the hover areas match the drawn ones.
        for (int i = 0; i < ingredients.size() && i < 8; i++) {
            CountedIngredient sized = ingredients.get(i);
            // i = 3 gives column 1, 78 pixels right, and row 1, 18 pixels down.
            int ix = dx + (i % 2) * 78, iy = y0 + INGREDIENTS_Y + (i / 2) * 18;
            ItemStack shown = displayStack(sized);
            int have = WorkbenchCrafting.available(menu.inventory(), sized);
            boolean enough = have >= sized.count();
            slotFrame(g, ix, iy);
            g.item(shown, ix + 1, iy + 1);
            // Compact "have/need" readout; the tooltip shows the full detail.
            String amount = Math.min(have, 999) + "/" + sized.count();
            g.text(font, amount, ix + 21, iy + 5, enough ? 0xFF1E7A1E : 0xFFB02020, false);
        }
    }

    protected void extractLabels(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        // The label fields carry no leftPos/topPos, so these draw in panel-relative coordinates.
        g.text(font, title, titleLabelX, titleLabelY, 0xFFFFFFFF, true);
        g.text(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0xFF404040, false);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(g, mouseX, mouseY, partialTick);
        // Slot tooltips come first; each check below returns at its first match, so at most one
        // screen tooltip is set per frame.
        extractTooltip(g, mouseX, mouseY);
        int index = recipeAt(mouseX, mouseY);
        if (index >= 0) {
            g.setTooltipForNextFrame(font, recipes().get(index).value().result(), mouseX, mouseY);
            return;
        }

        WorkbenchRecipe recipe = selectedRecipe();
        if (recipe == null) {
            return;
        }
        int dx = leftPos + DETAIL_X + 4;
        // The same 18-pixel box as the result frame drawn at dx, DETAIL_Y + 3.
        if (mouseX >= dx && mouseX < dx + 18 && mouseY >= topPos + DETAIL_Y + 3 && mouseY < topPos + DETAIL_Y + 21) {
            g.setTooltipForNextFrame(font, recipe.result(), mouseX, mouseY);
            return;
        }
        List<CountedIngredient> ingredients = recipe.ingredients();
        for (int i = 0; i < ingredients.size() && i < 8; i++) {
            int ix = dx + (i % 2) * 78, iy = topPos + INGREDIENTS_Y + (i / 2) * 18;
            // The 72-pixel hover area covers the frame and the count text, stopping short of the
            // 78-pixel column pitch.
            if (mouseX >= ix && mouseX < ix + 72 && mouseY >= iy && mouseY < iy + 18) {
                CountedIngredient sized = ingredients.get(i);
                ItemStack shown = displayStack(sized);
                // Copied into an ArrayList because the requirement line is appended to it.
                List<Component> lines = new ArrayList<>(getTooltipFromItem(minecraft, shown));
                int have = WorkbenchCrafting.available(menu.inventory(), sized);
                lines.add(Component.translatable("gui.oblenix.required", sized.count(), have)
                        .withStyle(have >= sized.count() ? ChatFormatting.GREEN : ChatFormatting.RED));
                g.setComponentTooltipForNextFrame(font, lines, mouseX, mouseY);
                return;
            }
        }
    }

    private ItemStack displayStack(CountedIngredient sized) {
        ItemStack[] options = sized.displayItems();
        if (options.length == 0) {
            return ItemStack.EMPTY;
        }
        // Game time divided by 20 ticks advances once per second, so options cycle each second:
        // with 3 options at time 100, second 5 shows index 2; without a level the first option
        // stays.
        long second = minecraft == null || minecraft.level == null ? 0 : minecraft.level.getGameTime() / 20L;
        // The stack is copied before setCount, so the entry in the options array is not changed.
        ItemStack shown = options[(int) (second % options.length)].copy();
        shown.setCount(sized.count());
        return shown;
    }

    private static void bevel(GuiGraphicsExtractor g, int x1, int y1, int x2, int y2, int fill, int light, int dark) {
        // Fills the interior, draws a one-pixel black border without corners, then light top and
        // left edges and dark bottom and right edges, each two pixels wide, for a raised look.
        g.fill(x1 + 1, y1 + 1, x2 - 1, y2 - 1, fill);
        g.fill(x1 + 1, y1, x2 - 1, y1 + 1, 0xFF000000); g.fill(x1 + 1, y2 - 1, x2 - 1, y2, 0xFF000000);
        g.fill(x1, y1 + 1, x1 + 1, y2 - 1, 0xFF000000); g.fill(x2 - 1, y1 + 1, x2, y2 - 1, 0xFF000000);
        g.fill(x1 + 1, y1 + 1, x2 - 2, y1 + 3, light); g.fill(x1 + 1, y1 + 1, x1 + 3, y2 - 2, light);
        g.fill(x1 + 3, y2 - 3, x2 - 1, y2 - 1, dark); g.fill(x2 - 3, y1 + 3, x2 - 1, y2 - 1, dark);
    }

    private static void inset(GuiGraphicsExtractor g, int x1, int y1, int x2, int y2) {
        // Dark top and left edges with light bottom and right edges make the area look recessed.
        g.fill(x1, y1, x2, y2, 0xFFB4B4B4);
        g.fill(x1, y1, x2, y1 + 1, 0xFF6E6E6E); g.fill(x1, y1, x1 + 1, y2, 0xFF6E6E6E);
        g.fill(x1, y2 - 1, x2, y2, 0xFFF0F0F0); g.fill(x2 - 1, y1, x2, y2, 0xFFF0F0F0);
    }

    private static void slotFrame(GuiGraphicsExtractor g, int x, int y) {
        // An 18-pixel frame, dark at the top and left and white at the bottom and right; items go
        // at +1 to sit inside it.
        g.fill(x, y, x + 18, y + 18, 0xFF8B8B8B);
        g.fill(x, y, x + 17, y + 1, 0xFF373737); g.fill(x, y, x + 1, y + 17, 0xFF373737);
        g.fill(x + 1, y + 17, x + 18, y + 18, 0xFFFFFFFF); g.fill(x + 17, y + 1, x + 18, y + 18, 0xFFFFFFFF);
    }

    private static void outline(GuiGraphicsExtractor g, int x1, int y1, int x2, int y2, int color) {
        // Four one-pixel edges drawn inside the given rectangle.
        g.fill(x1, y1, x2, y1 + 1, color); g.fill(x1, y2 - 1, x2, y2, color);
        g.fill(x1, y1, x1 + 1, y2, color); g.fill(x2 - 1, y1, x2, y2, color);
    }

    private static int darker(int argb) {
        // Scales each channel by 3/4 with integer division and forces full alpha; a channel of
        // 0xC8 (200) becomes 150 (0x96).
        int r = ((argb >> 16) & 0xFF) * 3 / 4, gr = ((argb >> 8) & 0xFF) * 3 / 4, b = (argb & 0xFF) * 3 / 4;
        return 0xFF000000 | (r << 16) | (gr << 8) | b;
    }
}
