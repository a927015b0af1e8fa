/*
 * Binds a TextEditItem to a Material text input: the hint, the helper text and whether it shows,
 * the start and end icons, min and max lines, the edit text's content and the item's own
 * TextWatcher. Six LiveData values are observed through numbered slots. A change in slot n arrives
 * in onFieldChange and sets one dirty bit, and executeBindings then re-reads and reapplies only
 * the views whose mask includes that bit. Text also flows the other way: each edit runs
 * editTextandroidTextAttrChanged, which writes the new string into the item's text LiveData.
 */
package com.aldevex.databinding;

import android.view.View;

import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;

import com.aldevex.BR;

public class InputFieldBindingImpl extends ViewModelBindingBase  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    private final com.google.android.material.textfield.TextInputLayout textInput;
    private final com.google.android.material.textfield.TextInputEditText editText;
    // listeners
    private OnTextChangedWatcher onTextChangedHolder;
    private BeforeTextChangedWatcher beforeTextChangedHolder;
    private AfterTextChangedWatcher afterTextChangedHolder;
    // Two-way binding: writes the edited text back into item.getText()
    private InverseBindingListener editTextandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Runs on each text change and reads the field's current content as a String.
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(editText);
            // item
            com.aldevex.ui.epoxy.TextEditItem item = viewModel;
            // item != null
            boolean itemJavaLangObjectNull = false;
            // item.getText()
            androidx.lifecycle.MutableLiveData<java.lang.String> itemText = null;

            // A null item, or an item whose text LiveData is null, drops the edit without error.
            itemJavaLangObjectNull = (item) != (null);
            if (itemJavaLangObjectNull) {



                itemText = item.getText();

                if (itemText != null) {
                    // Setting the LiveData triggers onChangeViewModelText and a rebind;
                    // TextViewBindingAdapter.setText then finds the same characters already in the
                    // field and skips the update, so typing does not loop.
                    itemText.setValue(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    // state
    private long dirtyFlags = -1;
    /* dirty flags
        0x1L: viewModel.helperText
        0x2L: viewModel.helperVisible
        0x4L: viewModel.text
        0x8L: endIcon visibility
        0x10L: viewModel.hint
        0x20L: startIcon visibility
        0x40L: viewModel
        0x80L: invalidate all
    */

    public InputFieldBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // Two bound views: the TextInputLayout at index 0 and the TextInputEditText at index 1.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private InputFieldBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Six observable slots, numbered 0 to 5 as in onFieldChange: helper text, helper visible,
        // text, end icon visibility, hint and start icon visibility.
        super(bindingComponent, root, 6
            );
        this.textInput = (com.google.android.material.textfield.TextInputLayout) bindings[0];
        this.textInput.setTag(null);
        this.editText = (com.google.android.material.textfield.TextInputEditText) bindings[1];
        this.editText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x80 is in every mask tested in executeBindings, so the first pass after
                // construction applies every value.
                dirtyFlags = 0x80L;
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
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // Only the item id is accepted, and its value is stored as viewModel; any other id returns
        // false.
        if (BR.item == variableId) {
            setViewModel((com.aldevex.ui.epoxy.TextEditItem) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(com.aldevex.ui.epoxy.TextEditItem ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            // Bit 0x40 is in every mask (0xff, 0xe8, 0xc0, 0xc1, 0xc2, 0xc4, 0xd0), so a new item
            // re-reads all its values and re-registers every LiveData slot.
            dirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(BR.item);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Each case number matches the slot passed to updateLiveDataRegistration in
        // executeBindings, and each handler sets the matching bit from the dirty flag list.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelHelperText((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeViewModelHelperVisible((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
            case 2 :
                return onChangeViewModelText((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 3 :
                return onChangeEndIcon((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
            case 4 :
                return onChangeViewModelHint((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
            case 5 :
                return onChangeStartIcon((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelHelperText(androidx.lifecycle.LiveData<java.lang.String> ViewModelHelperText, int fieldId) {
        // Only the whole-value change id sets the bit; returning true tells the base class a
        // rebind is needed.
        if (fieldId == BR._all) {
            synchronized(this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelHelperVisible(androidx.lifecycle.LiveData<java.lang.Boolean> ViewModelHelperVisible, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelText(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelText, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                dirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeEndIcon(androidx.lifecycle.LiveData<java.lang.Boolean> EndIcon, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                dirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelHint(androidx.lifecycle.LiveData<java.lang.String> ViewModelHint, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                dirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeStartIcon(androidx.lifecycle.LiveData<java.lang.Boolean> StartIcon, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                dirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            // The copy and reset happen under the lock, so a LiveData change that arrives mid-pass
            // sets a fresh bit for the next pass.
            this.dirtyFlags = 0;
        }
        java.lang.String viewModelHelperTextGetValue = null;
        com.aldevex.ui.epoxy.TextEditItem viewModel = this.viewModel;
        int viewModelMinLines = 0;
        int viewModelMaxLines = 0;
        java.lang.String viewModelHintGetValue = null;
        androidx.lifecycle.LiveData<java.lang.String> viewModelHelperText = null;
        androidx.lifecycle.LiveData<java.lang.Boolean> setViewVisibility = null;
        com.aldevex.ui.epoxy.IconItem endIcon = null;
        androidx.lifecycle.LiveData<java.lang.Boolean> endIconVisibility = null;
        androidx.lifecycle.LiveData<java.lang.String> viewModelHint = null;
        android.text.TextWatcher viewModelTextListener = null;
        androidx.lifecycle.LiveData<java.lang.Boolean> startIconVisibility = null;
        com.aldevex.ui.epoxy.IconItem startIcon = null;
        java.lang.Boolean viewModelHelperVisibleGetValue = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelText = null;
        boolean viewModelHelperVisibleJavaLangBooleanFalse = false;
        java.lang.String viewModelTextGetValue = null;
        java.lang.Boolean endIconVisibilityGetValue = null;
        java.lang.Boolean startIconVisibilityGetValue = null;
        com.aldevex.databinding.InputFieldBindingImpl.OnTextChangedWatcher androidxDatabindingAdaptersTextViewBindingAdapterOnTextChangedEditTextandroidTe = null;
        com.aldevex.databinding.InputFieldBindingImpl.BeforeTextChangedWatcher androidxDatabindingAdaptersTextViewBindingAdapterBeforeTextChangedEditTextandroidTex = null;
        com.aldevex.databinding.InputFieldBindingImpl.AfterTextChangedWatcher androidxDatabindingAdaptersTextViewBindingAdapterAfterTextChangedEditTextandroidTe = null;

        // 0xff covers every bit, so this outer test only skips the reads when nothing is dirty.
        if ((dirtyFlags & 0xffL) != 0) {

            // Mask 0xe8 is invalidate-all, new item, start icon visibility and end icon
            // visibility. If only the start icon's LiveData emits, dirtyFlags is 0x20: 0x20 & 0xe8
            // is nonzero, so both icons and both visibilities are re-read and setIcons runs once,
            // while 0x20 & 0xc4 is 0, so the text is left alone.
            if ((dirtyFlags & 0xe8L) != 0) {
                    if (viewModel != null) {
                        // read endIcon
                        endIcon = viewModel.getEndIcon();
                        // read startIcon
                        startIcon = viewModel.getStartIcon();
                    }


                    // read endIcon.Visibility
                    endIconVisibility = null;
                    if (endIcon != null) {
                        endIconVisibility = endIcon.getVisibility();
                    }
                    // Registering slot 3 with the current end icon's LiveData moves the observer
                    // off any earlier icon's LiveData; passing null leaves the slot unobserved.
                    updateLiveDataRegistration(3, endIconVisibility);


                    // read endIcon.Visibility.getValue()
                    endIconVisibilityGetValue = null;
                    if (endIconVisibility != null) {
                        endIconVisibilityGetValue = endIconVisibility.getValue();
                    }
                    // read startIcon.Visibility
                    startIconVisibility = null;
                    if (startIcon != null) {
                        startIconVisibility = startIcon.getVisibility();
                    }
                    // Slot 5 follows the start icon's visibility in the same way as slot 3 follows
                    // the end icon's.
                    updateLiveDataRegistration(5, startIconVisibility);


                    // read startIcon.Visibility.getValue()
                    startIconVisibilityGetValue = null;
                    if (startIconVisibility != null) {
                        startIconVisibilityGetValue = startIconVisibility.getValue();
                    }
            }
            // Min lines, max lines and the TextWatcher are plain getters, not LiveData, so they
            // are re-read only when the item is replaced or everything is invalidated.
            if ((dirtyFlags & 0xc0L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.minLines
                        viewModelMinLines = viewModel.getMinLines();
                        // read viewModel.maxLines
                        viewModelMaxLines = viewModel.getMaxLines();
                        // read viewModel.TextListener
                        viewModelTextListener = viewModel.getTextListener();
                    }

                if ((dirtyFlags & 0xc0L) != 0) {
                    // When the item has no TextWatcher, the three callback locals stay null, so
                    // setTextWatcher below installs no item callbacks and keeps only the inverse
                    // listener.
                    if(viewModelTextListener != null) {
                        // setValue returns the holder itself for a non-null watcher, so the same
                        // three holder objects are reused across passes, each pointing at the
                        // latest watcher.
                        androidxDatabindingAdaptersTextViewBindingAdapterOnTextChangedEditTextandroidTe = ((onTextChangedHolder == null) ? (onTextChangedHolder = new OnTextChangedWatcher()) : onTextChangedHolder).setValue(viewModelTextListener);
                        androidxDatabindingAdaptersTextViewBindingAdapterBeforeTextChangedEditTextandroidTex = ((beforeTextChangedHolder == null) ? (beforeTextChangedHolder = new BeforeTextChangedWatcher()) : beforeTextChangedHolder).setValue(viewModelTextListener);
                        androidxDatabindingAdaptersTextViewBindingAdapterAfterTextChangedEditTextandroidTe = ((afterTextChangedHolder == null) ? (afterTextChangedHolder = new AfterTextChangedWatcher()) : afterTextChangedHolder).setValue(viewModelTextListener);
                    }
                }
            }
            if ((dirtyFlags & 0xc1L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.HelperText
                        viewModelHelperText = viewModel.getHelperText();
                    }
                    // Slot 0 tracks the helper text LiveData of the current item.
                    updateLiveDataRegistration(0, viewModelHelperText);


                    if (viewModelHelperText != null) {
                        // read viewModel.HelperText.getValue()
                        viewModelHelperTextGetValue = viewModelHelperText.getValue();
                    }
            }
            if ((dirtyFlags & 0xc2L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.HelperVisible
                        setViewVisibility = viewModel.getHelperVisible();
                    }
                    // Slot 1 tracks the helper-visible LiveData, held here in the local
                    // setViewVisibility.
                    updateLiveDataRegistration(1, setViewVisibility);


                    // read viewModel.HelperVisible.getValue()
                    viewModelHelperVisibleGetValue = null;
                    if (setViewVisibility != null) {
                        viewModelHelperVisibleGetValue = setViewVisibility.getValue();
                    }


                    // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.HelperVisible.getValue())
                    viewModelHelperVisibleJavaLangBooleanFalse = androidx.databinding.ViewDataBinding.safeUnbox(viewModelHelperVisibleGetValue);
            }
            if ((dirtyFlags & 0xc4L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.Text
                        viewModelText = viewModel.getText();
                    }
                    // Slot 2 observes the same MutableLiveData that the inverse listener writes
                    // edits into.
                    updateLiveDataRegistration(2, viewModelText);


                    if (viewModelText != null) {
                        // read viewModel.Text.getValue()
                        viewModelTextGetValue = viewModelText.getValue();
                    }
            }
            if ((dirtyFlags & 0xd0L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.Hint
                        viewModelHint = viewModel.getHint();
                    }
                    // Slot 4 tracks the hint LiveData.
                    updateLiveDataRegistration(4, viewModelHint);


                    if (viewModelHint != null) {
                        // read viewModel.Hint.getValue()
                        viewModelHintGetValue = viewModelHint.getValue();
                    }
            }
        }
        if ((dirtyFlags & 0xd0L) != 0) {

            this.textInput.setHint(viewModelHintGetValue);
        }
        if ((dirtyFlags & 0xc1L) != 0) {

            this.textInput.setHelperText(viewModelHelperTextGetValue);
        }
        if ((dirtyFlags & 0xc2L) != 0) {

            this.textInput.setHelperTextEnabled(viewModelHelperVisibleJavaLangBooleanFalse);
        }
        if ((dirtyFlags & 0xe8L) != 0) {

            // Both icons and both visibility values are passed together, so a change on either
            // side reapplies the pair; a visibility may be null when its icon or LiveData is
            // missing.
            com.aldevex.ui.DataBindingAdapters.setIcons(this.textInput, startIcon, startIconVisibilityGetValue, endIcon, endIconVisibilityGetValue);
        }
        if ((dirtyFlags & 0xc4L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.editText, viewModelTextGetValue);
        }
        if ((dirtyFlags & 0xc0L) != 0) {

            // Line limits change only with a new item or a full invalidate, because they come from
            // plain getters.
            this.editText.setMaxLines(viewModelMaxLines);
            this.editText.setMinLines(viewModelMinLines);
            // The three item callbacks and the inverse listener are installed together; on each
            // text change the inverse listener runs after the item's onTextChanged and copies the
            // text back into the item.
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.editText, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)androidxDatabindingAdaptersTextViewBindingAdapterBeforeTextChangedEditTextandroidTex, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)androidxDatabindingAdaptersTextViewBindingAdapterOnTextChangedEditTextandroidTe, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)androidxDatabindingAdaptersTextViewBindingAdapterAfterTextChangedEditTextandroidTe, (InverseBindingListener)editTextandroidTextAttrChanged);
        }
    }
    // Adapters forwarding the item's TextWatcher to the binding adapter callbacks
    public static class OnTextChangedWatcher implements androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged{
        private android.text.TextWatcher value;
        public OnTextChangedWatcher setValue(android.text.TextWatcher value) {
            this.value = value;
            // A null watcher returns null, so the caller passes no callback instead of a wrapper
            // with nothing to forward to.
            return (value == null) ? null : this;
        }
        @Override
        public void onTextChanged(java.lang.CharSequence arg0, int arg1, int arg2, int arg3) {
            // The arguments are forwarded unchanged; executeBindings only calls setValue with a
            // non-null watcher before handing this holder out.
            this.value.onTextChanged(arg0, arg1, arg2, arg3);
        }
    }
    public static class AfterTextChangedWatcher implements androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged{
        private android.text.TextWatcher value;
        public AfterTextChangedWatcher setValue(android.text.TextWatcher value) {
            this.value = value;
            return (value == null) ? null : this;
        }
        @Override
        public void afterTextChanged(android.text.Editable arg0) {
            // The edited text is forwarded to the same TextWatcher that the other two holders use.
            this.value.afterTextChanged(arg0);
        }
    }
    public static class BeforeTextChangedWatcher implements androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged{
        private android.text.TextWatcher value;
        public BeforeTextChangedWatcher setValue(android.text.TextWatcher value) {
            this.value = value;
            return (value == null) ? null : this;
        }
        @Override
        public void beforeTextChanged(java.lang.CharSequence arg0, int arg1, int arg2, int arg3) {
            // The arguments are forwarded to the item's watcher before the text changes.
            this.value.beforeTextChanged(arg0, arg1, arg2, arg3);
        }
    }
}
