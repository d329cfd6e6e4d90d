/*
 * Narrows the adapter's full catalog list to the entries whose name or sienceName contains a
 * search text, ignoring case.
 */
package com.caldavik.uflowers.filters;

import com.caldavik.uflowers.adapters.CatalogAdapter;

import java.util.ArrayList;
import java.util.Map;

public class CatalogFilter {

    private CatalogAdapter adapter;

    public CatalogFilter(CatalogAdapter adapter) {
        this.adapter = adapter;
    }
    /**
     * A null or empty constraint returns the list from getDataAll unfiltered; otherwise matching
     * entries keep their original order. For example, "ros" keeps an entry named "Rose" or one
     * with sienceName "Rosa", because both sides are lowercased with the default locale. Each
     * entry needs String values under both keys.
     */
    public  ArrayList<Map<String, Object>> performFiltering(CharSequence constraint) {
        ArrayList<Map<String, Object>> results;
        ArrayList<Map<String, Object>> dataInit = (ArrayList<Map<String, Object>>) adapter.getDataAll();
        if (constraint != null && constraint.toString().length() > 0) {
            String lowercaseConstraint = constraint.toString().toLowerCase();
            ArrayList<Map<String, Object>> dataResult = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> searchItem : dataInit) {
                if (((String)searchItem.get("name")).toLowerCase().contains(lowercaseConstraint) ||
                        ((String)searchItem.get("sienceName")).toLowerCase().contains(lowercaseConstraint)) {
                    dataResult.add(searchItem);
                }
            }
            results = dataResult;
        } else {
            results = dataInit;
        }
        return results;
    }
}
