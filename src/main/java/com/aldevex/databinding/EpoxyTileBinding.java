/*
 * Binds a tile layout to a TextIconItem: text, description, two included icon layouts, divider,
 * height, text appearances, enabled, clickable and focusable state. Setting the item, or a change
 * in any of its LiveData values, sets a bit in dirtyFlags and requests a rebind. executeBindings
 * then takes and clears the bits under the lock, re-reads only the values whose bits are set,
 * re-registers those LiveData observers and pushes the values to the views. Clicks on the
 * container go through a ClickCallbackImpl back into onClick, which forwards them to the item's
 * handler. The included icon bindings share the lifecycle owner and are invalidated and executed
 * together with this one.
 */
package com.aldevex.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;

import com.aldevex.BR;
import com.aldevex.generated.callback.ClickCallbackImpl;
import com.aldevex.ui.DataBindingAdapters;
import com.aldevex.ui.adapters.ItemHandlers;
import com.aldevex.ui.epoxy.IconItem;
import com.aldevex.ui.epoxy.TextIconItem;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public class EpoxyTileBinding extends EpoxyTileBindingBase implements ClickCallbackImpl.ClickHandler {

    /**
     * Six binding slots, with the root at slot 0 and the two included icon layouts at slots 4 and
     * 5; no view is looked up by id alone, so sparseIds stays null.
     */
    private static final ViewDataBinding.IncludedLayouts includes;
    private static final SparseIntArray sparseIds;

    static {
        includes = new ViewDataBinding.IncludedLayouts(6);
        String[] includeTags = new String[]{"component_icon", "component_icon"};
        int[] includeIndexes = new int[]{4, 5};
        int[] includeLayouts = new int[]{com.aldevex.R.layout.component_icon, com.aldevex.R.layout.component_icon};
        includes.setIncludes(0, includeTags, includeIndexes, includeLayouts);
        sparseIds = null;
    }

    /**
     * A single listener, created once with source id 1; onClick does not look at the id.
     */
    private final View.OnClickListener clickListener;
    /**
     * Bits 1, 4, 16, 32, 64, 128, 256 and 512 mark LiveData slots 0, 2, 4, 5, 6, 7, 8 and 9
     * (clickable, text, end icon, start icon, enabled, divider visibility, description,
     * description visibility). Bits 2 and 8 mark the two included bindings, 2048 marks a new item
     * and 4096 marks invalidateAll; the constructor's invalidateAll replaces the initial -1 with
     * 4096.
     */
    private long dirtyFlags = -1L;

    public EpoxyTileBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, includes, sparseIds));
    }

    private EpoxyTileBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 10 is the count of observed local fields, matching slots 0 to 9 used by
        // updateLiveDataRegistration and onFieldChange.
        super(bindingComponent, root, 10, (ConstraintLayout)bindings[0], (TextView)bindings[2], (View)bindings[3], (ItemImageBinding)bindings[5], (ItemImageBinding)bindings[4], (TextView)bindings[1]);
        this.container.setTag(null);
        this.descriptionView.setTag(null);
        this.divider.setTag(null);
        this.textView.setTag(null);
        this.setRootTag(root);
        this.clickListener = new ClickCallbackImpl(this, 1);
        // Schedules the first full bind.
        this.invalidateAll();
    }

    @Override
    protected void executeBindings() {
        long dirty;
        // Taking the snapshot and resetting under one lock means a change that arrives while
        // bindings run sets fresh bits for the next pass instead of being lost.
        synchronized(this) {
            dirty = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        TextIconItem currentItem = this.item;
        int itemHeight;
        boolean clickable;
        IconItem iconEndItem;
        IconItem iconStartItem;
        boolean enabled;
        int dividerVisibility;
        String description;
        int descriptionVisibility;
        String text;
        int textAppearance;
        boolean focusable;
        int descriptionTextAppearance;
        // 7157 is 4096 + 2048 plus every LiveData bit (1013); only the included-binding bits 2 and
        // 8 fall outside, and they need no values read here.
        if ((dirty & 7157L) != 0L) {
            // 6144 = 4096 + 2048, so height, text appearances and focusability come from plain
            // getters and are re-read only on a new item or a full invalidate.
            if ((dirty & 6144L) != 0L) {
                ItemHandlers<TextIconItem> handlers;
                if (currentItem != null) {
                    itemHeight = currentItem.getItemHeight();
                    textAppearance = currentItem.getTextAppearance();
                    handlers = currentItem.getHandler();
                    descriptionTextAppearance = currentItem.getDescriptionTextAppearance();
                } else {
                    itemHeight = 0;
                    textAppearance = 0;
                    descriptionTextAppearance = 0;
                    handlers = null;
                }

                // The tile is focusable only when a click handler is present.
                focusable = (handlers != null ? handlers.getOnItemClick() : null) != null;
            } else {
                // Defaults in skipped branches only satisfy definite assignment; the apply step
                // below uses the same mask, so these values never reach a view.
                itemHeight = 0;
                textAppearance = 0;
                focusable = false;
                descriptionTextAppearance = 0;
            }

            // Each LiveData block tests 6144 plus its own bit, so a new item re-reads every field
            // while one LiveData change re-reads just that field. For example, a text change sets
            // bit 4; dirty & 6148 is nonzero, and only the text block and its setText run.
            if ((dirty & 6145L) != 0L) {
                LiveData<Boolean> clickableData = null;
                if (currentItem != null) {
                    clickableData = currentItem.getClickable();
                }

                // Registering the current LiveData moves slot 0's observer off any previous item's
                // LiveData; with a null item the slot is left unobserved.
                this.updateLiveDataRegistration(0, clickableData);
                // safeUnbox turns a null or unset value into false, so a missing clickable flag
                // leaves the container not clickable.
                clickable = safeUnbox(clickableData != null ? clickableData.getValue() : null);
            } else {
                clickable = false;
            }

            if ((dirty & 6148L) != 0L) {
                LiveData<String> textData = null;
                if (currentItem != null) {
                    textData = currentItem.getText();
                }

                this.updateLiveDataRegistration(2, textData);
                if (textData != null) {
                    text = textData.getValue();
                } else {
                    text = null;
                }
            } else {
                text = null;
            }

            if ((dirty & 6160L) != 0L) {
                LiveData<IconItem> iconEndData = null;
                if (currentItem != null) {
                    iconEndData = currentItem.getIconEnd();
                }

                this.updateLiveDataRegistration(4, iconEndData);
                if (iconEndData != null) {
                    iconEndItem = iconEndData.getValue();
                } else {
                    iconEndItem = null;
                }
            } else {
                iconEndItem = null;
            }

            if ((dirty & 6176L) != 0L) {
                LiveData<IconItem> iconStartData = null;
                if (currentItem != null) {
                    iconStartData = currentItem.getIconStart();
                }

                this.updateLiveDataRegistration(5, iconStartData);
                if (iconStartData != null) {
                    iconStartItem = iconStartData.getValue();
                } else {
                    iconStartItem = null;
                }
            } else {
                iconStartItem = null;
            }

            if ((dirty & 6208L) != 0L) {
                LiveData<Boolean> enabledData = null;
                if (currentItem != null) {
                    enabledData = currentItem.getEnabled();
                }

                this.updateLiveDataRegistration(6, enabledData);
                enabled = safeUnbox(enabledData != null ? enabledData.getValue() : null);
            } else {
                enabled = false;
            }

            if ((dirty & 6272L) != 0L) {
                LiveData<Integer> dividerVisibilityData = null;
                if (currentItem != null) {
                    dividerVisibilityData = currentItem.getDividerVisibility();
                }

                this.updateLiveDataRegistration(7, dividerVisibilityData);
                // A null divider visibility unboxes to 0, which is View.VISIBLE, so the divider
                // shows.
                dividerVisibility = safeUnbox(dividerVisibilityData != null ? dividerVisibilityData.getValue() : null);
            } else {
                dividerVisibility = 0;
            }

            if ((dirty & 6400L) != 0L) {
                LiveData<String> descriptionData = null;
                if (currentItem != null) {
                    descriptionData = currentItem.getDescription();
                }

                this.updateLiveDataRegistration(8, descriptionData);
                if (descriptionData != null) {
                    description = descriptionData.getValue();
                } else {
                    description = null;
                }
            } else {
                description = null;
            }

            if ((dirty & 6656L) != 0L) {
                LiveData<Integer> descriptionVisibilityData = null;
                if (currentItem != null) {
                    descriptionVisibilityData = currentItem.getDescriptionVisibility();
                }

                this.updateLiveDataRegistration(9, descriptionVisibilityData);
                descriptionVisibility = safeUnbox(descriptionVisibilityData != null ? descriptionVisibilityData.getValue() : null);
            } else {
                descriptionVisibility = 0;
            }
        } else {
            descriptionVisibility = 0;
            itemHeight = 0;
            descriptionTextAppearance = 0;
            iconEndItem = null;
            iconStartItem = null;
            enabled = false;
            dividerVisibility = 0;
            clickable = false;
            description = null;
            textAppearance = 0;
            focusable = false;
            text = null;
        }

        if ((dirty & 6144L) != 0L) {
            DataBindingAdapters.setLayoutHeight(this.container, itemHeight);
            this.container.setFocusable(focusable);
            // TextView.setTextAppearance(int) exists only from API 23; on older builds the text
            // appearances are not applied.
            if (getBuildSdkInt() >= 23) {
                this.descriptionView.setTextAppearance(descriptionTextAppearance);
                this.textView.setTextAppearance(textAppearance);
            }
        }

        if ((dirty & 6145L) != 0L) {
            // Sets the shared listener and the view's clickable state from the same dirty check,
            // so both follow the item's clickable LiveData.
            ViewBindingAdapter.setOnClick(this.container, this.clickListener, clickable);
        }

        if ((dirty & 6400L) != 0L) {
            TextViewBindingAdapter.setText(this.descriptionView, description);
        }

        if ((dirty & 6208L) != 0L) {
            this.descriptionView.setEnabled(enabled);
            this.textView.setEnabled(enabled);
        }

        if ((dirty & 6656L) != 0L) {
            DataBindingAdapters.setVisibilityWithTransition(this.descriptionView, descriptionVisibility, false);
        }

        if ((dirty & 6272L) != 0L) {
            DataBindingAdapters.setVisibilityWithTransition(this.divider, dividerVisibility, false);
        }

        if ((dirty & 6160L) != 0L) {
            this.iconEnd.setModel(iconEndItem);
        }

        if ((dirty & 6176L) != 0L) {
            this.iconStart.setModel(iconStartItem);
        }

        if ((dirty & 6148L) != 0L) {
            TextViewBindingAdapter.setText(this.textView, text);
        }

        // The included bindings run on every pass, after their models were set above, so they pick
        // up a new IconItem in the same pass.
        executeBindingsOn(this.iconStart);
        executeBindingsOn(this.iconEnd);
    }

    @Override
    public boolean hasPendingBindings() {
        // Pending if this binding has any dirty bit or either included binding has pending work.
        synchronized(this) {
            if (this.dirtyFlags != 0L) {
                return true;
            }
        }

        if (this.iconStart.hasPendingBindings()) {
            return true;
        } else {
            return this.iconEnd.hasPendingBindings();
        }
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Assigns instead of OR-ing, because 4096 alone is in every mask and already selects
            // every block.
            this.dirtyFlags = 4096L;
        }

        // The included layouts track their own dirty state, so they are invalidated separately.
        this.iconStart.invalidateAll();
        this.iconEnd.invalidateAll();
        this.requestRebind();
    }

    /**
     * Only whole-object notifications (BR.all) count; any other field id returns false, and no
     * rebind is scheduled for it.
     */
    private boolean onChangeFirstBinding(ItemImageBinding binding, int fieldId) {
        boolean changed;
        if (fieldId == BR.all) {
            synchronized(this) {
                this.dirtyFlags |= 2L;
            }

            changed = true;
        } else {
            changed = false;
        }

        return changed;
    }

    private boolean onChangeSecondaryBinding(ItemImageBinding binding, int fieldId) {
        boolean changed;
        if (fieldId == BR.all) {
            synchronized(this) {
                this.dirtyFlags |= 8L;
            }

            changed = true;
        } else {
            changed = false;
        }

        return changed;
    }

    private boolean onChangeEnabled(LiveData<Boolean> data, int fieldId) {
        boolean changed;
        if (fieldId == BR.all) {
            synchronized(this) {
                this.dirtyFlags |= 1L;
            }

            changed = true;
        } else {
            changed = false;
        }

        return changed;
    }

    private boolean onChangeTitle(LiveData<String> data, int fieldId) {
        boolean changed;
        if (fieldId == BR.all) {
            synchronized(this) {
                this.dirtyFlags |= 256L;
            }

            changed = true;
        } else {
            changed = false;
        }

        return changed;
    }

    private boolean onChangeIconRes(LiveData<Integer> data, int fieldId) {
        boolean changed;
        if (fieldId == BR.all) {
            synchronized(this) {
                this.dirtyFlags |= 512L;
            }

            changed = true;
        } else {
            changed = false;
        }

        return changed;
    }

    private boolean onChangeCount(LiveData<Integer> data, int fieldId) {
        boolean changed;
        if (fieldId == BR.all) {
            synchronized(this) {
                this.dirtyFlags |= 128L;
            }

            changed = true;
        } else {
            changed = false;
        }

        return changed;
    }

    private boolean onChangeVisible(LiveData<Boolean> data, int fieldId) {
        boolean changed;
        if (fieldId == BR.all) {
            synchronized(this) {
                this.dirtyFlags |= 64L;
            }

            changed = true;
        } else {
            changed = false;
        }

        return changed;
    }

    private boolean onChangeFirstItem(LiveData<IconItem> data, int fieldId) {
        boolean changed;
        if (fieldId == BR.all) {
            synchronized(this) {
                this.dirtyFlags |= 16L;
            }

            changed = true;
        } else {
            changed = false;
        }

        return changed;
    }

    private boolean onChangeSecondItem(LiveData<IconItem> data, int fieldId) {
        boolean changed;
        if (fieldId == BR.all) {
            synchronized(this) {
                this.dirtyFlags |= 32L;
            }

            changed = true;
        } else {
            changed = false;
        }

        return changed;
    }

    private boolean onChangeSubtitle(LiveData<String> data, int fieldId) {
        boolean changed;
        if (fieldId == BR.all) {
            synchronized(this) {
                this.dirtyFlags |= 4L;
            }

            changed = true;
        } else {
            changed = false;
        }

        return changed;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        boolean changed;
        switch(localFieldId) {
            case 0:
                changed = this.onChangeEnabled((LiveData)object, fieldId);
                break;
            case 1:
                changed = this.onChangeFirstBinding((ItemImageBinding)object, fieldId);
                break;
            case 2:
                changed = this.onChangeSubtitle((LiveData)object, fieldId);
                break;
            case 3:
                changed = this.onChangeSecondaryBinding((ItemImageBinding)object, fieldId);
                break;
            case 4:
                changed = this.onChangeFirstItem((LiveData)object, fieldId);
                break;
            case 5:
                changed = this.onChangeSecondItem((LiveData)object, fieldId);
                break;
            case 6:
                changed = this.onChangeVisible((LiveData)object, fieldId);
                break;
            case 7:
                changed = this.onChangeCount((LiveData)object, fieldId);
                break;
            case 8:
                changed = this.onChangeTitle((LiveData)object, fieldId);
                break;
            case 9:
                changed = this.onChangeIconRes((LiveData)object, fieldId);
                break;
            default:
                changed = false;
        }

        return changed;
    }

    public void setAdapter(ItemHandlers<TextIconItem> adapter) {
        // The adapter variable is accepted but not bound in this layout.
    }

    @Override
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        // Passed on so that LiveData inside the included icon layouts is observed under the same
        // owner.
        super.setLifecycleOwner(lifecycleOwner);
        this.iconStart.setLifecycleOwner(lifecycleOwner);
        this.iconEnd.setLifecycleOwner(lifecycleOwner);
    }

    public void setItem(TextIconItem item) {
        this.item = item;
        synchronized(this) {
            // Bit 2048 is in every block's mask, so a new item refreshes every view.
            this.dirtyFlags |= 2048L;
        }

        this.notifyPropertyChanged(BR.item);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        boolean handled;
        if (BR.adapter == variableId) {
            this.setAdapter((ItemHandlers)value);
            handled = true;
        } else if (BR.item == variableId) {
            this.setItem((TextIconItem)value);
            handled = true;
        } else {
            handled = false;
        }

        return handled;
    }

    @Override
    public final void onClick(int sourceId, View view) {
        // The item is read at click time, so after setItem a click reaches the new item's handler.
        // A null item, handler or onItemClick ends the call without any action.
        TextIconItem currentItem = this.item;
        boolean hasItem = currentItem != null;
        if (hasItem) {
            ItemHandlers<TextIconItem> handlers = currentItem.getHandler();
            if (handlers != null) {
                Function2<View, TextIconItem, Unit> onItemClick = handlers.getOnItemClick();
                if (onItemClick != null) {
                    onItemClick.invoke(view, currentItem);
                }
            }
        }
    }
}
