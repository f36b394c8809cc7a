/*
 * Serves the workstation screen. recipesFor lists a station's recipes, available sums matching
 * items for display, canCraft checks a whole recipe, and craft consumes it. canCraft and craft
 * walk the same slots of Compat.mainItems in the same order, one ingredient after another. craft
 * calls canCraft first, so consuming starts only once every ingredient is known to be covered. The
 * result and any container remainders go through give, which drops what the inventory cannot hold.
 */
package com.oblenix.crafting;

import com.oblenix.Compat;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Prediction;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;

/** 工作站用户界面所用的配方查询与合成逻辑。 */
public final class WorkbenchCrafting {
    private WorkbenchCrafting() {}

    /**
     * 返回 {@code station} 的配方。在服务端，按 id 排序以保证显示顺序稳定；
     * 在客户端，直接读取本地缓存的配方表。
     */
    public static List<RecipeHolder<WorkbenchRecipe>> recipesFor(Level level, WorkbenchType station) {
        // Only a ServerLevel reads the recipe manager. Any other level reads whatever was stored
        // through ClientWorkbenchRecipes.set.
        if (level instanceof ServerLevel server) {
            return server.recipeAccess().getRecipes().stream()
                .filter(holder -> holder.value() instanceof WorkbenchRecipe)
                .<RecipeHolder<WorkbenchRecipe>>map(holder -> (RecipeHolder<WorkbenchRecipe>) holder)
                .filter(holder -> holder.value().station() == station)
                .sorted(Comparator.comparing(holder -> holder.id().identifier().toString()))
                .toList();
        }
        // 客户端：读取本地缓存的配方表。
        return ClientWorkbenchRecipes.get(station);
    }

    /** 可供配方素材使用的物品总数。 */
    public static int available(Inventory inventory, CountedIngredient need) {
        // Each ingredient is counted on its own here. Two ingredients that match the same stack
        // each see its full count, unlike in canCraft.
        int total = 0;
        for (ItemStack stack : Compat.mainItems(inventory)) {
            if (!stack.isEmpty() && need.test(stack)) {
                total += stack.getCount();
            }
        }
        return total;
    }

    /** 模拟扣除，确保各素材不会重复占用同一物品栈中的数量。 */
    public static boolean canCraft(Inventory inventory, WorkbenchRecipe recipe) {
        // remaining holds copies of the slot counts, so the simulation never touches the real
        // stacks.
        int[] remaining = new int[Compat.mainItems(inventory).size()];
        for (int i = 0; i < remaining.length; i++) {
            remaining[i] = Compat.mainItems(inventory).get(i).getCount();
        }
        for (CountedIngredient need : recipe.ingredients()) {
            int needed = need.count();
            for (int i = 0; i < remaining.length && needed > 0; i++) {
                ItemStack stack = Compat.mainItems(inventory).get(i);
                // Skips slots that earlier ingredients have already used up in the simulation.
                if (remaining[i] <= 0 || stack.isEmpty() || !need.test(stack)) continue;
                int take = Math.min(needed, remaining[i]);
                remaining[i] -= take;
                needed -= take;
            }
            // Example: ingredients A×3 and B×2 both match a single stack of 4. A takes 3 and
            // leaves 1, then B takes that 1 and still needs 1, so this returns false even though
            // available reports 4 for each.
            if (needed > 0) return false;
        }
        return true;
    }

    /**
     * 消耗素材，并将成品（以及容器类素材留下的剩余物品）发放给玩家。成功时返回 true。
     */
    public static boolean craft(Player player, WorkbenchRecipe recipe) {
        Inventory inventory = player.getInventory();
        // Returns before any stack shrinks, so a refused craft leaves the inventory unchanged.
        if (!canCraft(inventory, recipe)) return false;

        // 容器类素材（桶等）合成后会留下剩余物品；在对应物品栈缩减之前记录下来。
        List<ItemStack> remainders = new ArrayList<>();
        for (CountedIngredient need : recipe.ingredients()) {
            int needed = need.count();
            // Later ingredients see stacks already shrunk by earlier ones, which mirrors the
            // remaining array that canCraft used.
            for (int i = 0; i < Compat.mainItems(inventory).size() && needed > 0; i++) {
                ItemStack stack = Compat.mainItems(inventory).get(i);
                if (stack.isEmpty() || !need.test(stack)) continue;
                int take = Math.min(needed, stack.getCount());
                ItemStackTemplate remainder = stack.getItem().getCraftingRemainder();
                ItemStack remainderCopy = remainder == null ? ItemStack.EMPTY : remainder.create();
                if (!remainderCopy.isEmpty()) {
                    // One remainder copy is added per unit taken, so taking 2 from a stack whose
                    // item leaves a remainder adds 2 copies.
                    for (int t = 0; t < take; t++) remainders.add(remainderCopy.copy());
                }
                // The item and its remainder are read before shrink, since shrinking a stack to
                // zero leaves it empty.
                stack.shrink(take);
                needed -= take;
            }
        }
        ItemStack result = recipe.result().copy();
        result.onCraftedBy(player, result.getCount());
        give(player, result);
        for (ItemStack remainder : remainders) {
            give(player, remainder);
        }
        // The inventory is marked changed once, after every shrink and give.
        inventory.setChanged();
        return true;
    }

    /** 放入背包；放不下时丢到玩家身边。 */
    private static void give(Player player, ItemStack stack) {
        // When add returns false and items remain in the stack, they are dropped near the player
        // with SERVER_ONLY prediction. An empty stack is never dropped.
        if (!player.getInventory().add(stack) && !stack.isEmpty()) {
            player.drop(stack, false, Prediction.SERVER_ONLY);
        }
    }
}
