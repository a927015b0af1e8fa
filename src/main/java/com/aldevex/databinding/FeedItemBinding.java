/*
 * Keeps the views of one feed event card in step with a FeedUIItem.FeedEventItem and an
 * ItemHandlers click source. Calls to setItem or setItemHandler, and changes in any of twelve
 * LiveData values read from the item, set bits in dirtyFlags and request a rebind. executeBindings
 * later takes and clears those bits, re-reads only the item values whose bits are set, and pushes
 * them into the views. Clicks on the card, the content frame, the action chip and the two buttons
 * reach onClick through ClickCallbackImpl listeners, which read the current handler and item at
 * click time. Setters and change handlers update dirtyFlags under the binding's own lock.
 */
package com.aldevex.databinding;

import android.text.Spannable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.Converters;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;
import androidx.lifecycle.LiveData;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.maps.MapView;
import com.google.android.material.button.MaterialButton;
import com.aldevex.BR;
import com.aldevex.IdResources;
import com.aldevex.activityfeed.models.FeedBadge;
import com.aldevex.activityfeed.models.FeedEvent;
import com.aldevex.activityfeed.models.FeedListingPreview;
import com.aldevex.activityfeed.models.MapPreview;
import com.aldevex.activityfeed.vm.FeedUIItem;
import com.aldevex.generated.callback.ClickCallbackImpl;
import com.aldevex.ui.DataBindingAdapters;
import com.aldevex.ui.adapters.ItemHandlers;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Implements ClickHandler so that the five listeners built in the constructor can call back into
 * onClick, each with its own id.
 */
public class FeedItemBinding extends FeedEventBinding implements ClickCallbackImpl.ClickHandler {

    /**
     * There are no included layouts, so mapBindings resolves only the views of this layout.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to slots 18 to 23 of the bindings array. These are views that have an id but
     * no binding expression: the guidelines, the barriers and the space passed to the base class.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(IdResources.guideline_start, 18);
        sViewsWithIds.put(IdResources.guideline_end, 19);
        sViewsWithIds.put(IdResources.barrier_top, 20);
        sViewsWithIds.put(IdResources.space_top, 21);
        sViewsWithIds.put(IdResources.barrier, 22);
        sViewsWithIds.put(IdResources.guideline_bottom, 23);
    }
    /**
     * Views known only to this class, taken from slots 0, 1, 3 and 4. chipView shows the listing
     * badge, and frameContainer follows the dots visibility.
     */
    private final android.widget.FrameLayout rootLayout;
    private final com.google.android.material.card.MaterialCardView cardView;
    private final android.widget.FrameLayout frameContainer;
    private final com.google.android.material.chip.Chip chipView;
    /**
     * Fixed listeners created once in the constructor. The digit in each name is the id that
     * onClick receives: 1 card, 2 contentFrame, 3 actionChip, 4 primaryButton, 5 secondaryButton.
     */
    private final View.OnClickListener mCallback2;
    private final View.OnClickListener mCallback5;
    private final View.OnClickListener mCallback1;
    private final View.OnClickListener mCallback4;
    private final View.OnClickListener mCallback3;
    // One bit per observed LiveData (0x1-0x800), per variable (0x1000, 0x2000) and for a full rebind (0x4000)
    private long dirtyFlags = -1L;

    /**
     * Finds the 24 views of the layout once, by binding tags and by sViewsWithIds, and hands the
     * array to the private constructor.
     */
    public FeedItemBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 24, sIncludes, sViewsWithIds));
    }

    private FeedItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 12 is the number of LiveData slots this binding observes, which are ids 0 to 11 in
        // onFieldChange. The remaining arguments pass views to FeedEventBinding in its parameter
        // order.
        super(bindingComponent, root, 12
                , (androidx.constraintlayout.widget.Barrier) bindings[22]
                , (androidx.constraintlayout.widget.Barrier) bindings[20]
                , (MaterialButton) bindings[16]
                , (MaterialButton) bindings[17]
                , (TextView) bindings[14]
                , (androidx.constraintlayout.widget.Guideline) bindings[23]
                , (androidx.constraintlayout.widget.Guideline) bindings[19]
                , (androidx.constraintlayout.widget.Guideline) bindings[18]
                , (ViewPager2) bindings[2]
                , (com.rbrooks.indefinitepagerindicator.IndefinitePagerIndicator) bindings[5]
                , (TextView) bindings[6]
                , (TextView) bindings[7]
                , (TextView) bindings[8]
                , (MapView) bindings[10]
                , (android.widget.FrameLayout) bindings[9]
                , (com.google.android.material.chip.Chip) bindings[11]
                , (TextView) bindings[15]
                , (android.widget.Space) bindings[21]
                , (TextView) bindings[12]
                , (TextView) bindings[13]
        );
        // Clearing each view's tag removes the marker that mapBindings used to find that view.
        this.primaryButton.setTag(null);
        this.secondaryButton.setTag(null);
        this.titleText.setTag(null);
        this.pager.setTag(null);
        this.pagerIndicator.setTag(null);
        this.subtitleText.setTag(null);
        this.detailText.setTag(null);
        this.timeText.setTag(null);
        this.mapView.setTag(null);
        this.contentFrame.setTag(null);
        this.actionChip.setTag(null);
        // rootLayout and cardView come from slots 0 and 1. Of the two, only the card gets a click
        // listener in executeBindings.
        this.rootLayout = (android.widget.FrameLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.cardView = (com.google.android.material.card.MaterialCardView) bindings[1];
        this.cardView.setTag(null);
        this.frameContainer = (android.widget.FrameLayout) bindings[3];
        this.frameContainer.setTag(null);
        this.chipView = (com.google.android.material.chip.Chip) bindings[4];
        this.chipView.setTag(null);
        this.footerText.setTag(null);
        this.headerText.setTag(null);
        this.captionText.setTag(null);
        // Links root back to this binding so the binding can be found from the view.
        setRootTag(root);
        // listeners
        mCallback2 = new ClickCallbackImpl(this, 2);
        mCallback5 = new ClickCallbackImpl(this, 5);
        mCallback1 = new ClickCallbackImpl(this, 1);
        mCallback4 = new ClickCallbackImpl(this, 4);
        mCallback3 = new ClickCallbackImpl(this, 3);
        // Sets only the full-rebind bit and requests the first bind. This call must come after the
        // callbacks exist, because that bind attaches them to the views.
        invalidateAll();
    }

    /**
     * Called when an observed LiveData reports a change. localFieldId is the slot given to
     * updateLiveDataRegistration in executeBindings, and slot N maps to dirty bit 1 << N; for
     * example, slot 8 (expanded) sets 0x100. Returning true tells the base class to schedule a
     * rebind, and an unknown slot returns false.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeItemDotsVisibility((LiveData<Integer>) object, fieldId);
            case 1:
                return onChangeItemExpandIcon((LiveData<Integer>) object, fieldId);
            case 2:
                return onChangeItemSource((LiveData<String>) object, fieldId);
            case 3:
                return onChangeItemTitle2((LiveData<String>) object, fieldId);
            case 4:
                return onChangeItemButtonText((LiveData<String>) object, fieldId);
            case 5:
                return onChangeItemSourceVisibility((LiveData<Integer>) object, fieldId);
            case 6:
                return onChangeItemInitializeMap((LiveData<Boolean>) object, fieldId);
            case 7:
                return onChangeItemTimestamp((LiveData<String>) object, fieldId);
            case 8:
                return onChangeItemExpanded((androidx.lifecycle.MutableLiveData<Boolean>) object, fieldId);
            case 9:
                return onChangeItemInitializeImage((LiveData<Boolean>) object, fieldId);
            case 10:
                return onChangeItemButtonVisibility((LiveData<Integer>) object, fieldId);
            case 11:
                return onChangeItemTitle((LiveData<String>) object, fieldId);
        }
        return false;
    }

    /**
     * Every onChange handler below has this shape: only a BR._all notification marks the bit and
     * returns true, while other field ids are ignored and schedule nothing. The LiveData argument
     * is not read here, because executeBindings fetches the value itself.
     */
    private boolean onChangeItemDotsVisibility(LiveData<Integer> object, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeItemExpandIcon(LiveData<Integer> object, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeItemSource(LiveData<String> object, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                dirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeItemTitle2(LiveData<String> object, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                dirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeItemButtonText(LiveData<String> object, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                dirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeItemSourceVisibility(LiveData<Integer> object, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                dirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeItemInitializeMap(LiveData<Boolean> object, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                dirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeItemTimestamp(LiveData<String> object, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                dirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeItemExpanded(androidx.lifecycle.MutableLiveData<Boolean> object, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                dirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeItemInitializeImage(LiveData<Boolean> object, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                dirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeItemButtonVisibility(LiveData<Integer> object, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                dirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeItemTitle(LiveData<String> object, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                dirtyFlags |= 0x800L;
            }
            return true;
        }
        return false;
    }

    /**
     * Stores the click source, marks bit 0x1000 and requests a rebind. That bit is in only two
     * write masks, the image block (0x7200) and the card click block (0x5000), so no other view is
     * updated.
     */
    @Override
    public void setItemHandler(ItemHandlers<FeedUIItem> ItemHandler) {
        this.itemAdapter = ItemHandler;
        synchronized (this) {
            dirtyFlags |= 0x1000L;
        }
        notifyPropertyChanged(BR.itemAdapter);
        super.requestRebind();
    }

    /**
     * Stores the item and marks 0x2000. That bit is in every mask except the card click (0x5000)
     * and listener (0x4000) ones, so a new item re-reads all item values and re-registers every
     * LiveData slot.
     */
    @Override
    public void setItem(FeedUIItem.FeedEventItem Item) {
        this.feedEventItem = Item;
        synchronized (this) {
            dirtyFlags |= 0x2000L;
        }
        notifyPropertyChanged(BR.item);
        super.requestRebind();
    }

    /**
     * Generic entry for callers that set variables by BR id. It returns false for ids this layout
     * does not declare. A value of the wrong type fails with a ClassCastException in the cast.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (BR.itemAdapter == variableId) {
            setItemHandler((ItemHandlers<FeedUIItem>) variable);
        } else if (BR.item == variableId) {
            setItem((FeedUIItem.FeedEventItem) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    /**
     * Binds in two passes: first it reads values only for groups whose dirty bits are set, then it
     * writes only the views those groups feed. Each mask is the group's own bit plus 0x2000 (new
     * item) and 0x4000 (full rebind). For example, if only the title LiveData fired, dirtyFlags is
     * 0x800, so only the 0x6800 branch calls getTitle and only titleText is set.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Taking and clearing the flags under the lock means a change that arrives while views
            // are being set marks new bits and leads to another pass, so it is not lost.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // Local copies give one consistent item and handler for the whole pass.
        ItemHandlers<FeedUIItem> itemAdapter = this.itemAdapter;
        FeedUIItem.FeedEventItem item = this.feedEventItem;

        // 0x7200 covers the handler, the item, a full rebind and the initializeImage slot (0x200).
        // The handler is included because the image click listener is built from it, and the other
        // image values come from the item.
        boolean imagesDirty = (dirtyFlags & 0x7200L) != 0;
        // the card is clickable only while the adapter supplies an item click handler
        boolean cardClickable = imagesDirty && (dirtyFlags & 0x5000L) != 0
                && (itemAdapter != null ? itemAdapter.getOnItemClick() : null) != null;

        // Defaults used when the item or a LiveData is null: ints are 0, objects are null and
        // booleans are false. safeUnbox below also turns a null value into 0 or false.
        int dotsVisibility = 0;
        Integer expandIcon = null;
        String source = null;
        String title2 = null;
        String buttonText = null;
        Function1<View, Unit> imageClickListener = null;
        List<String> imageUrls = null;
        Function2<View, Boolean, Unit> imageDraggingHandler = null;
        Boolean initializeImage = null;
        int imageVisibility = 0;
        int imageCountVisibility = 0;
        int badgeVisibility = 0;
        int mapVisibility = 0;
        int secondaryButtonVisibility = 0;
        String listingTitle = null;
        String listingSubtitle = null;
        Spannable listingDetailsText = null;
        int badgeBackgroundColor = 0;
        String badgeText = null;
        int badgeTextColor = 0;
        int sourceVisibility = 0;
        MapPreview mapPreview = null;
        String mapPreviewTitle = null;
        Boolean initializeMap = null;
        String timestamp = null;
        boolean expanded = false;
        int buttonVisibility = 0;
        String title = null;

        // 0x7fff is every bit in use, so this check fails only when nothing is dirty.
        if ((dirtyFlags & 0x7fffL) != 0) {
            if ((dirtyFlags & 0x6001L) != 0) {
                LiveData<Integer> itemDotsVisibility = item != null ? item.getDotsVisibility() : null;
                // Re-registers slot 0 on each pass that reaches it, so the LiveData of a replaced
                // item stops driving this binding. Passing null, when there is no item, drops the
                // registration.
                updateLiveDataRegistration(0, itemDotsVisibility);
                dotsVisibility = ViewDataBinding.safeUnbox(itemDotsVisibility != null ? itemDotsVisibility.getValue() : null);
            }
            if ((dirtyFlags & 0x6002L) != 0) {
                LiveData<Integer> itemExpandIcon = item != null ? item.getExpandIcon() : null;
                updateLiveDataRegistration(1, itemExpandIcon);
                if (itemExpandIcon != null) {
                    expandIcon = itemExpandIcon.getValue();
                }
            }
            if ((dirtyFlags & 0x6004L) != 0) {
                LiveData<String> itemSource = item != null ? item.getSource() : null;
                updateLiveDataRegistration(2, itemSource);
                if (itemSource != null) {
                    source = itemSource.getValue();
                }
            }
            if ((dirtyFlags & 0x6008L) != 0) {
                LiveData<String> itemTitle2 = item != null ? item.getDescription() : null;
                updateLiveDataRegistration(3, itemTitle2);
                if (itemTitle2 != null) {
                    title2 = itemTitle2.getValue();
                }
            }
            if ((dirtyFlags & 0x6010L) != 0) {
                LiveData<String> itemButtonText = item != null ? item.getButtonText() : null;
                updateLiveDataRegistration(4, itemButtonText);
                if (itemButtonText != null) {
                    buttonText = itemButtonText.getValue();
                }
            }
            if (imagesDirty) {
                LiveData<Boolean> itemInitializeImage = null;
                if (item != null) {
                    // The image click listener is built from the current handler, which is why a
                    // handler change alone reaches this block.
                    imageClickListener = item.makeImageClickListener(itemAdapter);
                    imageUrls = item.getImageUrls();
                    imageDraggingHandler = item.getImageDraggingHandler();
                    itemInitializeImage = item.getInitializeImage();
                }
                // Slot 9 is registered even when there is no item, and passing null drops any
                // earlier image registration.
                updateLiveDataRegistration(9, itemInitializeImage);
                if (itemInitializeImage != null) {
                    initializeImage = itemInitializeImage.getValue();
                }
            }
            // Plain item properties with no LiveData are read only when the item changes or
            // everything is rebound. Each step from feedEvent to listing preview to badge is
            // null-checked, so a missing link leaves the texts null and the colors 0.
            if ((dirtyFlags & 0x6000L) != 0) {
                FeedEvent feedEvent = null;
                if (item != null) {
                    imageVisibility = item.getImageVisibility();
                    imageCountVisibility = item.getImageCountVisibility();
                    badgeVisibility = item.getBadgeVisibility();
                    feedEvent = item.getFeedEvent();
                    mapVisibility = item.getMapVisibility();
                    secondaryButtonVisibility = item.getGroupVisibility();
                }
                FeedListingPreview listingPreview = feedEvent != null ? feedEvent.getListingPreview() : null;
                FeedBadge badge = null;
                if (listingPreview != null) {
                    badge = listingPreview.getBadge();
                    listingTitle = listingPreview.getTitle();
                    listingSubtitle = listingPreview.getSubtitle();
                    // The details text needs a Context and is built from the root view's context.
                    listingDetailsText = listingPreview.buildDetailsText(getRoot().getContext());
                }
                if (badge != null) {
                    badgeBackgroundColor = badge.getBackgroundColorInt();
                    badgeText = badge.getText();
                    badgeTextColor = badge.getTextColorInt();
                }
            }
            if ((dirtyFlags & 0x6020L) != 0) {
                LiveData<Integer> itemSourceVisibility = item != null ? item.getSourceVisibility() : null;
                updateLiveDataRegistration(5, itemSourceVisibility);
                // Slot 5 maps to bit 0x20 and only drives the visibility of footerText.
                sourceVisibility = ViewDataBinding.safeUnbox(itemSourceVisibility != null ? itemSourceVisibility.getValue() : null);
            }
            if ((dirtyFlags & 0x6040L) != 0) {
                LiveData<Boolean> itemInitializeMap = null;
                if (item != null) {
                    mapPreview = item.getMapPreview();
                    itemInitializeMap = item.getInitializeMap();
                }
                updateLiveDataRegistration(6, itemInitializeMap);
                // The map title is only used by the 0x6000 write block, so it is fetched only when
                // that block will run. mapPreview itself is still needed by initializeMap below.
                if ((dirtyFlags & 0x6000L) != 0 && mapPreview != null) {
                    mapPreviewTitle = mapPreview.getTitle();
                }
                if (itemInitializeMap != null) {
                    initializeMap = itemInitializeMap.getValue();
                }
            }
            if ((dirtyFlags & 0x6080L) != 0) {
                LiveData<String> itemTimestamp = item != null ? item.getTimestamp() : null;
                updateLiveDataRegistration(7, itemTimestamp);
                if (itemTimestamp != null) {
                    timestamp = itemTimestamp.getValue();
                }
            }
            if ((dirtyFlags & 0x6100L) != 0) {
                LiveData<Boolean> itemExpanded = item != null ? item.getExpanded() : null;
                updateLiveDataRegistration(8, itemExpanded);
                // safeUnbox turns a missing expanded value into false, so the secondary button is
                // set unchecked.
                expanded = ViewDataBinding.safeUnbox(itemExpanded != null ? itemExpanded.getValue() : null);
            }
            if ((dirtyFlags & 0x6400L) != 0) {
                LiveData<Integer> itemButtonVisibility = item != null ? item.getButtonVisibility() : null;
                updateLiveDataRegistration(10, itemButtonVisibility);
                buttonVisibility = ViewDataBinding.safeUnbox(itemButtonVisibility != null ? itemButtonVisibility.getValue() : null);
            }
            if ((dirtyFlags & 0x6800L) != 0) {
                LiveData<String> itemTitle = item != null ? item.getTitle() : null;
                updateLiveDataRegistration(11, itemTitle);
                if (itemTitle != null) {
                    title = itemTitle.getValue();
                }
            }
        }
        // Write pass: each check repeats a mask from the read pass, so a view is only touched when
        // the value that feeds it was just read.
        if ((dirtyFlags & 0x6010L) != 0) {
            TextViewBindingAdapter.setText(this.primaryButton, buttonText);
        }
        // Listeners are attached only on a full rebind. They read the handler and item at click
        // time, so later variable changes need no reattach.
        if ((dirtyFlags & 0x4000L) != 0) {
            this.primaryButton.setOnClickListener(mCallback4);
            this.secondaryButton.setOnClickListener(mCallback5);
            this.contentFrame.setOnClickListener(mCallback2);
            this.actionChip.setOnClickListener(mCallback3);
        }
        if ((dirtyFlags & 0x6400L) != 0) {
            // primaryButton's visibility comes from the buttonVisibility LiveData, not from a
            // plain item property.
            DataBindingAdapters.setVisibilityWithTransition(this.primaryButton, buttonVisibility, false);
        }
        if ((dirtyFlags & 0x6002L) != 0) {
            // secondaryButton's text comes from a resource id held in the expandIcon LiveData,
            // which may be null.
            DataBindingAdapters.setTextResource(this.secondaryButton, expandIcon);
        }
        if ((dirtyFlags & 0x6100L) != 0) {
            this.secondaryButton.setChecked(expanded);
        }
        // This block depends only on plain item properties, so it runs on a new item or a full
        // rebind. contentFrame and actionChip share mapVisibility, and secondaryButton uses the
        // item's group visibility.
        if ((dirtyFlags & 0x6000L) != 0) {
            DataBindingAdapters.setVisibilityWithTransition(this.secondaryButton, secondaryButtonVisibility, false);
            DataBindingAdapters.setVisibilityWithTransition(this.pager, imageVisibility, false);
            DataBindingAdapters.setVisibilityWithTransition(this.pagerIndicator, imageCountVisibility, false);
            // The listing title goes to subtitleText, the listing subtitle to detailText, and the
            // built details text to timeText.
            TextViewBindingAdapter.setText(this.subtitleText, listingTitle);
            TextViewBindingAdapter.setText(this.detailText, listingSubtitle);
            TextViewBindingAdapter.setText(this.timeText, listingDetailsText);
            DataBindingAdapters.setVisibilityWithTransition(this.contentFrame, mapVisibility, false);
            TextViewBindingAdapter.setText(this.actionChip, mapPreviewTitle);
            DataBindingAdapters.setVisibilityWithTransition(this.actionChip, mapVisibility, false);
            TextViewBindingAdapter.setText(this.chipView, badgeText);
            // The badge color int is wrapped into a ColorStateList for the chip background. With
            // no badge, the color passed is 0.
            this.chipView.setChipBackgroundColor(Converters.convertColorToColorStateList(badgeBackgroundColor));
            this.chipView.setTextColor(badgeTextColor);
            DataBindingAdapters.setVisibilityWithTransition(this.chipView, badgeVisibility, false);
        }
        if ((dirtyFlags & 0x6800L) != 0) {
            TextViewBindingAdapter.setText(this.titleText, title);
        }
        // loadImages receives all four image values together, so a change to the handler, the item
        // or initializeImage passes every image value again.
        if (imagesDirty) {
            DataBindingAdapters.loadImages(this.pager, imageUrls, imageDraggingHandler, imageClickListener, initializeImage);
        }
        // A single dots visibility value drives the three listing texts and frameContainer
        // together.
        if ((dirtyFlags & 0x6001L) != 0) {
            DataBindingAdapters.setVisibilityWithTransition(this.subtitleText, dotsVisibility, false);
            DataBindingAdapters.setVisibilityWithTransition(this.detailText, dotsVisibility, false);
            DataBindingAdapters.setVisibilityWithTransition(this.timeText, dotsVisibility, false);
            DataBindingAdapters.setVisibilityWithTransition(this.frameContainer, dotsVisibility, false);
        }
        // The map is set up with the preview and the initializeMap flag read in the same 0x6040
        // branch.
        if ((dirtyFlags & 0x6040L) != 0) {
            DataBindingAdapters.initializeMap(this.mapView, mapPreview, initializeMap);
        }
        // Card focus and click depend only on the handler, so a new item alone does not change
        // them.
        if ((dirtyFlags & 0x5000L) != 0) {
            this.cardView.setFocusable(cardClickable);
            ViewBindingAdapter.setClickListener(this.cardView, mCallback1, cardClickable);
        }
        // footerText shows the source, headerText the timestamp and captionText the description,
        // each in its own masked branch.
        if ((dirtyFlags & 0x6004L) != 0) {
            TextViewBindingAdapter.setText(this.footerText, source);
        }
        if ((dirtyFlags & 0x6020L) != 0) {
            DataBindingAdapters.setVisibilityWithTransition(this.footerText, sourceVisibility, false);
        }
        if ((dirtyFlags & 0x6080L) != 0) {
            TextViewBindingAdapter.setText(this.headerText, timestamp);
        }
        if ((dirtyFlags & 0x6008L) != 0) {
            TextViewBindingAdapter.setText(this.captionText, title2);
        }
    }

    /**
     * Routes a click by the id given to its ClickCallbackImpl. The handler and item are read at
     * click time, so a click after setItem reaches the new item. Ids 1 to 4 call the handler's
     * onItemClick with the clicked view and the item, and the item is passed even when null.
     * Nothing happens if the handler or its onItemClick is null.
     */
    @Override
    public final void onClick(int sourceId, View callbackArg_0) {
        // localize variables for thread safety
        switch (sourceId) {
            case 1: {
                ItemHandlers<FeedUIItem> itemAdapter = this.itemAdapter;
                FeedUIItem.FeedEventItem item = this.feedEventItem;
                if (itemAdapter != null) {
                    Function2<View, FeedUIItem, Unit> onItemClick = itemAdapter.getOnItemClick();
                    if (onItemClick != null) {
                        onItemClick.invoke(callbackArg_0, item);
                    }
                }
                break;
            }
            case 2: {
                ItemHandlers<FeedUIItem> itemAdapter = this.itemAdapter;
                FeedUIItem.FeedEventItem item = this.feedEventItem;
                if (itemAdapter != null) {
                    Function2<View, FeedUIItem, Unit> onItemClick = itemAdapter.getOnItemClick();
                    if (onItemClick != null) {
                        onItemClick.invoke(callbackArg_0, item);
                    }
                }
                break;
            }
            case 3: {
                ItemHandlers<FeedUIItem> itemAdapter = this.itemAdapter;
                FeedUIItem.FeedEventItem item = this.feedEventItem;
                if (itemAdapter != null) {
                    Function2<View, FeedUIItem, Unit> onItemClick = itemAdapter.getOnItemClick();
                    if (onItemClick != null) {
                        onItemClick.invoke(callbackArg_0, item);
                    }
                }
                break;
            }
            case 4: {
                ItemHandlers<FeedUIItem> itemAdapter = this.itemAdapter;
                FeedUIItem.FeedEventItem item = this.feedEventItem;
                if (itemAdapter != null) {
                    Function2<View, FeedUIItem, Unit> onItemClick = itemAdapter.getOnItemClick();
                    if (onItemClick != null) {
                        onItemClick.invoke(callbackArg_0, item);
                    }
                }
                break;
            }
            // Id 5, the secondary button, goes to the item itself instead of the handler, and the
            // click is dropped when no item is set.
            case 5: {
                FeedUIItem.FeedEventItem item = this.feedEventItem;
                if (item != null) {
                    item.onViewClicked(callbackArg_0);
                }
                break;
            }
        }
    }

    /**
     * True while any dirty bit is set, including right after construction, before the first bind
     * runs.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Overwriting with 0x4000 is enough, because every write block's mask contains 0x4000,
            // so all views and listeners are refreshed.
            dirtyFlags = 0x4000L;
        }
        requestRebind();
    }
}
