/*
 * Binds a text row: a TextView shows the current value of a LiveData string, and the LinearLayout
 * root passes clicks, with that value, to an ItemHandlers callback. setTextSource registers the
 * LiveData as local field 0 right away, so both a new source and a later value change set bit 0x1.
 * setAdapter sets 0x2 and invalidateAll sets 0x4. executeBindings takes the bits under the lock,
 * then updates the text for 0x5 and the click wiring for 0x6.
 */
package com.aldevex.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import com.aldevex.BR;
import com.aldevex.generated.callback.ClickCallbackImpl;
import com.aldevex.ui.adapters.ItemHandlers;

public class TextItemBindingImpl extends StringItemBinding implements ClickCallbackImpl.ClickHandler {


    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    // views
    private final android.widget.LinearLayout mboundView0;
    private final android.widget.TextView mboundView1;
    // listeners
    private final android.view.View.OnClickListener clickListener;

    /**
     * Starts with all bits set; the constructor's invalidateAll sets it to exactly 0x4.
     */
    private long mDirtyFlags = -1L;

    public TextItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private TextItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One local field: the text LiveData, id 0.
        super(bindingComponent, root, 1
        );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        // listeners
        clickListener = new ClickCallbackImpl(this, 1);
        invalidateAll();
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.adapter == variableId) {
            setAdapter((ItemHandlers<String>) variable);
        }
        else if (BR.item == variableId) {
            // The item variable is stored as the text source, so it must be a LiveData<String> or
            // this cast fails.
            setTextSource((LiveData<String>) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setAdapter(@Nullable ItemHandlers<String> Adapter) {
        this.adapter = Adapter;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.adapter);
        super.requestRebind();
    }
    public void setTextSource(@Nullable LiveData<String> TextSource) {
        // Registering before the field is stored moves the observer from the old LiveData to the
        // new one; null only drops the old observer.
        updateLiveDataRegistration(0, TextSource);
        this.text = TextSource;
        synchronized (this) {
            // A new source uses the same bit as a value change, since both only require reading
            // the text again.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.item);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeText((LiveData<java.lang.String>) object, fieldId);
        }
        return false;
    }
    /**
     * Only BR._all marks 0x1 and returns true; other ids are ignored.
     */
    private boolean onChangeText(LiveData<java.lang.String> Text, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void onClick(int sourceId, android.view.View callbackArg_0) {
        // localize variables for thread safety
        // this.adapter != null
        boolean adapterJavaLangObjectNull = false;
        // this.text
        androidx.lifecycle.LiveData<java.lang.String> textSource = this.text;
        // this.adapter.onItemClick != null
        boolean adapterOnItemClickJavaLangObjectNull = false;
        // this.adapter
        com.aldevex.ui.adapters.ItemHandlers<java.lang.String> adapter = this.adapter;
        // this.adapter.onItemClick
        kotlin.jvm.functions.Function2<android.view.View, java.lang.String, kotlin.Unit> adapterOnItemClick = null;
        // this.text != null
        boolean textJavaLangObjectNull = false;



        adapterJavaLangObjectNull = (adapter) != (null);
        if (adapterJavaLangObjectNull) {




            adapterOnItemClick = adapter.getOnItemClick();

            adapterOnItemClickJavaLangObjectNull = (adapterOnItemClick) != (null);

            // The value is read at click time and may be newer than the text shown if a rebind is
            // pending; it can also be null. Nothing is called unless the adapter, its onItemClick
            // and the text source are all non-null.
            textJavaLangObjectNull = (textSource) != (null);
            if ((adapterOnItemClickJavaLangObjectNull) && (textJavaLangObjectNull)) {




                adapterOnItemClick.invoke(callbackArg_0, (textSource.getValue()));
            }
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes and clears the pending bits together so changes during the pass are kept for the
        // next one.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        androidx.lifecycle.LiveData<java.lang.String> textSource = this.text;
        java.lang.String textGet = null;
        boolean adapterJavaLangObjectNull = false;
        boolean adapterOnItemClickJavaLangObjectNull = false;
        com.aldevex.ui.adapters.ItemHandlers<java.lang.String> adapter = this.adapter;
        kotlin.jvm.functions.Function2<android.view.View, java.lang.String, kotlin.Unit> adapterOnItemClick = null;

        // 0x5 is new text (0x1) or a full invalidation (0x4). Example: setAdapter alone gives 0x2,
        // so the text is neither read nor written.
        if ((dirtyFlags & 0x5L) != 0) {

            if (textSource != null) {
                // read this.text.getValue()
                textGet = textSource.getValue();
            }
        }
        // 0x6 is the adapter (0x2) or a full invalidation (0x4); with no adapter or no callback,
        // focusable and clickable are both false while the listener stays attached.
        if ((dirtyFlags & 0x6L) != 0) {

                // read this.adapter != null
                adapterJavaLangObjectNull = (adapter) != (null);
            if (adapterJavaLangObjectNull) {


                    // read this.adapter.onItemClick
                    adapterOnItemClick = adapter.getOnItemClick();


                    // read this.adapter.onItemClick != null
                    adapterOnItemClickJavaLangObjectNull = (adapterOnItemClick) != (null);
            }
            this.mboundView0.setFocusable(adapterOnItemClickJavaLangObjectNull);
            androidx.databinding.adapters.ViewBindingAdapter.setOnClick(this.mboundView0, this.clickListener, adapterOnItemClickJavaLangObjectNull);
        }
        if ((dirtyFlags & 0x5L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, textGet);
        }
    }
}
