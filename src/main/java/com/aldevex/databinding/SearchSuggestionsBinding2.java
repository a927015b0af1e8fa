/*
 * Binds a search suggestions screen made of a RelativeLayout root, a RecyclerView found by id and
 * an included component_progress_bar layout whose ProgressBinding follows the view model.
 * setViewModel or setVariable stores a SearchSuggestionsViewModel, marks it dirty and requests a
 * rebind. executeBindings then fetches the model's loading LiveData, observes it as local field 0
 * and hands that LiveData itself to the progress binding. Later changes to the loading value come
 * back through onFieldChange and schedule another pass. Flags sit in one long under this object's
 * lock.
 */
package com.aldevex.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.aldevex.BR;
import com.aldevex.IdResources;
import com.aldevex.LayoutResources;
import com.aldevex.viewmodel.SearchSuggestionsViewModel;

public class SearchSuggestionsBinding2 extends SearchSuggestionsBinding {

    private static final ViewDataBinding.IncludedLayouts includes;
    private static final SparseIntArray sViewsWithIds;
    static {
        includes = new ViewDataBinding.IncludedLayouts(3);
        // The progress layout is inflated into slot 1 inside the root at slot 0.
        includes.setIncludes(0, new String[]{"component_progress_bar"}, new int[]{1}, new int[]{LayoutResources.component_progress_bar});
        sViewsWithIds = new SparseIntArray();
        // The RecyclerView is found by its id, stored at slot 2 and passed to the superclass.
        sViewsWithIds.put(IdResources.search_suggestions_recycler_view, 2);
    }

    /**
     * All bits are set until invalidateAll in the constructor replaces them with 0x4.
     */
    private long dirtyFlags = -1L;
    /**
     * Registered with setContainedBinding in the constructor, so this binding is the container of
     * the progress binding.
     */
    private final ProgressBinding progressBarBinding;
    private final RelativeLayout suggestionsParent;

    public SearchSuggestionsBinding2(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, includes, sViewsWithIds));
    }
    private SearchSuggestionsBinding2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 1 local field: id 0 is the view model's loading LiveData.
        super(bindingComponent, root, 1
            , (RecyclerView) bindings[2]
        );
        this.progressBarBinding = (ProgressBinding) bindings[1];
        setContainedBinding(this.progressBarBinding);
        this.suggestionsParent = (RelativeLayout) bindings[0];
        this.suggestionsParent.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                dirtyFlags = 0x4L;
        }
        // The included progress binding is invalidated too, so both are rebound on the next pass.
        progressBarBinding.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the progress binding also counts as pending here.
        if (progressBarBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // Only BR.viewModel is accepted; any other id returns false.
        if (BR.viewModel == variableId) {
            setViewModel((SearchSuggestionsViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Forwarded so that the progress binding's LiveData observers share this lifecycle.
        progressBarBinding.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeModelLoading((MutableLiveData<Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeModelLoading(MutableLiveData<Boolean> ModelLoading, int fieldId) {
        // LiveData observers report with BR._all, so only that id sets 0x1 and schedules a rebind.
        if (fieldId == BR._all) {
            synchronized(this) {
                    dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(SearchSuggestionsViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            // 0x2 marks a new view model, and executeBindings then re-reads and re-registers its
            // loading LiveData.
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The snapshot is taken and reset under the lock, so changes that arrive mid-pass set bits
        // for the following pass.
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // localize variables for thread safety
        MutableLiveData<Boolean> ModelLoading = null;
        SearchSuggestionsViewModel Model = viewModel;

        final long modelLoadingFlag = 0x1L;
        final long viewModelFlag = 0x2L;
        final long invalidateAllFlag = 0x4L;

        // Each of the three bits enters this block: 0x1 for a loading change, 0x2 for a new model
        // and 0x4 for invalidate all.
        if ((dirtyFlags & (modelLoadingFlag | viewModelFlag | invalidateAllFlag)) != 0) {
            if (Model != null) {
                ModelLoading = Model.getLoading();
            }
            // With a null model this passes null and drops any earlier observer on local field 0.
            updateLiveDataRegistration(0, ModelLoading);
            if (ModelLoading != null) {
                Boolean modelLoadingValue = ModelLoading.getValue();
            }
        }
        if ((dirtyFlags & (modelLoadingFlag | viewModelFlag | invalidateAllFlag)) != 0) {
            // The LiveData object, not its current value, is passed on; a null model passes null.
            this.progressBarBinding.setLoading(ModelLoading);
        }
        // Flushes the progress binding's pending work in the same pass.
        executeBindingsOn(this.progressBarBinding);
    }
}
