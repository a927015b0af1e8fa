/*
 * Concrete data binding that fills a card from a ChatMessageItem and routes card clicks to the
 * bound handler's onItemClick function. Setters store a variable, set a dirty bit under the object
 * lock and request a rebind. executeBindings later takes and clears those bits and updates only
 * the views whose inputs changed. Clicks pass through a ClickCallbackImpl back into onClick on
 * this object.
 */
package com.aldevex.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;

import com.google.android.material.card.MaterialCardView;
import com.aldevex.BR;
import com.aldevex.IdResources;
import com.aldevex.chat.epoxy.ChatMessageItem;
import com.aldevex.generated.callback.ClickCallbackImpl;
import com.aldevex.ui.DataBindingAdapters;
import com.aldevex.ui.adapters.ItemHandlers;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public class FeedEventCardBinding extends ContactCardItemBinding
implements ClickCallbackImpl.ClickHandler {

    private static final ViewDataBinding.IncludedLayouts includedLayouts;
    private static final SparseIntArray viewsWithIds;
    // Dirty bits: 0x1 = clickHandler, 0x2 = item, 0x4 = full rebind
    private long dirtyFlags = -1L;
    private final View.OnClickListener callback;

    static {
        includedLayouts = null;
        viewsWithIds = new SparseIntArray();
        // Only the icon is mapped by id, to slot 4 of the bindings array; the constructor reads
        // slots 0 to 3 as the card and the three text views.
        viewsWithIds.put(IdResources.icon, 4);
    }


    public FeedEventCardBinding(
            DataBindingComponent bindingComponent,
            View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, includedLayouts, viewsWithIds));
    }

    /**
     * Returns false for an unknown id so the caller knows the variable is not part of this layout;
     * a wrong-typed value for a known id fails the cast with ClassCastException.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (BR.clickHandler == variableId) {
            setClickHandler((ItemHandlers<ChatMessageItem>) variable);
        } else if (BR.item == variableId) {
            setItem((ChatMessageItem) variable);
        } else {
            return false;
        }
        return true;
    }

    private FeedEventCardBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (MaterialCardView) bindings[0]
            , (ImageView) bindings[4]
            , (TextView) bindings[3]
            , (TextView) bindings[2]
            , (TextView) bindings[1]
            );
        this.card.setTag(null);
        this.title.setTag(null);
        this.subtitle.setTag(null);
        this.footer.setTag(null);
        setRootTag(root);
        // listeners
        callback = new ClickCallbackImpl(this, 1);
        // Replaces the initial -1 with the full-rebind bit 0x4 and schedules the first bind.
        invalidateAll();
    }

    /**
     * Bit 0x1 is tested through mask 0x5, so only the card's focus and click listener are
     * refreshed.
     */
    public void setClickHandler(ItemHandlers<ChatMessageItem> ClickHandler) {
        this.clickHandler = ClickHandler;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.clickHandler);
        super.requestRebind();
    }

    public void setItem(ChatMessageItem Item) {
        this.item = Item;
        synchronized(this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.item);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * sourceId is ignored. The handler and item are read at click time, not from the last bind;
     * nothing happens when the handler or its onItemClick is null, and the item passed on may be
     * null.
     */
    @Override
    public final void onClick(int sourceId, android.view.View callbackArg_0) {
        // clickHandler
        ItemHandlers<ChatMessageItem> ClickHandler = clickHandler;
        // item
        ChatMessageItem Item = item;
        // clickHandler != null
        boolean ClickHandlerJavaLangObjectNull = false;

        ClickHandlerJavaLangObjectNull = (ClickHandler) != (null);
        if (ClickHandlerJavaLangObjectNull) {
            Function2<View, ChatMessageItem, Unit> onItemClick = ClickHandler.getOnItemClick();
            if (onItemClick != null) {
                onItemClick.invoke(callbackArg_0, Item);
            }
        }
    }

    @Override
    protected void executeBindings() {
        // Snapshot and clear under the lock, so a setter called during this pass sets fresh bits
        // for the next pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        java.lang.String personJavaLangObjectNullString = null;
        java.lang.String queuedMessageJavaLangObjectNullMessage = null;
        java.lang.String datePersonDate = null;
        ItemHandlers<ChatMessageItem> clickHandler = this.clickHandler;
        int personVisibility = 0;
        ChatMessageItem queuedMessage = item;
        boolean clickHandlerJavaLangObjectNull = false;

        // Mask 0x5 means a new handler or a full rebind; the card counts as clickable only when
        // the handler and its onItemClick are both non-null.
        if ((dirtyFlags & 0x5L) != 0) {
                // read clickHandler != null
                clickHandlerJavaLangObjectNull = (clickHandler) != (null);
                if(clickHandlerJavaLangObjectNull) {
                        // read clickHandler.onItemClick
                        clickHandlerJavaLangObjectNull = (clickHandler.getOnItemClick()) != (null);
                }
        }
        // Mask 0x6 means a new item or a full rebind. With a null item the strings stay null and
        // personVisibility stays 0 (View.VISIBLE), so the texts are cleared.
        if ((dirtyFlags & 0x6L) != 0) {

                if (queuedMessage != null) {
                    // read Item.message
                    queuedMessageJavaLangObjectNullMessage = queuedMessage.getMessage();


                    // read Item.personVisibility
                    personVisibility = queuedMessage.getPersonVisibility();
                    // read Item.person
                    personJavaLangObjectNullString = queuedMessage.getPerson();
                    // read Item.date
                    datePersonDate = queuedMessage.getDate();
                }
        }
        // Example: after setItem alone the bits are 0x2, and 0x2 & 0x5 is 0, so this block is
        // skipped and the previous click listener stays in place.
        if ((dirtyFlags & 0x5L) != 0) {
            this.card.setFocusable(clickHandlerJavaLangObjectNull);
            ViewBindingAdapter.setOnClick(this.card, this.callback, clickHandlerJavaLangObjectNull);
        }
        if ((dirtyFlags & 0x6L) != 0) {
            TextViewBindingAdapter.setText(this.title, queuedMessageJavaLangObjectNullMessage);
            TextViewBindingAdapter.setText(this.subtitle, datePersonDate);
            DataBindingAdapters.setVisibilityWithTransition(this.subtitle, personVisibility, false);
            TextViewBindingAdapter.setText(this.footer, personJavaLangObjectNullString);
        }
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
    public void invalidateAll() {
        synchronized(this) {
                dirtyFlags = 0x4L;
        }
        requestRebind();
    }
}
