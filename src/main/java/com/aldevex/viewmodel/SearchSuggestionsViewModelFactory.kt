/*
 * Always builds a SearchSuggestionsViewModel from the stored application and possibly null filter
 * criteria, whatever class is requested, and casts it to T.
 */
package com.aldevex.viewmodel

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.aldevex.FilterCriteria

class SearchSuggestionsViewModelFactory(private val application: Application,
                                        private val filterCriteria: FilterCriteria?) : ViewModelProvider.AndroidViewModelFactory(application) {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return SearchSuggestionsViewModel(application, filterCriteria) as T
    }
}
