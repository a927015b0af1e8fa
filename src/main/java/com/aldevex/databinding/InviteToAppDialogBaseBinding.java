/*
 * Base for the invite dialog binding: it exposes the invite button and icon view, holds the view
 * model, and inflates the dialog_contacts_invite_to_app layout. Subclasses supply setViewModel.
 */
package com.aldevex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.aldevex.contacts.vm.InviteToAppViewModel;

public abstract class InviteToAppDialogBaseBinding extends ViewDataBinding {

    public final ImageButton inviteButton;
    public final ImageView iconView;
    protected InviteToAppViewModel viewModel;

    /**
     * The two TextView arguments are accepted but not stored.
     */
    protected InviteToAppDialogBaseBinding(Object bindingComponent, View root, int localFieldCount, ImageButton inviteButton, ImageView iconView, TextView dialogText, TextView dialogTitle) {
        super(bindingComponent, root, localFieldCount);
        this.inviteButton = inviteButton;
        this.iconView = iconView;
    }

    /**
     * Uses the app-wide default DataBindingComponent.
     */
    public static InviteToAppDialogBaseBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static InviteToAppDialogBaseBinding inflate(LayoutInflater inflater, Object bindingComponent) {
        // Inflates without a parent and without attaching, so the caller places the root view; the
        // cast fails if the layout does not map to this binding type.
        return (InviteToAppDialogBaseBinding)ViewDataBinding.inflateInternal(inflater, com.aldevex.R.layout.dialog_contacts_invite_to_app, (ViewGroup)null, false, bindingComponent);
    }

    public abstract void setViewModel(InviteToAppViewModel viewModel);
}
