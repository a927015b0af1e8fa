/*
 * Binds a TextEditItem to a TextInputLayout and its TextInputEditText in both directions. The
 * item's text, hint, hint switch, helper text, helper switch and two icon visibilities are
 * LiveData observed as local fields 0 to 6. Each change sets one dirty bit, and executeBindings
 * re-reads and re-applies only the parts that bit covers. Edits made in the field flow back
 * through mTextAttrChanged into the item's text LiveData. The item's single TextWatcher is split
 * across three reusable delegates for the text-watcher adapter, and the watcher and the line
 * limits are reapplied only when the item itself is replaced or everything is invalidated.
 */
package com.aldevex.databinding;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.aldevex.BR;
import com.aldevex.ui.DataBindingAdapters;
import com.aldevex.ui.epoxy.IconItem;
import com.aldevex.ui.epoxy.TextEditItem;

public class TextInputBinding2 extends BaseViewModelBinding {
    /**
     * Forwards the adapter's after-text callback to a TextWatcher. setWatcher returns null for a
     * null watcher, so the adapter then receives no listener.
     */
    public static class AfterTextChangedListener implements TextViewBindingAdapter.AfterTextChanged {
        private TextWatcher watcher;
        public AfterTextChangedListener setWatcher(TextWatcher textWatcher) {
            this.watcher = textWatcher;
            return (textWatcher == null) ? null : this;
        }

        @Override
        public void afterTextChanged(Editable s) {
            this.watcher.afterTextChanged(s);
        }
    }

    /**
     * Forwards the before-text callback to the stored TextWatcher, and returns null from
     * setWatcher when that watcher is null.
     */
    public static class BeforeTextChangedListener implements TextViewBindingAdapter.BeforeTextChanged {
        private TextWatcher watcher;
        public BeforeTextChangedListener setWatcher(TextWatcher textWatcher) {
            this.watcher = textWatcher;
            return (textWatcher == null) ? null : this;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            this.watcher.beforeTextChanged(s, start, count, after);
        }
    }

    /**
     * Forwards the on-text callback to the stored TextWatcher, and returns null from setWatcher
     * when that watcher is null.
     */
    public static class OnTextChangedListener implements TextViewBindingAdapter.OnTextChanged {
        private TextWatcher watcher;
        public OnTextChangedListener setWatcher(TextWatcher textWatcher) {
            this.watcher = textWatcher;
            return (textWatcher == null) ? null : this;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            this.watcher.onTextChanged(s, start, before, count);
        }
    }

    private static final ViewDataBinding.IncludedLayouts includes;
    private static final SparseIntArray sViewsWithIds;
    static {
        // Neither table is needed: mapBindings puts the root layout at slot 0 and the edit text at
        // slot 1, and the constructor reads them from there.
        includes = null;
        sViewsWithIds = null;
    }

    private final TextInputLayout textInputLayout;
    private final TextInputEditText editText;
    /**
     * The three delegates are created lazily in executeBindings and then reused across passes,
     * each pointed at the current item's TextWatcher.
     */
    private TextInputBinding2.OnTextChangedListener mDelegateOnTextChanged;
    private TextInputBinding2.BeforeTextChangedListener mDelegateBeforeTextChanged;
    private TextInputBinding2.AfterTextChangedListener mDelegateAfterTextChanged;
    /**
     * The inverse listener for the text. It is passed to setTextWatcher and pushes the edited
     * string into the item's text LiveData. With no item or no text LiveData, the edit stays only
     * in the view.
     */
    private InverseBindingListener mTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of model.text: push the edited text back into the model
            String editTextValue = TextViewBindingAdapter.getTextString(editText);
            // Reads the field at the time of each edit, so a model replaced later receives the
            // next edits.
            TextEditItem model = viewModel;
            if (model != null) {
                MutableLiveData<String> modelText = model.getText();
                if (modelText != null) {
                    // LiveData.setValue must run on the main thread, and this listener is called
                    // from the edit text's watcher callbacks on that thread.
                    modelText.setValue(editTextValue);
                }
            }
        }
    };
    /**
     * Every bit is set until invalidateAll in the constructor swaps in 0x100.
     */
    private long dirtyFlags = -1L;

    public TextInputBinding2(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, includes, sViewsWithIds));
    }
    private TextInputBinding2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 7 local fields, one for each observed LiveData; the ids match the onFieldChange cases.
        super(bindingComponent, root, 7
        );
        this.textInputLayout = (TextInputLayout) bindings[0];
        this.textInputLayout.setTag(null);
        this.editText = (TextInputEditText) bindings[1];
        this.editText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x100 is part of modelChangedFlags, so every block in executeBindings runs,
                // including the watcher and the line limits.
                dirtyFlags = 0x100L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // There are no included bindings, so only this object's flags count.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // The item arrives under BR.item; any other id is refused with false.
        if (BR.item == variableId) {
            setViewModel((TextEditItem) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Maps each local field id to its bit: 0 hint switch 0x1, 1 helper text 0x2, 2 helper
        // switch 0x4, 3 text 0x8, 4 end icon visibility 0x10, 5 hint 0x20, 6 start icon visibility
        // 0x40.
        switch (localFieldId) {
            case 0 :
                return onChangeModelHintEnabled((LiveData<Boolean>) object, fieldId);
            case 1 :
                return onChangeModelHelperText((LiveData<String>) object, fieldId);
            case 2 :
                return onChangeModelHelperEnabled((LiveData<Boolean>) object, fieldId);
            case 3 :
                return onChangeModelText((MutableLiveData<String>) object, fieldId);
            case 4 :
                return onChangeModelEndIconVisibility((LiveData<Boolean>) object, fieldId);
            case 5 :
                return onChangeModelHint((LiveData<String>) object, fieldId);
            case 6 :
                return onChangeModelStartIconVisibility((LiveData<Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeModelHintEnabled(LiveData<Boolean> ModelHintEnabled, int fieldId) {
        // Only BR._all, which LiveData observers report, sets a bit and returns true to schedule a
        // rebind; the six handlers below follow the same pattern.
        if (fieldId == BR._all) {
            synchronized(this) {
                    dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeModelHelperText(LiveData<String> ModelHelperText, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeModelHelperEnabled(LiveData<Boolean> ModelHelperEnabled, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    dirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeModelText(MutableLiveData<String> ModelText, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    dirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeModelEndIconVisibility(LiveData<Boolean> ModelEndIconVisibility, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    dirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeModelHint(LiveData<String> ModelHint, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    dirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeModelStartIconVisibility(LiveData<Boolean> ModelStartIconVisibility, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    dirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    public void setViewModel(TextEditItem ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            // 0x80 is the other half of modelChangedFlags, so a new item re-reads every LiveData
            // and reinstalls the listeners and line limits.
            dirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(BR.item);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshotting and clearing under the lock lets a LiveData change that arrives during this
        // pass set its bit again for the next one.
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // localize variables for thread safety
        TextEditItem Model = viewModel;
        boolean modelHintEnabled = false;
        String modelHelperText = null;
        boolean modelHelperVisible = false;
        String modelText = null;
        String modelHint = null;
        IconItem ModelEndIcon = null;
        IconItem ModelStartIcon = null;
        Boolean modelEndIconVisible = null;
        Boolean modelStartIconVisible = null;
        int modelMaxLines = 0;
        int modelMinLines = 0;
        BeforeTextChangedListener beforeTextChanged = null;
        OnTextChangedListener onTextChanged = null;
        AfterTextChangedListener afterTextChanged = null;

        final long modelHintEnabledFlag = 0x1L;
        final long modelHelperTextFlag = 0x2L;
        final long modelHelperEnabledFlag = 0x4L;
        final long modelTextFlag = 0x8L;
        final long modelEndIconVisibilityFlag = 0x10L;
        final long modelHintFlag = 0x20L;
        final long modelStartIconVisibilityFlag = 0x40L;
        final long viewModelFlag = 0x80L;
        final long invalidateAllFlag = 0x100L;
        // A new item or a full invalidate enters every block, while a single LiveData bit enters
        // only the blocks that test it.
        final long modelChangedFlags = viewModelFlag | invalidateAllFlag;

        if ((dirtyFlags & (modelHintEnabledFlag | modelChangedFlags)) != 0) {
            LiveData<Boolean> ModelHintEnabled = null;
            if (Model != null) {
                ModelHintEnabled = Model.getHintEnabled();
            }
            // Re-registering on each pass moves the observer from the old item's LiveData to the
            // new one, or drops it when the item is null.
            updateLiveDataRegistration(0, ModelHintEnabled);
            // A null LiveData or a null value becomes false.
            modelHintEnabled = safeUnbox(ModelHintEnabled != null ? ModelHintEnabled.getValue() : null);
        }
        // Both icon LiveData share one block because setIcons takes the start and end icons
        // together, so a change to either one (0x10 or 0x40) re-reads both.
        if ((dirtyFlags & (modelEndIconVisibilityFlag | modelStartIconVisibilityFlag | modelChangedFlags)) != 0) {
            if (Model != null) {
                ModelEndIcon = Model.getEndIcon();
                ModelStartIcon = Model.getStartIcon();
            }
            LiveData<Boolean> ModelEndIconVisibility = null;
            if (ModelEndIcon != null) {
                ModelEndIconVisibility = ModelEndIcon.getVisibility();
            }
            updateLiveDataRegistration(4, ModelEndIconVisibility);
            LiveData<Boolean> ModelStartIconVisibility = null;
            if (ModelStartIcon != null) {
                ModelStartIconVisibility = ModelStartIcon.getVisibility();
            }
            updateLiveDataRegistration(6, ModelStartIconVisibility);
            if (ModelEndIconVisibility != null) {
                // Stays a nullable Boolean: a missing icon or LiveData passes null to setIcons.
                modelEndIconVisible = ModelEndIconVisibility.getValue();
            }
            if (ModelStartIconVisibility != null) {
                modelStartIconVisible = ModelStartIconVisibility.getValue();
            }
        }
        // Runs only for 0x80 or 0x100. Line limits and the watcher are read through plain getters
        // without observers, so later changes to them inside the item take effect only when the
        // item is set again.
        if ((dirtyFlags & modelChangedFlags) != 0) {
            TextWatcher ModelTextListener = null;
            if (Model != null) {
                modelMaxLines = Model.getMaxLines();
                modelMinLines = Model.getMinLines();
                ModelTextListener = Model.getTextListener();
            }
            // With no TextWatcher, all three listener locals stay null, and setTextWatcher
            // receives nulls together with mTextAttrChanged.
            if (ModelTextListener != null) {
                OnTextChangedListener onTextChangedDelegate = mDelegateOnTextChanged;
                if (onTextChangedDelegate == null) {
                    onTextChangedDelegate = new OnTextChangedListener();
                    mDelegateOnTextChanged = onTextChangedDelegate;
                }
                // One delegate object is kept for each callback across rebinds, and only its
                // watcher is swapped.
                onTextChanged = onTextChangedDelegate.setWatcher(ModelTextListener);
                BeforeTextChangedListener beforeTextChangedDelegate = mDelegateBeforeTextChanged;
                if (beforeTextChangedDelegate == null) {
                    beforeTextChangedDelegate = new BeforeTextChangedListener();
                    mDelegateBeforeTextChanged = beforeTextChangedDelegate;
                }
                beforeTextChanged = beforeTextChangedDelegate.setWatcher(ModelTextListener);
                AfterTextChangedListener afterTextChangedDelegate = mDelegateAfterTextChanged;
                if (afterTextChangedDelegate == null) {
                    afterTextChangedDelegate = new AfterTextChangedListener();
                    mDelegateAfterTextChanged = afterTextChangedDelegate;
                }
                afterTextChanged = afterTextChangedDelegate.setWatcher(ModelTextListener);
            }
        }
        if ((dirtyFlags & (modelHelperTextFlag | modelChangedFlags)) != 0) {
            LiveData<String> ModelHelperText = null;
            if (Model != null) {
                ModelHelperText = Model.getHelperText();
            }
            // Local field 1 now follows this item's helper text LiveData, or nothing when there is
            // none.
            updateLiveDataRegistration(1, ModelHelperText);
            if (ModelHelperText != null) {
                modelHelperText = ModelHelperText.getValue();
            }
        }
        if ((dirtyFlags & (modelHelperEnabledFlag | modelChangedFlags)) != 0) {
            LiveData<Boolean> ModelHelperVisible = null;
            if (Model != null) {
                ModelHelperVisible = Model.getHelperVisible();
            }
            updateLiveDataRegistration(2, ModelHelperVisible);
            // A null LiveData or null value becomes false, which is passed to setHelperTextEnabled
            // below.
            modelHelperVisible = safeUnbox(ModelHelperVisible != null ? ModelHelperVisible.getValue() : null);
        }
        if ((dirtyFlags & (modelTextFlag | modelChangedFlags)) != 0) {
            MutableLiveData<String> ModelText = null;
            if (Model != null) {
                ModelText = Model.getText();
            }
            // Observing the text on local field 3 carries edits made elsewhere in the model into
            // the field.
            updateLiveDataRegistration(3, ModelText);
            if (ModelText != null) {
                modelText = ModelText.getValue();
            }
        }
        if ((dirtyFlags & (modelHintFlag | modelChangedFlags)) != 0) {
            LiveData<String> ModelHint = null;
            if (Model != null) {
                ModelHint = Model.getHint();
            }
            // The hint LiveData is observed on local field 5, and a missing one leaves modelHint
            // null.
            updateLiveDataRegistration(5, ModelHint);
            if (ModelHint != null) {
                modelHint = ModelHint.getValue();
            }
        }
        // Each view setter below uses the same mask as the block that read its value, so a value
        // is never applied without being read in this pass.
        if ((dirtyFlags & (modelHintFlag | modelChangedFlags)) != 0) {
            this.textInputLayout.setHint(modelHint);
        }
        if ((dirtyFlags & (modelHintEnabledFlag | modelChangedFlags)) != 0) {
            this.textInputLayout.setHintEnabled(modelHintEnabled);
        }
        if ((dirtyFlags & (modelHelperTextFlag | modelChangedFlags)) != 0) {
            this.textInputLayout.setHelperText(modelHelperText);
        }
        if ((dirtyFlags & (modelHelperEnabledFlag | modelChangedFlags)) != 0) {
            this.textInputLayout.setHelperTextEnabled(modelHelperVisible);
        }
        if ((dirtyFlags & (modelEndIconVisibilityFlag | modelStartIconVisibilityFlag | modelChangedFlags)) != 0) {
            // Start and end icons are applied together with their visibilities, which may be null.
            DataBindingAdapters.setIcons(this.textInputLayout, ModelStartIcon, modelStartIconVisible, ModelEndIcon, modelEndIconVisible);
        }
        if ((dirtyFlags & (modelTextFlag | modelChangedFlags)) != 0) {
            // TextViewBindingAdapter.setText leaves the view alone when the text is unchanged, so
            // text pushed back by mTextAttrChanged doesn't reset what the user is typing.
            TextViewBindingAdapter.setText(this.editText, modelText);
        }
        if ((dirtyFlags & modelChangedFlags) != 0) {
            // For example, an item with maxLines 3 and minLines 1 sets both here; with a null item
            // both stay at their initial 0.
            this.editText.setMaxLines(modelMaxLines);
            this.editText.setMinLines(modelMinLines);
            // mTextAttrChanged is always passed, so edits reach the item's text even when the item
            // supplies no watcher.
            TextViewBindingAdapter.setTextWatcher(this.editText, beforeTextChanged, onTextChanged, afterTextChanged, mTextAttrChanged);
        }
    }
}
