/*
 * Binds an InviteToAppViewModel to the invite dialog: the icon view gets the avatar image and
 * visibility, and the invite button forwards clicks to the model's emitUpdate. No LiveData is
 * observed, so views refresh only when setViewModel or invalidateAll sets a dirty bit: 1 for a new
 * model, 2 for a full invalidate.
 */
package com.aldevex.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.aldevex.BR;
import com.aldevex.contacts.vm.InviteToAppViewModel;
import com.aldevex.generated.callback.ClickCallbackImpl;
import com.aldevex.ui.DataBindingAdapters;

public class InviteToAppDialogBinding extends InviteToAppDialogBaseBinding implements ClickCallbackImpl.ClickHandler {

    private static final ViewDataBinding.IncludedLayouts includes;
    private static final SparseIntArray sparseIds;

    static {
        includes = null;
        // The title and text views are found by id at slots 3 and 4; the container, button and
        // icon at slots 0 to 2 carry binding tags.
        sparseIds = new SparseIntArray();
        sparseIds.put(com.aldevex.R.id.dialog_title, 3);
        sparseIds.put(com.aldevex.R.id.dialog_text, 4);
    }

    private final View.OnClickListener clickListener;
    private final ConstraintLayout container;
    private long dirtyFlags = -1L;

    public InviteToAppDialogBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, includes, sparseIds));
    }

    private InviteToAppDialogBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (ImageButton)bindings[1], (ImageView)bindings[2], (TextView)bindings[4], (TextView)bindings[3]);
        this.inviteButton.setTag(null);
        this.iconView.setTag(null);
        this.container = (ConstraintLayout)bindings[0];
        this.container.setTag(null);
        this.setRootTag(root);
        // A single listener with source id 1; onClick does not look at the id.
        this.clickListener = new ClickCallbackImpl(this, 1);
        this.invalidateAll();
    }

    @Override
    protected void executeBindings() {
        long dirty;
        synchronized(this) {
            dirty = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        InviteToAppViewModel currentModel = this.viewModel;
        // 3 covers both bits, so the avatar values are re-read on a new model and on a full
        // invalidate.
        long modelDirty = dirty & 3L;
        String avatarUrl = null;
        int placeholderRes = 0;
        int avatarVisibility = 0;
        boolean avatarVisible = false;
        // With a null model the defaults (null URL, placeholder 0, visibility 0, not visible) are
        // still applied below, so clearing the model resets the icon.
        if (modelDirty != 0L && currentModel != null) {
            avatarUrl = currentModel.getAvatarUrl();
            placeholderRes = currentModel.getAvatarPlaceholderRes();
            avatarVisibility = currentModel.getAvatarVisibility();
            avatarVisible = currentModel.isAvatarVisible();
        }

        // Only bit 2 attaches the listener, so this happens at construction and on invalidateAll.
        // setViewModel does not attach it again, and the listener reads the current model at click
        // time.
        if ((dirty & 2L) != 0L) {
            this.inviteButton.setOnClickListener(this.clickListener);
        }

        if (modelDirty != 0L) {
            DataBindingAdapters.setImageUrl(this.iconView, avatarUrl, placeholderRes, avatarVisible, null);
            DataBindingAdapters.setVisibilityWithTransition(this.iconView, avatarVisibility, false);
        }

    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return this.dirtyFlags != 0L;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            this.dirtyFlags = 2L;
        }

        this.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // There are no observed fields (count 0), so no field change is handled here.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        boolean unhandled = false;
        boolean handled;
        // Ids other than viewModel return false.
        if (BR.viewModel == variableId) {
            this.setViewModel((InviteToAppViewModel) value);
            handled = true;
        } else {
            handled = unhandled;
        }

        return handled;
    }

    @Override
    public final void onClick(int sourceId, View view) {
        // A click with no model set does nothing.
        InviteToAppViewModel currentModel = this.viewModel;
        boolean hasModel;
        if (currentModel != null) {
            hasModel = true;
        } else {
            hasModel = false;
        }

        if (hasModel) {
            currentModel.emitUpdate();
        }
    }

    @Override
    public void setViewModel(InviteToAppViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized(this) {
            // Bit 1 refreshes the avatar values but leaves the click listener as it is.
            this.dirtyFlags |= 1L;
        }

        this.notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }
}
