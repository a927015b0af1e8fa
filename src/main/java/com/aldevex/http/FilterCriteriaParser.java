/*
 * Turns the JSON object back into text so that FilterCriteria.fromJson, the reader matching the
 * toJson the search posts, can build the criteria.
 */
package com.aldevex.http;

import com.aldevex.FilterCriteria;

import org.json.JSONObject;

/**
 * Reads search criteria the server sends back: the server keeps them as the app posted them, in
 * FilterCriteria's JSON.
 */
public class FilterCriteriaParser {

    public static FilterCriteria parseCriteria(JSONObject criteria) {
        return FilterCriteria.fromJson(criteria.toString());
    }
}
