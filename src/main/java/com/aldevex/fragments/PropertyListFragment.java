/*
 * Shows HomeAnnotation items in a RecyclerView grid whose column count can be switched, and sorts
 * them off the UI thread. onCreateView builds the layout manager and adapter, sets maxColumnCount
 * from the orientation, wires the grid, sort and info buttons and restores the column count. Sort
 * requests go through sortListAsync, whose SortTask sorts in the background and then pushes the
 * result into the adapter, keeping the selection and either the scroll position or the top. Column
 * changes go through setColumnCount, which clamps the count, rebinds the adapter, swaps the icon
 * and scrolls back to the selection. Methods that use adapter, layoutManager or recyclerView
 * without a null check need onCreateView to have run.
 */
package com.aldevex.fragments;

import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.aldevex.BaseApplication;
import com.aldevex.DrawableResources;
import com.aldevex.IdResources;
import com.aldevex.LayoutResources;
import com.aldevex.StringResources2;
import com.aldevex.adapters.HsGridLayoutManager;
import com.aldevex.adapters.PropertyRecyclerAdapter;
import com.aldevex.adapters.animators.PropertyItemAnimator;
import com.aldevex.analytics.HsAnalytics;
import com.aldevex.config.AppConfig;
import com.aldevex.events.NotificationEventBus;
import com.aldevex.search.HomeAnnotation;
import com.aldevex.search.SortField;
import com.aldevex.tasks.TaskUtils;
import com.aldevex.util.AnnotationSorter;
import com.aldevex.util.DisplaySettings;
import com.aldevex.util.SortUtil;

import java.util.List;

public class PropertyListFragment extends BaseFragment {
    public static final String TAG = PropertyListFragment.class.getSimpleName();

    /**
     * Holds the list and its options; only the first SortField passed to execute is used.
     */
    class SortTask extends AsyncTask<SortField, Void, List<HomeAnnotation>> {
        private List<HomeAnnotation> annotations;
        private SortCallback callback;
        private boolean scrollToTop;

        public SortTask(List<HomeAnnotation> annotations, boolean scrollToTop, SortCallback callback) {
            this.annotations = annotations;
            this.scrollToTop = scrollToTop;
            this.callback = callback;
        }

        @Override
        protected List<HomeAnnotation> doInBackground(SortField... sortFields) {
            // Runs on AsyncTask's background thread, so the sorter must not touch views.
            return sortHelper.sort(annotations, sortFields[0]);
        }

        @Override
        protected void onPostExecute(List<HomeAnnotation> list) {
            // The fragment may have been detached by the time the result arrives; then nothing is
            // updated and the callback isn't called.
            if (getActivity() != null && isAdded()) {
                // Scroll handling is either/or: jump to the top, or restore the first visible
                // item.
                updateAnnotations(list, !scrollToTop);
                if( scrollToTop && layoutManager != null ) {
                    layoutManager.scrollToPosition(0);
                }
                // Reads the field that sortListAsync stored when this task started.
                updateSortLabel(SortUtil.getSortField());
                if( callback != null ) {
                    callback.onSorted();
                }
            }
        }
    }
    public interface SortCallback {
        void onSorted();
    }

    /**
     * smallColumnCount is static, so every instance shares it; it is the toggle's small size and
     * the icon threshold.
     */
    protected static int smallColumnCount = 2;

    private ImageView gridSizeButton;
    private Button sortButton;
    private RecyclerView recyclerView;
    protected AnnotationSorter sortHelper;
    protected SortTask sortTask;

    protected PropertyRecyclerAdapter adapter;
    protected HsGridLayoutManager layoutManager;
    /**
     * Static, and reset from the orientation in each onCreateView, so the most recently built view
     * sets it for all instances.
     */
    protected static int maxColumnCount = 4;

    /**
     * Passing false stores columnCount 1 for a single-column list; passing true leaves the bundle
     * empty, so onCreateView falls back to maxColumnCount.
     */
    public static PropertyListFragment newInstance(boolean useDefaultColumnCount) {
        PropertyListFragment fragment = new PropertyListFragment();

        Bundle args = new Bundle();

        if (!useDefaultColumnCount) {
            args.putInt("columnCount", 1);
        }

        fragment.setArguments(args);
        return fragment;
    }

    public void addAnnotation(HomeAnnotation annotation) {
        adapter.addAnnotation(annotation);
    }

    public void removeAnnotation(HomeAnnotation annotation) {
        adapter.removeAnnotation(annotation);
    }

    /**
     * Nothing happens if the span is already that size; any fling is stopped before the relayout,
     * and the grid button shows only for more than one column.
     */
    public void changeColumnCount(int size) {
        if (size != layoutManager.getSpanCount()) {
            if( recyclerView != null ) {
                recyclerView.stopScroll();
            }
            setGridButtonVisible(size > 1);
            setColumnCount(size);
        }
    }

    public void clearSelection() {
        if( adapter != null ) {
            // Position -1 clears the selection.
            adapter.setSelectedPosition(-1);
        }
    }

    /**
     * Returns 3 columns in portrait and 4 in landscape.
     */
    protected int defaultColumnCount()
    {
        int count = 3;

        Configuration ac = getResources().getConfiguration();

        if( ac.orientation == Configuration.ORIENTATION_LANDSCAPE )
            count = 4;

        return count;
    }

    @Override
    public int getBadgeCount() {
        return StringResources2.list;
    }

    @Override
    public int getPhoneValue() {
        return IdResources.property_list_fragment_container;
    }

    @Override
    public int getTabletValue() {
        return IdResources.map_fragment_container;
    }

    @Override
    public boolean isEnabledFlag() {
        return true;
    }

    public boolean isItemSelected(int position) {
        return adapter != null && adapter.isSelected(position);
    }

    /**
     * getPosition returns -1 for an item not in the adapter; select only highlights the item and
     * doesn't change the data.
     */
    public void scrollToAnnotation(HomeAnnotation annotation, boolean smooth, boolean select) {
        int index = adapter.getPosition(annotation);

        if (index != -1 && index < adapter.getItemCount()) {
            if( smooth ) {
                recyclerView.smoothScrollToPosition(index);
            }
            else {
                recyclerView.scrollToPosition(index);
            }

            if (select) {
                if( adapter != null ) {
                    adapter.setSelectedPosition(index);
                }
            }
        }
    }

    /**
     * Portrait always gets a single column, landscape gets maxColumnCount.
     */
    public void setColumnCountForOrientation(boolean isLandscape) {
        int count = 1;
        if (isLandscape) {
            count = maxColumnCount;
        }

        changeColumnCount(count);
    }

    public void sortAndShow(List<HomeAnnotation> annotations, boolean scrollToTop, SortCallback callback) {
        sortListAsync(annotations, SortUtil.getSortField(), scrollToTop, callback);
    }

    public void sortAndShowBy(List<HomeAnnotation> annotations, SortField field, boolean scrollToTop, SortCallback callback) {
        sortListAsync(annotations, field, scrollToTop, callback);
    }

    protected void setAnimationsEnabled(boolean isEnabled) {
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();

        if (animator != null && animator instanceof PropertyItemAnimator) {
            ((PropertyItemAnimator) animator).setAnimationsEnabled(isEnabled);
        }
    }

    /**
     * Requests above the maximum are clamped, e.g. 6 with a maximum of 4 becomes 4. Animations are
     * switched on at 2 or at the maximum, and other counts leave them as they were.
     */
    protected void setColumnCount(int columnCount) {
        if (columnCount > maxColumnCount) {
            columnCount = maxColumnCount;
        }

        if (columnCount == 2 || columnCount == maxColumnCount)
            setAnimationsEnabled(true);

        layoutManager.setSpanCount(columnCount);
        adapter.setColumnCount(columnCount, maxColumnCount);
        // A full rebind is needed because the adapter was just given the new column count.
        adapter.notifyDataSetChanged();

        updateGridIcon(columnCount);

        final HomeAnnotation selectedAnnotation = adapter.getSelectedAnnotation();
        if (selectedAnnotation != null) {
            // The 250 ms delay lets the relayout finish before the list scrolls smoothly back to
            // the selected item without reselecting it.
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollToAnnotation(selectedAnnotation, true, false);
                }
            }, 250);
        }
    }

    protected void setGridButtonVisible(boolean visible) {
        if (gridSizeButton != null) {
            gridSizeButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    protected void updateGridIcon(int columnCount) {
        if (gridSizeButton != null) {
            // Two columns or fewer show btn_grid_9, anything wider shows btn_grid_4.
            if (columnCount <= smallColumnCount) {
                gridSizeButton.setImageResource(DrawableResources.btn_grid_9);
            } else {
                gridSizeButton.setImageResource(DrawableResources.btn_grid_4);
            }
        }
    }

    public void updateAnnotations(List<HomeAnnotation> annotations, boolean keepInitialScrollPosition) {
        if (adapter == null || layoutManager == null)
            return;

        // The first visible position and the selected item are captured before the data is
        // replaced, since replacing it changes positions.
        int firstVis = layoutManager.findFirstVisibleItemPosition();
        HomeAnnotation selectedAnnotation = adapter.getSelectedAnnotation();

        if (annotations == null) {
            adapter.clear();
        } else {
            adapter.setAnnotations(annotations);
        }

        // The selection is reapplied at its new index only if the item is still in the new list.
        if (selectedAnnotation != null) {
            int newIndex = adapter.getPosition(selectedAnnotation);
            if (newIndex >= 0) {
                adapter.setSelectedPosition(newIndex);
            }
        }

        if (keepInitialScrollPosition) {
            layoutManager.scrollToPosition(firstVis);
        }
    }

    protected void updateSortLabel(SortField field) {
        if (sortButton != null) {
            String sortLabel = SortUtil.getSortLabel(getActivity(), field, true);
            sortButton.setText(sortLabel);
        }
        else
        {
            // Without a sort button the label lives in the adapter's sort header.
            adapter.updateSortHeader();
        }
    }

    public void sortBy(SortField field) {
        // With the "mraMlsSwitchingEnabled" flag on, sorting starts from all annotations filtered
        // by DisplaySettings; otherwise from the adapter's current list. The scroll position is
        // kept.
        List<HomeAnnotation> annCopy = AppConfig.getInstance().getBoolean("mraMlsSwitchingEnabled") ? DisplaySettings.getInstance().filterAnnotations(adapter.getAllAnnotations()) : adapter.getAnnotations();
        sortAndShowBy(annCopy, field, false, null);
    }

    protected void sortListAsync(List<HomeAnnotation> annotations, SortField field, boolean scrollToTop, SortCallback callback) {
        // A null field is ignored entirely: nothing is cancelled, sorted or called back.
        if( field != null ) {
            // Any earlier task is cancelled through TaskUtils before the new one starts.
            TaskUtils.cancel(sortTask, true);
            sortTask = new SortTask(annotations, scrollToTop, callback);

            sortTask.execute(field);

            // The field is stored as soon as the task starts, before its result arrives.
            SortUtil.setSortField(field);
        }
    }

    public void refreshAdapter() {
        if( adapter != null ) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sortHelper = AnnotationSorter.getInstance();
        // The retained fragment keeps its fields across configuration changes while its views are
        // rebuilt in onCreateView.
        setRetainInstance( true );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutResources.fragment_mra_list, container, false);

        if( view != null ) {
            int columnCount = defaultColumnCount();
            // The maximum follows the current orientation every time the view is built.
            maxColumnCount = columnCount;

            if (getArguments() != null) {
                columnCount = getArguments().getInt("columnCount", maxColumnCount);
            }

            layoutManager = new HsGridLayoutManager(getActivity(), columnCount);
            adapter = new PropertyRecyclerAdapter(getActivity());
            adapter.setHasStableIds(true);
            // Grid mode is on whenever more than one column is used.
            adapter.setGridMode(columnCount > 1);

            recyclerView = (RecyclerView)view.findViewById( IdResources.property_recycler_view );
            recyclerView.setHasFixedSize(true);
            recyclerView.setItemViewCacheSize(20);
            recyclerView.setDrawingCacheEnabled(true);
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new PropertyItemAnimator());
            RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
            // Change animations are turned off, so rebinding an item doesn't animate it.
            if( animator instanceof  PropertyItemAnimator ) {
                ((PropertyItemAnimator)animator).setSupportsChangeAnimations( false );
            }

            gridSizeButton = (ImageView)view.findViewById( IdResources.btn_grid_size );

            if (gridSizeButton != null) {
                gridSizeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The toggle switches between the maximum and smallColumnCount: at the
                        // maximum it goes to 2, and from any other span, 1 included, it goes to
                        // the maximum.
                        boolean toBig = layoutManager.getSpanCount() == maxColumnCount;

                        int columnCount = toBig ? smallColumnCount : maxColumnCount;
                        setColumnCount(columnCount);
                    }
                });
            }

            sortButton = (Button)view.findViewById( IdResources.btn_property_sort );
            if( sortButton != null ) {
                sortButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if( getActivity() != null ) {
                            SortUtil.showSortMenu(getActivity(), view);
                        }
                    }
                });
            }

            if (savedInstanceState != null) {
                int savedColumnCount = 1;

                // Phones always restore a single column. Tablets restore the saved count, or the
                // new maximum if the maximum was in use: saved at 4 in landscape and recreated in
                // portrait, that gives 3.
                if( BaseApplication.isTabletDevice() ) {
                    savedColumnCount = savedInstanceState.getInt("columnCount");
                    if (savedInstanceState.getBoolean("isUsingMaximumColumnCount")) {
                        savedColumnCount = maxColumnCount;
                    }
                }

                setColumnCount(savedColumnCount);
                setGridButtonVisible(savedColumnCount != 1);
            }

            ViewGroup listHeader = (ViewGroup)view.findViewById( IdResources.property_list_sort_header );
            if( listHeader != null ) {
                // Type 1 is LayoutTransition.CHANGE_DISAPPEARING, shortened to 50 ms for the sort
                // header.
                listHeader.getLayoutTransition().setDuration(1, 50);
            }

            // Map info button
            View mapInfoButton = view.findViewById(IdResources.btn_info);
            if (mapInfoButton != null) {
                mapInfoButton.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // The long click posts the Info event with the extra flag set; the plain
                        // click posts it without the flag and logs an analytics event.
                        NotificationEventBus.post(new MraMapFragment.MapEvent(view, MraMapFragment.EventType.Info, true));
                        return true;
                    }
                });
                mapInfoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NotificationEventBus.post(new MraMapFragment.MapEvent(view, MraMapFragment.EventType.Info));
                        HsAnalytics.trackEvent("list", "open map legend");
                    }
                });
            }
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("columnCount", layoutManager.getSpanCount());
        // Saving whether the span equals the maximum lets the restore map it to the maximum of the
        // new orientation.
        outState.putBoolean("isUsingMaximumColumnCount", maxColumnCount == layoutManager.getSpanCount());
    }
}
