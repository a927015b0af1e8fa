/*
 * Keeps the suggestion row's views in step with one MraSearchItem through dirty flags. setItem or
 * invalidateAll sets a bit and requests a rebind; executeBindings later takes and clears the bits
 * and rewrites the text, the status and the status icon in one pass. The constructor maps the
 * row's three tagged views, clears their tags and starts with a full invalidation, so a row bound
 * before any item arrives shows no text and no status.
 */
package com.aldevex.databinding;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.aldevex.BR;
import com.aldevex.apis.MraSearchItem;
import com.aldevex.ui.adapters.SuggestionItemKtKt;

/**
 * Binds a search suggestion (MraSearchItem, variable "item") to list_suggestion_row: its text, and
 * its listing status with the status colour as icon.
 */
public class ListSuggestionRowBinding extends ViewDataBinding {

    /**
     * Bit 0x1 marks a new item and bit 0x2 a full invalidation; the constructor replaces the
     * initial -1 with 0x2.
     */
    private long dirtyFlags = -1L;
    private MraSearchItem item;
    private final LinearLayout root;
    public final TextView suggestionText;
    public final TextView suggestionStatus;

    public ListSuggestionRowBinding(DataBindingComponent bindingComponent, View root) {
        // Three views are looked up by tag, with no includes and no views found only by id.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, null));
    }

    private ListSuggestionRowBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.root = (LinearLayout) bindings[0];
        this.root.setTag(null);
        this.suggestionText = (TextView) bindings[1];
        this.suggestionText.setTag(null);
        this.suggestionStatus = (TextView) bindings[2];
        this.suggestionStatus.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (BR.item == variableId) {
            setItem((MraSearchItem) variable);
            return true;
        }
        return false;
    }

    public void setItem(MraSearchItem item) {
        this.item = item;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.item);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long flags;
        synchronized (this) {
            flags = dirtyFlags;
            // The flags are taken and cleared under the lock, so a setItem that runs during
            // binding sets a fresh bit and causes another pass.
            dirtyFlags = 0;
        }
        MraSearchItem current = item;
        if ((flags & 0x3L) != 0) {
            String status = current != null ? current.getStatus() : null;
            suggestionText.setText(current != null ? current.getDisplayString() : null);
            suggestionStatus.setText(status);
            // A null or empty status hides the status view. The icon is still set as the left-hand
            // drawable.
            suggestionStatus.setVisibility(TextUtils.isEmpty(status) ? View.GONE : View.VISIBLE);
            suggestionStatus.setCompoundDrawablesWithIntrinsicBounds(current != null
                    ? SuggestionItemKtKt.getStatusIcon(current, suggestionStatus.getContext()) : null, null, null, null);
        }
    }
}
