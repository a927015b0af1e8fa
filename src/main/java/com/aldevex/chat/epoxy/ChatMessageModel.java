package com.aldevex.chat.epoxy;

import androidx.lifecycle.p;

import com.airbnb.epoxy.e0;
import com.airbnb.epoxy.h0;
import com.airbnb.epoxy.h_2;
import com.airbnb.epoxy.i0;
import com.airbnb.epoxy.j0;
import com.airbnb.epoxy.n;
import com.airbnb.epoxy.s;
import com.airbnb.epoxy.u;
import com.airbnb.epoxy.v;
import com.aldevex.LayoutResources;
import com.aldevex.ui.adapters.ItemHandlers;

/**
 * Epoxy model for one chat message, built on the component_chat_message layout.
 */
public class ChatMessageModel extends ChatMessageEpoxyModel
        implements v<h_2.a>, ChatMessageModelBuilder {
    private e0<ChatMessageModel, h_2.a> onBindListener;
    private h0<ChatMessageModel, h_2.a> onUnbindListener;
    private j0<ChatMessageModel, h_2.a> onVisibilityStateChangedListener;
    private i0<ChatMessageModel, h_2.a> onVisibilityChangedListener;

    public ChatMessageModel() {
        super();
    }

    @Override
    public s C(long id) {
        // setId calls super.C, not this override, so the two do not call each other in a loop.
        setId(id);
        return this;
    }

    @Override
    public ChatMessageModelBuilder setLifecycleOwner(p lifecycleOwner) {
        setLifecycleOwner2(lifecycleOwner);
        return this;
    }

    @Override
    public ChatMessageModelBuilder setMessageText(CharSequence message) {
        setMessage(message);
        return this;
    }

    @Override
    public ChatMessageModelBuilder setCallbacks(ItemHandlers<ChatMessageItem> callbacks) {
        setCallbacks2(callbacks);
        return this;
    }

    @Override
    public void M(h_2.a holder) {
        super.M(holder);
        if (onUnbindListener != null) {
            onUnbindListener.a(this, holder);
        }
    }

    @Override
    public ChatMessageModelBuilder setHandler(ChatMessageItem chatMessageItem) {
        setHandler3(chatMessageItem);
        return this;
    }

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
        // Listeners count only by whether they are set. Two models with different non-null
        // listeners still compare equal, and hashCode below matches this.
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
        int result = super.hashCode();
        // Adds 1 or 0 per listener so the hash agrees with equals, which ignores listener
        // identity.
        result = 31 * result + (onBindListener != null ? 1 : 0);
        result = 31 * result + (onUnbindListener != null ? 1 : 0);
        result = 31 * result + (onVisibilityStateChangedListener != null ? 1 : 0);
        result = 31 * result + (onVisibilityChangedListener != null ? 1 : 0);
        result = 31 * result + (getChatMessageItem() != null ? getChatMessageItem().hashCode() : 0);
        result = 31 * result + (getLifecycleOwner() != null ? getLifecycleOwner().hashCode() : 0);
        result = 31 * result + (getHandler() != null ? getHandler().hashCode() : 0);
        return result;
    }

    @Override
    public void g(h_2.a holder, int position) {
        if (onBindListener != null) {
            onBindListener.a(this, holder, position);
        }
        // Runs after the bind listener, so a listener that changes the model gets this message.
        N("The model was changed during the bind call.", position);
    }

    @Override
    public void l(final u viewHolder, final h_2.a dataBindingHolder, final int position) {
        N("The model was changed between being added to the controller and being bound.", position);
    }

    public ChatMessageModel setCallbacks2(ItemHandlers<ChatMessageItem> callbacks) {
        // Every setter here calls H() before it changes state; a new setter should do the same.
        H();
        super.setHandler(callbacks);
        return this;
    }

    public ChatMessageModel setId(long id) {
        super.C(id);
        return this;
    }

    public ChatMessageModel setMessage(CharSequence message) {
        super.D(message);
        return this;
    }

    @Override
    protected int v() {
        return LayoutResources.component_chat_message;
    }

    @Override
    public void p(n controller) {
        super.p(controller);
        q(controller);
    }

    public ChatMessageModel setLifecycleOwner2(p lifecycleOwner) {
        H();
        super.applyLifecycleOwner(lifecycleOwner);
        return this;
    }

    public ChatMessageModel setHandler3(ChatMessageItem chatMessageItem) {
        H();
        super.setChatMessageItem(chatMessageItem);
        return this;
    }

    @Override
    public String toString() {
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
