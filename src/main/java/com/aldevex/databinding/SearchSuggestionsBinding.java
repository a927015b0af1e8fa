/*
 * Abstract binding for the fragment_search_suggestions layout, holding a
 * SearchSuggestionsViewModel that subclasses set through setViewModel. Both inflate helpers go
 * through one path: the layout resource is inflated and the binding created for it is cast to this
 * type.
 */
package com.aldevex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.aldevex.LayoutResources;
import com.aldevex.viewmodel.SearchSuggestionsViewModel;

public abstract class SearchSuggestionsBinding extends ViewDataBinding {

    // variables
    protected SearchSuggestionsViewModel viewModel;

    protected SearchSuggestionsBinding(Object _bindingComponent, View _root, int _localFieldCount
        , RecyclerView suggestionsList
    ) {
        super(_bindingComponent, _root, _localFieldCount);
    }

    public abstract void setViewModel(SearchSuggestionsViewModel viewModel);

    /**
     * Uses the library's default binding component; with _attachToRoot true the inflated view is
     * added to _root.
     */
    public static SearchSuggestionsBinding inflate(LayoutInflater _inflater, ViewGroup _root, boolean _attachToRoot) {
        return inflateWithComponent(_inflater, _root, _attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static SearchSuggestionsBinding inflateWithComponent(LayoutInflater _inflater, ViewGroup _root, boolean _attachToRoot, Object _bindingComponent) {
        // The cast assumes that the binding created for fragment_search_suggestions is a
        // SearchSuggestionsBinding subclass.
        return (SearchSuggestionsBinding) ViewDataBinding.inflateInternal(_inflater, LayoutResources.fragment_search_suggestions, _root, _attachToRoot, _bindingComponent);
    }

}
