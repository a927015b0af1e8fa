/*
 * Parses a response body into a list of SavedSearch, built from each object in the
 * "saved_search_ids" array. Each item needs "id" and "name". The permission flags, description,
 * notification frequency and criteria are set only when their keys exist, so items without those
 * keys keep whatever SavedSearch sets by default.
 */
package com.aldevex.mappers

import com.aldevex.apis.ApiService
import com.aldevex.http.FilterCriteriaParser
import com.aldevex.http.ResponseParser
import com.aldevex.models.ApiTypeResultList
import com.aldevex.models.NotificationFrequency
import com.aldevex.models.SavedSearch
import org.json.JSONObject
import timber.log.Timber
import java.io.InputStream

class SavedSearchListMapper : ResponseParser<ApiTypeResultList<SavedSearch>> {
    override fun parse(inputStream: InputStream): ApiTypeResultList<SavedSearch> {
        val savedSearchList = ArrayList<SavedSearch>()

        // An exception stops the loop, but items parsed before it stay in the list and are
        // returned. A body that fails to parse at all gives an empty list.
        try {
            val json = ApiService.readStream(inputStream)
            Timber.d("Json: $json")

            JSONObject(json).getJSONArray("saved_search_ids").run {
                for(i in 0 until length())
                {
                    getJSONObject(i).let { savedSearchJsonObject ->
                        savedSearchList.add(parseSavedSearch(savedSearchJsonObject))
                    }
                }
            }
        } catch (e: Exception) {
            Timber.e(e, "Error converting JSON to SavedSearch")
        }

        return ApiTypeResultList(savedSearchList)
    }

    companion object {

        /**
         * getString throws when "id" or "name" is missing, and in parse that ends the loop at this
         * item.
         */
        fun parseSavedSearch(savedSearchObject: JSONObject): SavedSearch = SavedSearch(savedSearchObject.getString("id"), savedSearchObject.getString("name")).also { savedSearch ->
          if (savedSearchObject.has("can_edit")) savedSearch.canEdit = savedSearchObject.getBoolean("can_edit")
          if (savedSearchObject.has("can_edit_name")) savedSearch.canEditName = savedSearchObject.getBoolean("can_edit_name")
          if (savedSearchObject.has("can_delete")) savedSearch.canDelete = savedSearchObject.getBoolean("can_delete")
          if (savedSearchObject.has("criteria_description")) savedSearch.criteriaDescription = savedSearchObject.getString("criteria_description")

          if (savedSearchObject.has("notification_frequency")) savedSearchObject.getString("notification_frequency").let{
              notificationFreq: String ->
              // Fall back to matching the enum's string form when the name does not match
              val notFreq = try {
                  // valueOf throws when no constant has exactly this name, which sends control to
                  // the fallback.
                  NotificationFrequency.valueOf(notificationFreq)
              } catch (ex: Exception) {
                  // Null when no constant's name or toString() matches, so an unknown value leaves
                  // the frequency unchanged.
                  NotificationFrequency.values().firstOrNull { it.toString() == notificationFreq }
              }
              if (notFreq != null) savedSearch.notificationFrequency = notFreq
          }

          // getJSONObject throws when the value is not an object, and that exception propagates
          // out of parseSavedSearch.
          if (savedSearchObject.has("criteria")) savedSearchObject.getJSONObject("criteria").let {
              criteria: JSONObject? ->
              if (criteria != null) savedSearch.criteria = FilterCriteriaParser.parseCriteria(criteria)
          }
        }
    }

}
