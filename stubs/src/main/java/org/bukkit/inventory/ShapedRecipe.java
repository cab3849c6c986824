// Stand-in for the server's API (Bukkit 1.12.2): a crafting recipe with a shape.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;

public class ShapedRecipe {
    private final NamespacedKey key;
    private final ItemStack result;
    private final Map<Character, ItemStack> ingredients = new LinkedHashMap<>();
    private String[] shape = new String[0];

    public ShapedRecipe(NamespacedKey key, ItemStack result) {
        this.key = key;
        this.result = result;
    }

    public ShapedRecipe shape(String... shape) {
        this.shape = shape.clone();
        return this;
    }

    public ShapedRecipe setIngredient(char key, Material material) {
        // Unlike Bukkit, there is no check that the character appears in the shape.
        ingredients.put(key, new ItemStack(material));
        return this;
    }

    public NamespacedKey getKey() {
        return key;
    }
}
