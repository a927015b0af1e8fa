/*
 * Chat-message row model for Epoxy, built on ChatMessageEpoxyModel. It adds chained builder
 * setters, change validation and bind/unbind listeners. The builder methods delegate to the
 * numbered setters, which return the concrete type: setLifecycleOwner2, setCallbacks2,
 * setHandler3, setId and setMessage. Three of those call onMutation() before writing to the
 * superclass. addTo records the model's state, handlePreBind checks it before binding, and
 * handlePostBind checks it again after the bound listener runs. equals and hashCode cover the chat
 * item, lifecycle owner and handler, and check only whether each listener is set.
 */
package com.aldevex.chat.epoxy;

import androidx.lifecycle.LifecycleOwner;

import com.airbnb.epoxy.DataBindingEpoxyModel.DataBindingHolder;
import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;
import com.aldevex.LayoutResources;
import com.aldevex.ui.adapters.ItemHandlers;

public class ChatMessageModel extends ChatMessageEpoxyModel
        implements GeneratedModel<DataBindingHolder>, ChatMessageModelBuilder {
    /**
     * Only whether each of these four listeners is null counts in equals and hashCode. Replacing
     * one non-null listener with a different one does not make the model differ from its previous
     * copy.
     */
    private OnModelBoundListener<ChatMessageModel, DataBindingHolder> onBindListener;
    private OnModelUnboundListener<ChatMessageModel, DataBindingHolder> onUnbindListener;
    private OnModelVisibilityStateChangedListener<ChatMessageModel, DataBindingHolder> onVisibilityStateChangedListener;
    private OnModelVisibilityChangedListener<ChatMessageModel, DataBindingHolder> onVisibilityChangedListener;

    public ChatMessageModel() {
        super();
    }

    @Override
    public EpoxyModel<DataBindingHolder> id(long id) {
        // setId calls super.id, not this override, so the two do not call each other in a loop.
        setId(id);
        return this;
    }

    /**
     * Delegates to setLifecycleOwner2 so the mutation check runs. It returns the builder type so
     * calls can be chained.
     */
    @Override
    public ChatMessageModelBuilder setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        setLifecycleOwner2(lifecycleOwner);
        return this;
    }

    /**
     * The text reaches super.id(CharSequence) through setMessage, so it becomes the model's id.
     * Two messages with the same text therefore get the same id.
     */
    @Override
    public ChatMessageModelBuilder setMessageText(CharSequence message) {
        setMessage(message);
        return this;
    }

    /**
     * The callbacks are stored with super.setHandler via setCallbacks2. This is the value that
     * getHandler supplies to equals, hashCode and toString.
     */
    @Override
    public ChatMessageModelBuilder setCallbacks(ItemHandlers<ChatMessageItem> callbacks) {
        setCallbacks2(callbacks);
        return this;
    }

    @Override
    public void unbind(DataBindingHolder holder) {
        super.unbind(holder);
        if (onUnbindListener != null) {
            onUnbindListener.onModelUnbound(this, holder);
        }
    }

    /**
     * Despite its name, this stores the chat item through setHandler3 and setChatMessageItem. The
     * handler slot is filled by setCallbacks.
     */
    @Override
    public ChatMessageModelBuilder setHandler(ChatMessageItem chatMessageItem) {
        setHandler3(chatMessageItem);
        return this;
    }

    /**
     * Listener fields are compared only on being set or not, while the item, owner and handler use
     * equals with null matching null. Example: two models with the same item, owner and handler
     * but different non-null bind listeners are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof ChatMessageModel)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        ChatMessageModel that = (ChatMessageModel) o;
        if ((onBindListener == null) != (that.onBindListener == null)) {
            return false;
        }
        if ((onUnbindListener == null) != (that.onUnbindListener == null)) {
            return false;
        }
        if ((onVisibilityStateChangedListener == null)
                != (that.onVisibilityStateChangedListener == null)) {
            return false;
        }
        if ((onVisibilityChangedListener == null)
                != (that.onVisibilityChangedListener == null)) {
            return false;
        }
        if (getChatMessageItem() != null ? !getChatMessageItem().equals(that.getChatMessageItem()) : that.getChatMessageItem() != null) {
            return false;
        }
        if (getLifecycleOwner() != null ? !getLifecycleOwner().equals(that.getLifecycleOwner()) : that.getLifecycleOwner() != null) {
            return false;
        }
        if (getHandler() != null ? !getHandler().equals(that.getHandler()) : that.getHandler() != null) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Mirrors equals. Each listener adds 1 or 0 by presence, so models that equals treats as
        // the same also hash the same.
        int result = super.hashCode();
        result = 31 * result + (onBindListener != null ? 1 : 0);
        result = 31 * result + (onUnbindListener != null ? 1 : 0);
        result = 31 * result + (onVisibilityStateChangedListener != null ? 1 : 0);
        result = 31 * result + (onVisibilityChangedListener != null ? 1 : 0);
        result = 31 * result + (getChatMessageItem() != null ? getChatMessageItem().hashCode() : 0);
        result = 31 * result + (getLifecycleOwner() != null ? getLifecycleOwner().hashCode() : 0);
        result = 31 * result + (getHandler() != null ? getHandler().hashCode() : 0);
        return result;
    }

    /**
     * The bound listener runs before validation. A listener that changes the model during the bind
     * is reported with the "changed during the bind call" message.
     */
    @Override
    public void handlePostBind(DataBindingHolder holder, int position) {
        if (onBindListener != null) {
            onBindListener.onModelBound(this, holder, position);
        }
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    }

    /**
     * Catches changes made after addTo and before this bind, using the state recorded by
     * addWithDebugValidation.
     */
    @Override
    public void handlePreBind(final EpoxyViewHolder viewHolder, final DataBindingHolder dataBindingHolder, final int position) {
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
    }

    public ChatMessageModel setCallbacks2(ItemHandlers<ChatMessageItem> callbacks) {
        // Every setter here calls onMutation() before it changes state; a new setter should do the same.
        onMutation();
        super.setHandler(callbacks);
        return this;
    }

    /**
     * Goes straight to the base id(long). The id(long) override above ends up here.
     */
    public ChatMessageModel setId(long id) {
        super.id(id);
        return this;
    }

    /**
     * Uses the base CharSequence id overload, so the text is hashed into the model id rather than
     * kept as content.
     */
    public ChatMessageModel setMessage(CharSequence message) {
        super.id(message);
        return this;
    }

    /**
     * Layout resource inflated for this model when no other layout is set.
     */
    @Override
    protected int getDefaultLayout() {
        return LayoutResources.component_chat_message;
    }

    /**
     * The model is added to the controller first, and then its state is recorded for the later
     * validateStateHasNotChangedSinceAdded checks.
     */
    @Override
    public void addTo(EpoxyController controller) {
        super.addTo(controller);
        addWithDebugValidation(controller);
    }

    public ChatMessageModel setLifecycleOwner2(LifecycleOwner lifecycleOwner) {
        onMutation();
        super.applyLifecycleOwner(lifecycleOwner);
        return this;
    }

    /**
     * Marks the mutation before storing the item, matching setLifecycleOwner2 and setCallbacks2.
     */
    public ChatMessageModel setHandler3(ChatMessageItem chatMessageItem) {
        onMutation();
        super.setChatMessageItem(chatMessageItem);
        return this;
    }

    @Override
    public String toString() {
        // Prints the item, owner and handler, then appends the base model's own string.
        return "ComponentChatMessageModel_{"
                + "obj="
                + getChatMessageItem()
                + ", lifecycleOwner="
                + getLifecycleOwner()
                + ", handler="
                + getHandler()
                + "}"
                + super.toString();
    }
}
