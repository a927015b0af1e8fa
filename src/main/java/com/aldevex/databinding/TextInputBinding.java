/*
 * Binds a TextEditItem to a TextInputLayout that wraps a TextInputEditText, in both directions.
 * LiveData on the item (helper text and visibility, text, end and start icon visibility, hint) are
 * registered under local field ids 0 to 5. A change sets one bit in dirtyFlags, and
 * executeBindings refreshes only the views whose masks contain that bit. Text typed by the user
 * flows back through inverseBindingListener into the item's text LiveData, while the item's own
 * TextWatcher is reached through three small stub classes that split it into before, on and after
 * callbacks. The bits are 0x1 to 0x20 for fields 0 to 5, 0x40 for a new item and 0x80 for
 * invalidateAll.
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

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.aldevex.BR;
import com.aldevex.ui.DataBindingAdapters;
import com.aldevex.ui.epoxy.IconItem;
import com.aldevex.ui.epoxy.TextEditItem;

public class TextInputBinding extends BaseItemBinding  {

    /**
     * No included layouts and no views found only by id; both views are found through their
     * binding tags.
     */
    private static final ViewDataBinding.IncludedLayouts includes = null;
    private static final SparseIntArray sparseViews = null;

    // views
    private final TextInputLayout layout;
    private final TextInputEditText editText;

    // holder
    private AfterTextChangedWatcher afterTextChangedWatcher;
    /**
     * Created on the first bind that has a non-null text listener and reused on later binds, so a
     * rebind retargets the same three objects rather than allocating new ones.
     */
    private BeforeTextChangedWatcher beforeTextChangedWatcher;
    private OnTextChangedWatcher onTextChangedWatcher;

    // inverse
    private InverseBindingListener inverseBindingListener = new InverseBindingListener() {
        // Copies the current text of editText into the item's text MutableLiveData. A null item or
        // a null text LiveData drops the edit. Writing the LiveData can trigger onChangeText,
        // which sets bit 0x4 and pushes the value just typed back into editText.
        @Override
        public void onChange() {
            // Inverse of viewModel.text
            String callbackArg_0 = TextViewBindingAdapter.getTextString(editText);
            // localize variables for thread safety
            // viewModel
            TextEditItem textEditItem = epoxyHolder;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.text
            androidx.lifecycle.MutableLiveData<String> textGet = null;
            // viewModel.text != null
            boolean viewModelTextJavaLangObjectNull = false;

            viewModelJavaLangObjectNull = (textEditItem) != (null);
            if (viewModelJavaLangObjectNull) {
                textGet = textEditItem.getText();

                viewModelTextJavaLangObjectNull = (textGet) != (null);
                if (viewModelTextJavaLangObjectNull) {
                    textGet.setValue(callbackArg_0);
                }
            }
        }
    };

    // property change
    private long dirtyFlags = -1L;

    /**
     * mapBindings fills a 2-slot array: the layout at slot 0 and the edit text at slot 1.
     */
    public TextInputBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, includes, sparseViews));
    }

    /**
     * Local field 3 holds the end icon's visibility LiveData. A whole-value change (BR._all) sets
     * bit 0x8 and returns true so a rebind is requested; any other property id returns false.
     */
    private boolean onChangeLoading(LiveData<Boolean> liveData, int fieldId) {
        if (fieldId == com.aldevex.BR._all) {
            synchronized (this) {
                dirtyFlags |= 8;
            }
            return true;
        }
        return false;
    }

    /**
     * Local field 0, the helper text LiveData: sets bit 0x1, which reruns the 0xc1 helper text
     * block.
     */
    private boolean onChangeHelperText(LiveData<String> liveData, int fieldId) {
        if (fieldId == com.aldevex.BR._all) {
            synchronized (this) {
                dirtyFlags |= 1;
            }
            return true;
        }
        return false;
    }

    /**
     * Local field 1, which executeBindings registers with helperVisible: sets bit 0x2, which
     * reruns the 0xc2 block that enables or disables helper text.
     */
    private boolean onChangeHelperTextEnabled(LiveData<Boolean> liveData, int fieldId) {
        if (fieldId == com.aldevex.BR._all) {
            synchronized (this) {
                dirtyFlags |= 2;
            }
            return true;
        }
        return false;
    }

    /**
     * Local field 4, the hint LiveData: sets bit 0x10 for the 0xd0 hint block.
     */
    private boolean onChangeHint(LiveData<String> liveData, int fieldId) {
        if (fieldId == com.aldevex.BR._all) {
            synchronized (this) {
                dirtyFlags |= 16;
            }
            return true;
        }
        return false;
    }

    /**
     * Local field 5, which executeBindings registers with the start icon's visibility LiveData:
     * sets bit 0x20, which, like 0x8, reruns the shared 0xe8 icon block.
     */
    private boolean onChangeErrorEnabled(LiveData<Boolean> liveData, int fieldId) {
        if (fieldId == com.aldevex.BR._all) {
            synchronized (this) {
                dirtyFlags |= 32;
            }
            return true;
        }
        return false;
    }

    /**
     * Local field 2, the text MutableLiveData: sets bit 0x4 for the 0xc4 block that pushes text
     * into editText.
     */
    private boolean onChangeText(androidx.lifecycle.MutableLiveData<String> liveData, int fieldId) {
        if (fieldId == com.aldevex.BR._all) {
            synchronized (this) {
                dirtyFlags |= 4;
            }
            return true;
        }
        return false;
    }

    /**
     * Routes a change by local field id to the handler that owns its bit; ids outside 0 to 5
     * return false and cause no rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeHelperText((LiveData<String>) object, fieldId);
            case 1 :
                return onChangeHelperTextEnabled((LiveData<Boolean>) object, fieldId);
            case 2 :
                return onChangeText((androidx.lifecycle.MutableLiveData<String>) object, fieldId);
            case 3 :
                return onChangeLoading((LiveData<Boolean>) object, fieldId);
            case 4 :
                return onChangeHint((LiveData<String>) object, fieldId);
            case 5 :
                return onChangeErrorEnabled((LiveData<Boolean>) object, fieldId);
        }
        return false;
    }

    /**
     * The accepted variable id is BR.item; any other id returns false and changes nothing.
     */
    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        if (BR.item == variableId) {
            setViewModel((TextEditItem) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    /**
     * Stores the item in epoxyHolder and sets bit 0x40, which every mask in executeBindings
     * contains. The next pass therefore rereads and re-registers all LiveData and reapplies the
     * line limits and the text watcher.
     */
    public void setViewModel(TextEditItem viewModel) {
        this.epoxyHolder = viewModel;
        synchronized(this) {
            dirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(com.aldevex.BR.item);
        super.requestRebind();
    }

    /**
     * Copies and clears the flags under the lock first, so changes raised while the views are
     * being updated set bits for a later pass.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }

        // locals
        TextEditItem textEditItem = epoxyHolder;

        // variables
        IconItem epoxyHolderEndIcon = null;
        IconItem epoxyHolderStartIcon = null;
        LiveData<Boolean> epoxyHolderEndIconObservedDataBoolean = null;
        LiveData<Boolean> epoxyHolderStartIconObservedDataBoolean = null;
        Boolean epoxyHolderEndIconLoadingGetValueBoolean = null;
        Boolean epoxyHolderStartIconLoadingGetValueBoolean = null;
        int epoxyHolderMaxLines = 0;
        int epoxyHolderMinLines = 0;
        TextWatcher textListenerWatcher = null;
        OnTextChangedWatcher epoxyHolderTextListenerOnTextChangedWatcher = null;
        BeforeTextChangedWatcher epoxyHolderTextListenerBeforeTextChangedWatcher = null;
        AfterTextChangedWatcher epoxyHolderTextListenerAfterTextChangedWatcher = null;
        LiveData<String> epoxyHolderHelperText = null;
        String epoxyHolderHelperTextObservedDataString = null;
        LiveData<Boolean> epoxyHolderHelperVisible = null;
        Boolean epoxyHolderHelperVisibleObservedDataBoolean = null;
        boolean epoxyHolderHelperTextEnabled = false;
        androidx.lifecycle.MutableLiveData<String> epoxyHolderTextObservedData = null;
        String epoxyHolderTextObservedDataString = null;
        LiveData<String> epoxyHolderHint = null;
        String epoxyHolderHintObservedData = null;

        // 0xff covers all eight bits, so any pending flag enters the read phase.
        if ((dirtyFlags & 0xffL) != 0) {
            // Runs for either icon bit (0x8 or 0x20) or for 0x40 or 0x80, and rereads both icons
            // because setIcons takes both at once. For example, if only the start icon's
            // visibility changes, flags are 0x20 and 0x20 & 0xe8 is non-zero, so both visibility
            // LiveData are re-registered and both values are passed on.
            if ((dirtyFlags & 0xe8L) != 0) {
                if (textEditItem != null) {
                    // read viewModel.endIcon
                    epoxyHolderEndIcon = textEditItem.getEndIcon();
                    // read viewModel.startIcon
                    epoxyHolderStartIcon = textEditItem.getStartIcon();
                }
                // read viewModel.endIcon.loading
                epoxyHolderEndIconObservedDataBoolean = ((epoxyHolderEndIcon) != null) ? epoxyHolderEndIcon.getVisibility() : null;
                // Field 3 now follows the end icon's visibility. With no end icon the LiveData is
                // null, the registration is dropped and setIcons later gets a null Boolean.
                updateLiveDataRegistration(3, epoxyHolderEndIconObservedDataBoolean);
                // read viewModel.startIcon.loading
                epoxyHolderStartIconObservedDataBoolean = ((epoxyHolderStartIcon) != null) ? epoxyHolderStartIcon.getVisibility() : null;
                // Field 5 follows the start icon's visibility under the same null rules as field
                // 3.
                updateLiveDataRegistration(5, epoxyHolderStartIconObservedDataBoolean);


                // read viewModel.endIcon.loading.getValue()
                epoxyHolderEndIconLoadingGetValueBoolean = ((epoxyHolderEndIconObservedDataBoolean) != null) ? epoxyHolderEndIconObservedDataBoolean.getValue() : null;
                // read viewModel.startIcon.loading.getValue()
                epoxyHolderStartIconLoadingGetValueBoolean = ((epoxyHolderStartIconObservedDataBoolean) != null) ? epoxyHolderStartIconObservedDataBoolean.getValue() : null;
            }
            // The line limits and the text listener are read directly from the item, so they
            // refresh only for 0x40 or 0x80. With a null item both limits stay 0 and no stubs are
            // built.
            if ((dirtyFlags & 0xc0L) != 0) {
                if (textEditItem != null) {
                    // read viewModel.maxLines
                    epoxyHolderMaxLines = textEditItem.getMaxLines();
                    // read viewModel.minLines
                    epoxyHolderMinLines = textEditItem.getMinLines();
                    // read viewModel.textListener
                    textListenerWatcher = textEditItem.getTextListener();
                }



                // With no text listener the three stub locals stay null, yet the inverse listener
                // is still installed further down.
                if ((textListenerWatcher) != (null)) {
                    // read viewModel.textListener != null ? viewModel.textListener::onTextChanged : null
                    epoxyHolderTextListenerOnTextChangedWatcher = ((onTextChangedWatcher) == (null)) ? (onTextChangedWatcher = new OnTextChangedWatcher())
                            : onTextChangedWatcher;
                    // setWatcher returns the stub itself here because textListenerWatcher is
                    // non-null; only the stub's target watcher changes from one bind to the next.
                    epoxyHolderTextListenerOnTextChangedWatcher = epoxyHolderTextListenerOnTextChangedWatcher.setWatcher(textListenerWatcher);
                    // read viewModel.textListener != null ? viewModel.textListener::beforeTextChanged : null
                    epoxyHolderTextListenerBeforeTextChangedWatcher = ((beforeTextChangedWatcher) == (null)) ? (beforeTextChangedWatcher = new BeforeTextChangedWatcher())
                            : beforeTextChangedWatcher;
                    epoxyHolderTextListenerBeforeTextChangedWatcher = epoxyHolderTextListenerBeforeTextChangedWatcher.setWatcher(textListenerWatcher);
                    // read viewModel.textListener != null ? viewModel.textListener::afterTextChanged : null
                    epoxyHolderTextListenerAfterTextChangedWatcher = ((afterTextChangedWatcher) == (null)) ? (afterTextChangedWatcher = new AfterTextChangedWatcher())
                            : afterTextChangedWatcher;
                    epoxyHolderTextListenerAfterTextChangedWatcher = epoxyHolderTextListenerAfterTextChangedWatcher.setWatcher(textListenerWatcher);
                }
            }
            // Runs for bit 0x1, 0x40 or 0x80. A null LiveData or a null value leaves the helper
            // text null.
            if ((dirtyFlags & 0xc1L) != 0) {
                if (textEditItem != null) {
                    // read viewModel.helperText
                    epoxyHolderHelperText = textEditItem.getHelperText();
                }
                updateLiveDataRegistration(0, epoxyHolderHelperText);


                if (epoxyHolderHelperText != null) {
                    // read viewModel.helperText.getValue()
                    epoxyHolderHelperTextObservedDataString = epoxyHolderHelperText.getValue();
                }
            }
            // Runs for bit 0x2, 0x40 or 0x80. safeUnbox turns a missing or null helperVisible into
            // false, so helper text is disabled in that case.
            if ((dirtyFlags & 0xc2L) != 0) {
                if (textEditItem != null) {
                    // read viewModel.helperVisible
                    epoxyHolderHelperVisible = textEditItem.getHelperVisible();
                }
                updateLiveDataRegistration(1, epoxyHolderHelperVisible);


                if (epoxyHolderHelperVisible != null) {
                    // read viewModel.helperVisible.getValue()
                    epoxyHolderHelperVisibleObservedDataBoolean = epoxyHolderHelperVisible.getValue();
                }


                // read safeUnbox(viewModel.helperVisible.getValue())
                epoxyHolderHelperTextEnabled = ViewDataBinding.safeUnbox(epoxyHolderHelperVisibleObservedDataBoolean);
            }
            // Runs for bit 0x4, 0x40 or 0x80, and so rereads text that the inverse listener may
            // have just written.
            if ((dirtyFlags & 0xc4L) != 0) {
                if (textEditItem != null) {
                    // read viewModel.text
                    epoxyHolderTextObservedData = textEditItem.getText();
                }
                updateLiveDataRegistration(2, epoxyHolderTextObservedData);


                if (epoxyHolderTextObservedData != null) {
                    // read viewModel.text.getValue()
                    epoxyHolderTextObservedDataString = epoxyHolderTextObservedData.getValue();
                }
            }
            // Runs for bit 0x10, 0x40 or 0x80.
            if ((dirtyFlags & 0xd0L) != 0) {
                if (textEditItem != null) {
                    // read viewModel.hint
                    epoxyHolderHint = textEditItem.getHint();
                }
                updateLiveDataRegistration(4, epoxyHolderHint);


                if (epoxyHolderHint != null) {
                    // read viewModel.hint.getValue()
                    epoxyHolderHintObservedData = epoxyHolderHint.getValue();
                }
            }
        }

        // Each view update below repeats the mask used in the read phase, so a view is touched
        // only when one of its inputs changed.
        if ((dirtyFlags & 0xd0L) != 0) {
            this.layout.setHint(epoxyHolderHintObservedData);
        }
        if ((dirtyFlags & 0xc1L) != 0) {
            this.layout.setHelperText(epoxyHolderHelperTextObservedDataString);
        }
        if ((dirtyFlags & 0xc2L) != 0) {
            this.layout.setHelperTextEnabled(epoxyHolderHelperTextEnabled);
        }
        if ((dirtyFlags & 0xe8L) != 0) {
            // Either Boolean may be null when its icon or its LiveData is missing.
            DataBindingAdapters.setIcons(this.layout, epoxyHolderStartIcon, epoxyHolderStartIconLoadingGetValueBoolean, epoxyHolderEndIcon, epoxyHolderEndIconLoadingGetValueBoolean);
        }
        if ((dirtyFlags & 0xc4L) != 0) {
            TextViewBindingAdapter.setText(this.editText, epoxyHolderTextObservedDataString);
        }
        // Skipped on text or icon changes, so the watcher chain is rebuilt only for a new item or
        // on invalidateAll.
        if ((dirtyFlags & 0xc0L) != 0) {
            this.editText.setMaxLines(epoxyHolderMaxLines);
            this.editText.setMinLines(epoxyHolderMinLines);
            // setTextWatcher replaces the watcher installed by its previous call with one that
            // forwards to the three stubs and calls inverseBindingListener when the text changes.
            TextViewBindingAdapter.setTextWatcher(this.editText, epoxyHolderTextListenerBeforeTextChangedWatcher, epoxyHolderTextListenerOnTextChangedWatcher, epoxyHolderTextListenerAfterTextChangedWatcher, inverseBindingListener);
        }
    }

    /**
     * Only this binding's own flags count, since it holds no included binding.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the flags to 0x80 instead of ORing them in; every mask in executeBindings contains
     * 0x80, so the next pass reapplies everything.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x80L;
        }
        requestRebind();
    }

    private TextInputBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 6 is the number of local observable field ids, 0 to 5, that onFieldChange handles.
        super(bindingComponent, root, 6);
        this.layout = (TextInputLayout) bindings[0];
        // Clearing the binding tags used during mapping leaves the views' tags free.
        this.layout.setTag(null);
        this.editText = (TextInputEditText) bindings[1];
        this.editText.setTag(null);
        setRootTag(root);
        // Marks everything dirty and requests the first bind.
        invalidateAll();
    }

    // Listener Stub Implementations
    public static class BeforeTextChangedWatcher implements TextViewBindingAdapter.BeforeTextChanged{
        /**
         * Watcher that calls are forwarded to; each bind with a text listener replaces it through
         * setWatcher.
         */
        private TextWatcher watcher;
        public BeforeTextChangedWatcher setWatcher(TextWatcher value) {
            this.watcher = value;
            // A null watcher yields null, so the result can go straight to setTextWatcher, which
            // then gets no callback for this stage.
            return (value == null) ? null : this;
        }
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3){
            // Needs a non-null watcher set through setWatcher.
            this.watcher.beforeTextChanged(arg0, arg1, arg2, arg3);
        }
    }
    public static class OnTextChangedWatcher implements TextViewBindingAdapter.OnTextChanged{
        private TextWatcher watcher;
        /**
         * Same contract as BeforeTextChangedWatcher.setWatcher: null in gives null out, otherwise
         * this stub.
         */
        public OnTextChangedWatcher setWatcher(TextWatcher value) {
            this.watcher = value;
            return (value == null) ? null : this;
        }
        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3){
            // Forwards the on-change stage to the held watcher, which must be non-null.
            this.watcher.onTextChanged(arg0, arg1, arg2, arg3);
        }
    }
    public static class AfterTextChangedWatcher implements TextViewBindingAdapter.AfterTextChanged{
        private TextWatcher watcher;
        /**
         * Same contract as the other stubs: null in gives null out, otherwise this stub.
         */
        public AfterTextChangedWatcher setWatcher(TextWatcher value) {
            this.watcher = value;
            return (value == null) ? null : this;
        }
        public void afterTextChanged(Editable arg0){
            // Forwards the after-change stage to the held watcher, which must be non-null.
            this.watcher.afterTextChanged(arg0);
        }
    }
}
