/*
 * Turns a JSON response stream into FilterCriteria by reading its "criteria" object and handing it
 * to FilterCriteriaParser. Any read or parse exception is logged and yields null, as does a body
 * with no "criteria" key.
 */
package com.aldevex.mappers

import com.aldevex.FilterCriteria
import com.aldevex.apis.ApiService
import com.aldevex.http.FilterCriteriaParser
import com.aldevex.http.ResponseParser
import org.json.JSONObject
import timber.log.Timber
import java.io.InputStream

class FilterCriteriaMapper : ResponseParser<FilterCriteria?> {
    override fun parse(stream: InputStream?): FilterCriteria? {
        var savedSearch: FilterCriteria? = null

        try {
            val json = ApiService.readStream(stream)
            Timber.d("Json: $json")

            savedSearch = parseFilterCriteria(JSONObject(json))
        } catch (e: Exception) {
            Timber.e(e, "Error converting JSON to SavedSearch")
        }

        return savedSearch
    }

    companion object {

        /**
         * Works on an already parsed object, so callers holding JSON can use it without a stream.
         * It returns null when the key is absent and throws if "criteria" is not an object.
         */
        fun parseFilterCriteria(savedSearchObject: JSONObject): FilterCriteria? {

            if(savedSearchObject.has("criteria")) {
                val criteria = savedSearchObject.getJSONObject("criteria")
                return FilterCriteriaParser.parseCriteria(criteria)
            } else {
                return null
            }

        }
    }
}
