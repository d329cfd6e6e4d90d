/*
 * Looks up strategy objects and dialog text resources by plain string keys. All three maps are
 * static and filled once in the static initializer, so the singleton instance holds no state of
 * its own and every lookup just reads those maps.
 */
package com.caldavik.uflowers;

import com.caldavik.uflowers.strategies.FlowerStrategy;
import com.caldavik.uflowers.strategies.FlowerTemplateStrategy;

import java.util.HashMap;

public class StrategyManager {
    private static StrategyManager instance;
    /**
     * Keys "Flower" and "Template"; the same object names are the keys of askDeleteText.
     */
    private static final HashMap<String, IStrategy> strategies = new HashMap<String, IStrategy>();
    /**
     * Field keys are case-sensitive and mixed in case ("name" but "Family"), so callers must pass
     * them exactly.
     */
    private static final HashMap<String, Integer> askNewValueText = new HashMap<String, Integer>();
    private static final HashMap<String, Integer> askDeleteText = new HashMap<String, Integer>();

    static {
        strategies.put("Flower", FlowerStrategy.getInstance());
        strategies.put("Template", FlowerTemplateStrategy.getInstance());

        askNewValueText.put("name", R.string.dialog_input_name);
        askNewValueText.put("Family", R.string.dialog_input_family);
        askNewValueText.put("Origin", R.string.dialog_input_origin);
        askNewValueText.put("Height", R.string.dialog_input_height);
        askNewValueText.put("sienceName", R.string.dialog_input_sname);
        askNewValueText.put("Description", R.string.dialog_input_description);

        askNewValueText.put("Lightness", R.string.dialog_input_lightness);
        askNewValueText.put("Temperature", R.string.dialog_input_temperature);
        askNewValueText.put("Ground", R.string.dialog_input_ground);

        askNewValueText.put("watering", R.string.dialog_input_watering);
        askNewValueText.put("fertilizer", R.string.dialog_input_fertilizer);
        askNewValueText.put("spraying", R.string.dialog_input_spraying);

        askDeleteText.put("Template", R.string.dialog_ask_delete_mytemplate);
        askDeleteText.put("Flower", R.string.dialog_ask_delete_myflower);
    }

    public static StrategyManager getInstance() {
        if (instance == null)
            instance = new StrategyManager();
        return instance;
    }

    /**
     * Returns null for any key not registered in the static block.
     */
    public IStrategy getStrategy(String object) {
        return strategies.get(object);
    }

    /**
     * The map result is unboxed to int, so a field with no entry throws NullPointerException
     * rather than returning a default.
     */
    public int getAskNewValueMessage(String field) {
        return askNewValueText.get(field);
    }

    /**
     * Only "Template" and "Flower" have entries; any other name throws NullPointerException on
     * unboxing.
     */
    public int getDeleteMessage(String object) {
        return askDeleteText.get(object);
    }

}
