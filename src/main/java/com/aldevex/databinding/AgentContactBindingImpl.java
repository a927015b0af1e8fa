/*
 * Binds one agent contact row: the contact's display name goes into the name label, and taps and
 * long presses on the row go to handlers taken from an ItemHandlers object. setItemHandler and
 * setContact store their value, set a dirty bit and request a rebind. executeBindings then takes
 * and clears the bits and updates only the views whose inputs changed. The two click listeners are
 * built once in the constructor and read the current handler and contact when the event fires, so
 * replacing either value never requires new listeners.
 */
package com.aldevex.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.aldevex.BR;

public class AgentContactBindingImpl extends AgentContactBindingBase implements com.aldevex.generated.callback.LongClickCallbackImpl.LongClickHandler, com.aldevex.generated.callback.ClickCallbackImpl.ClickHandler  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;
    // listeners
    private final android.view.View.OnLongClickListener longClickCallback;
    private final android.view.View.OnClickListener clickCallback;
    // state
    private long dirtyFlags = -1;
    /* dirty flags
        0x1L: itemHandler
        0x2L: contact
        0x4L: invalidate all
    */

    public AgentContactBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // mapBindings is told there are two bound views: index 0 is the ConstraintLayout root and
        // index 1 is the name label, which the private constructor unpacks.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private AgentContactBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // No observable fields are declared (count 0), which is why onFieldChange always returns
        // false; bindings[1] becomes the name label held by the base class.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[1]
            );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Once the binding holds these views, clearing their tags removes the markers the layout
        // used to locate them.
        this.rootLayout.setTag(null);
        this.nameLabel.setTag(null);
        setRootTag(root);
        // listeners
        this.longClickCallback = new com.aldevex.generated.callback.LongClickCallbackImpl(this, 2);
        this.clickCallback = new com.aldevex.generated.callback.ClickCallbackImpl(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // dirtyFlags is only read or written while holding the lock on this, so a setter that runs
        // during executeBindings cannot lose its bit.
        synchronized(this) {
                // Assigning instead of OR-ing is enough here, because bit 0x4 is in both masks
                // tested by executeBindings (0x5 and 0x6), so every view gets refreshed.
                dirtyFlags = 0x4L;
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
        // Any id other than itemHandler or item returns false, telling the caller this layout has
        // no such variable; a wrongly typed value for a known id fails at the cast.
        boolean variableSet = true;
        if (BR.itemHandler == variableId) {
            setItemHandler((com.aldevex.ui.adapters.ItemHandlers<com.aldevex.fragment.AgentContact>) variable);
        }
        else if (BR.item == variableId) {
            setContact((com.aldevex.fragment.AgentContact) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setItemHandler(com.aldevex.ui.adapters.ItemHandlers<com.aldevex.fragment.AgentContact> ItemHandler) {
        this.agentContacts = ItemHandler;
        synchronized(this) {
            // Bit 0x1 is only in mask 0x5, so a new handler refreshes the click state but leaves
            // the name text alone.
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.itemHandler);
        super.requestRebind();
    }
    public void setContact(com.aldevex.fragment.AgentContact Contact) {
        this.agentContact = Contact;
        synchronized(this) {
            // Bit 0x2 is only in mask 0x6. After setContact alone, dirtyFlags is 0x2: 0x2 & 0x5 is
            // 0, so the listeners are untouched, and 0x2 & 0x6 is 2, so the name is recomputed.
            dirtyFlags |= 0x2L;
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
        long dirtyFlags = 0;
        synchronized(this) {
            // The copy and reset happen under the lock, so a setter that runs after this point
            // sets a fresh bit and gets its own pass instead of being wiped out.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        com.aldevex.ui.adapters.ItemHandlers<com.aldevex.fragment.AgentContact> itemHandler = this.agentContacts;
        java.lang.String contactFullNameGetRootGetContext = null;
        boolean itemHandlerOnItemLongClickJavaLangObjectNull = false;
        boolean itemHandlerOnItemClickJavaLangObjectNull = false;
        com.aldevex.fragment.AgentContact contact = this.agentContact;
        kotlin.jvm.functions.Function2<android.view.View, com.aldevex.fragment.AgentContact, java.lang.Boolean> itemHandlerOnItemLongClick = null;
        kotlin.jvm.functions.Function2<android.view.View, com.aldevex.fragment.AgentContact, kotlin.Unit> itemHandlerOnItemClick = null;

        // With no handler, or with a handler whose callbacks are null, both presence flags stay
        // false.
        if ((dirtyFlags & 0x5L) != 0) {

                if (itemHandler != null) {
                    // read itemHandler.onItemClick
                    itemHandlerOnItemClick = itemHandler.getOnItemClick();
                    // read itemHandler.onItemLongClick
                    itemHandlerOnItemLongClick = itemHandler.getOnItemLongClick();
                }


                // read itemHandler.onItemClick != null
                itemHandlerOnItemClickJavaLangObjectNull = (itemHandlerOnItemClick) != (null);
                // read itemHandler.onItemLongClick != null
                itemHandlerOnItemLongClickJavaLangObjectNull = (itemHandlerOnItemLongClick) != (null);
        }
        if ((dirtyFlags & 0x6L) != 0) {
                // read com.aldevex.contacts.convert.AgentContactKt.displayName(contact,getRoot().getContext())
                contactFullNameGetRootGetContext = com.aldevex.contacts.convert.AgentContactKt.displayName(contact, getRoot().getContext());
        }
        if ((dirtyFlags & 0x5L) != 0) {

            // The row is focusable only while a click callback exists.
            this.rootLayout.setFocusable(itemHandlerOnItemClickJavaLangObjectNull);
            // ViewBindingAdapter always installs the listener but sets clickable and
            // long-clickable from the flags, so a row without handlers ignores presses while
            // keeping the same listener objects.
            androidx.databinding.adapters.ViewBindingAdapter.setOnClick(this.rootLayout, this.clickCallback, itemHandlerOnItemClickJavaLangObjectNull);
            androidx.databinding.adapters.ViewBindingAdapter.setOnLongClick(this.rootLayout, this.longClickCallback, itemHandlerOnItemLongClickJavaLangObjectNull);
        }
        if ((dirtyFlags & 0x6L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.nameLabel, contactFullNameGetRootGetContext);
        }
    }
    @Override
    public final boolean onLongClick(int callbackArg_0, android.view.View callbackArg_1) {

        // The handler and contact are read from the fields at event time, so they reflect the
        // latest setter call even if the rebind has not run yet.
        com.aldevex.ui.adapters.ItemHandlers<com.aldevex.fragment.AgentContact> itemHandler = agentContacts;

        com.aldevex.fragment.AgentContact contact = agentContact;

        kotlin.jvm.functions.Function2<android.view.View, com.aldevex.fragment.AgentContact, java.lang.Boolean> itemHandlerOnItemLongClick = null;
        java.lang.Boolean result = null;
        boolean itemHandlerOnItemLongClickJavaLangObjectNull = false;
        itemHandlerOnItemLongClickJavaLangObjectNull = (itemHandler) != (null);
        if (itemHandlerOnItemLongClickJavaLangObjectNull) {



            // read itemHandler.onItemLongClick
            itemHandlerOnItemLongClick = itemHandler.getOnItemLongClick();

            itemHandlerOnItemLongClickJavaLangObjectNull = (itemHandlerOnItemLongClick) != (null);
            if(itemHandlerOnItemLongClickJavaLangObjectNull) {


                result = itemHandlerOnItemLongClick.invoke(callbackArg_1, contact);
            }
        }
        // A missing handler, a missing onItemLongClick or a null result all give false, which
        // reports the long press as not handled.
        return result != null && result;
    }

    @Override
    public final void onClick(int callbackArg_0, android.view.View callbackArg_1) {

        com.aldevex.ui.adapters.ItemHandlers<com.aldevex.fragment.AgentContact> itemHandler = agentContacts;

        com.aldevex.fragment.AgentContact contact = agentContact;

        kotlin.jvm.functions.Function2<android.view.View, com.aldevex.fragment.AgentContact, kotlin.Unit> itemHandlerOnItemClick = null;
        boolean itemHandlerOnItemClickJavaLangObjectNull = false;
        itemHandlerOnItemClickJavaLangObjectNull = (itemHandler) != (null);
        if (itemHandlerOnItemClickJavaLangObjectNull) {



            // read itemHandler.onItemClick
            itemHandlerOnItemClick = itemHandler.getOnItemClick();

            itemHandlerOnItemClickJavaLangObjectNull = (itemHandlerOnItemClick) != (null);
            if(itemHandlerOnItemClickJavaLangObjectNull) {


                // The Unit result is discarded; nothing happens when the handler or its
                // onItemClick is null.
                itemHandlerOnItemClick.invoke(callbackArg_1, contact);
            }
        }
    }
}
