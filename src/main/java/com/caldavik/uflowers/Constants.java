/*
 * Shared keys for flower fields and a day-count value.
 */
package com.caldavik.uflowers;

public interface Constants {
    String WATERING = "watering";

    String FERTILIZER = "fertilizer";

    String SPRAYING = "spraying";

    String COLOR = "color";

    String LOCATION = "location";

    /**
     * Same key as in CatalogActivity.displayFields.
     */
    String SIENCE_NAME = "sienceName";

    Integer DAYS_NEVER = -1;
}
