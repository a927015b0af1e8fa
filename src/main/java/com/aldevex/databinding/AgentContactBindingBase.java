/*
 * Abstract data-binding base that keeps an AgentContact, an ItemHandlers<AgentContact> and the
 * nameLabel view for subclasses to bind. The constructor stores only the view and passes the local
 * field count to ViewDataBinding.
 */
package com.aldevex.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.aldevex.fragment.AgentContact;
import com.aldevex.ui.adapters.ItemHandlers;

public abstract class AgentContactBindingBase extends ViewDataBinding {

    protected AgentContact agentContact;
    protected ItemHandlers<AgentContact> agentContacts;
    public final TextView nameLabel;

    protected AgentContactBindingBase(Object _bindingComponent, View _root, int _localFieldCount
        , TextView nameLabel
    ) {
        super(_bindingComponent, _root, _localFieldCount
        );
        this.nameLabel = nameLabel;
    }
}
