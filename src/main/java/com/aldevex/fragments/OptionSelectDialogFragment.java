/*
 * Dialog that lists OptionItems from an OptionList, optionally grouped into named sections, and
 * hands the checked items to an OptionSelectListener when Done is pressed. SectionListAdapter
 * flattens the sections into one list, putting a non-clickable title row before each named
 * section, and the fragment maps list rows to item indexes through it. While building the adapter,
 * createAdapter records defaultPosition, the row of an item whose search term is empty or "Any".
 * onItemClicked keeps that row exclusive of the others, and getSelectedItems treats it specially.
 * The option list, choice mode and selection are set before the dialog is shown, saved with the
 * instance state, and checked again each time the list is built.
 */
package com.aldevex.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.aldevex.R;
import com.aldevex.search.OptionItem;
import com.aldevex.search.OptionList;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OptionSelectDialogFragment extends BaseDialogFragment {

    public final static String TAG = OptionSelectDialogFragment.class.getSimpleName();

    public static interface OptionSelectListener {
        /**
         * Receives the dialog itself and the result of getSelectedItems, which may be null or
         * empty.
         */
        public void onItemsSelected(OptionSelectDialogFragment fragment, List<OptionItem> items);
    }

    /**
     * Keeps the sections in insertion order, so every method walks a row position through the
     * sections the same way. A named section takes one title row plus its items, while a section
     * named "" takes only its items. Example: A with 2 items and B with 3 give row 0 title A, rows
     * 1-2 A's items, row 3 title B and rows 4-6 B's items, and getCount returns 7.
     */
    protected static class SectionListAdapter extends BaseAdapter{

        protected Context context;
        protected Map<String,ArrayAdapter<OptionItem>> sections;
        /**
         * Every section name is added here, "" included, so its index matches the section counter
         * used in getView.
         */
        protected ArrayAdapter<String> titleAdapter;

        public SectionListAdapter(Context context) {
            this.context = context;
            sections = new LinkedHashMap<String, ArrayAdapter<OptionItem>>();
            titleAdapter = new ArrayAdapter<String>(context, R.layout.list_multi_select_title_item, android.R.id.text1);
        }

        public void addSection(String section, OptionItem[] items) {
            titleAdapter.add(section);
            ArrayAdapter<OptionItem> adapter = new ArrayAdapter<OptionItem>(context, R.layout.list_multi_select_subtitle_item, items);
            sections.put(section, adapter);
        }

        /**
         * Converts a list position into the index of the item among all section items.
         * @return the item index, or -1 if the position is past the last item
         */
        public int toSectionPosition(int position) {
            // Walks the sections, subtracting one for each title row passed, and compares the
            // result with the running item total. Example with A (2 items) and B (3): row 4 gives
            // 3, which is not below 2; then 2, which is below 5, so the result is item index 2,
            // B's first item.
            int count = 0;
            for (String section : sections.keySet()) {
                if (!"".equals(section))
                    --position;
                count += sections.get(section).getCount();
                if (position < count)
                    return position;
            }
            return -1;
        }

        @Override
        public int getCount() {
            int total = 0;
            for (String section : sections.keySet()) {
                if (!"".equals(section))
                    ++total;
                ArrayAdapter<OptionItem> adapter = sections.get(section);
                total += adapter.getCount();
            }
            return total;
        }

        @Override
        public Object getItem(int position) {
            // Returns the section name String for a title row, the OptionItem for an item row, and
            // null past the end.
            Object oReturn = null;

            for (String section : sections.keySet()) {
                if (!"".equals(section)) {
                    if (position == 0)
                        return section;
                    --position ;
                }
                ArrayAdapter<OptionItem> adapter = sections.get(section);
                int size = adapter.getCount() ;

                if (position < size) {
                    oReturn = adapter.getItem(position) ;
                    break;
                }

                position -= size;
            }
            return oReturn;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public int getItemViewType(int position) {

            // Type 0 is reserved for title rows. Item types start at 1 and are shifted by the view
            // type counts of earlier sections' adapters, which keeps them below getViewTypeCount.
            // With single-type ArrayAdapters, items in the first section get 1, the second section
            // 2, and so on; -1 means past the end.
            int type = 1 ;

            for(String section : this.sections.keySet()) {
                if(!"".equals(section))
                {
                    if(position == 0) {
                        return 0;
                    }

                    --position ;
                }
                ArrayAdapter<OptionItem> adapter = sections.get(section) ;
                int size = adapter.getCount() ;

                if (position < size)
                    return type + adapter.getItemViewType(position);

                position -= size;
                type += adapter.getViewTypeCount();
            }
        return -1;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int sectionId = 0 ;

        for (String section : sections.keySet()) {
            if (!"".equals(section)) {
                if (position == 0) {
                    // Title rows are delegated to titleAdapter, which shows the section name at
                    // sectionId.
                    return (titleAdapter.getView(sectionId, convertView,
                            parent));
                }
                --position;
            }

            ArrayAdapter<OptionItem> adapter = sections.get(section);
            int size = adapter.getCount();

            if (position < size) {
                OptionItem item = adapter.getItem(position);
                View view = convertView;

                // A recycled view is reused as it is; the ListView only hands back views of the
                // same item type, so it already has the text1 and text2 views.
                if (view == null) {
                    view = LayoutInflater.from(context).inflate(R.layout.list_multi_select_subtitle_item, parent, false);
                }

                TextView title = (TextView)view.findViewById(android.R.id.text1);
                TextView subTitle = (TextView)view.findViewById(android.R.id.text2);

                title.setText(item.getTitle());

                if(!TextUtils.isEmpty(item.getSubtitle())) {
                    subTitle.setText(item.getSubtitle());
                    subTitle.setVisibility(View.VISIBLE);
                } else {
                    // Hiding the subtitle stops a recycled row from keeping another item's
                    // subtitle and collapses the empty line.
                    subTitle.setVisibility(View.GONE);
                }

                return view;
            }

            position -= size;
            ++sectionId;
        }
        return null;
    }


    @Override
    public boolean isEnabled(int position)
    {
        // Title rows, type 0, cannot be clicked.
        return (getItemViewType(position) != 0) ;
    }

    @Override
    public int getViewTypeCount()
    {
        // Starts at 1 for the title row type.
        int total = 1 ;

        for (Adapter adapter : sections.values())
            total += adapter.getViewTypeCount() ;

        return total;
    }
}

    protected View rootView;
    protected SectionListAdapter adapter;
    protected ListView listView = null;
    /**
     * -1 when no row holds an empty or "Any" item; otherwise the flat row of that item.
     */
    protected int defaultPosition = -1;
    protected boolean multiSelect;
    protected OptionList optionList;
    protected List<OptionItem> selectedItems;
    /**
     * Set by setSelectionListener; without it, Done computes and reports nothing.
     */
    protected OptionSelectListener listener3;
    /**
     * Selected items flagged hidden have no row to check, so they are kept here and appended to
     * each result.
     */
    protected List<OptionItem> extraItems = new ArrayList<OptionItem>();

    /**
     *
     * @param inflater Layout Inflater
     * @param container The parent view to draw the inflated layout
     * @param savedInstanceState The previous instance state
     * @return the inflated content view
     */
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_option_select, container, false);
        listView = (ListView) rootView.findViewById(R.id.option_list);

        if(optionList == null)
            optionList = new OptionList();
        // The adapter is built before setupListView because createAdapter sets defaultPosition,
        // which restoreSelection reads.
        this.adapter = createAdapter(optionList);
        listView.setAdapter(adapter);
        setupListView(listView, selectedItems);
        return rootView;
    }

    @Override
    public int getLayoutId() {
        // Returning 0 makes FragmentNavigator.showDialogWithTitle skip the title lookup.
        return 0;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    protected void configureBuilder(final com.google.android.material.dialog.MaterialAlertDialogBuilder builder) {
        // Cancel has no listener and just closes the dialog; only Done reports a selection.
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                onConfirm(dialog);
            }
        });

    }

    protected SectionListAdapter createAdapter(OptionList options) {

        SectionListAdapter listAdapter = new SectionListAdapter(getActivity());

        if(options!= null) {
            Set<String> sections = options.getSections();
            if(sections == null) {
                OptionItem[] items = options.getItems(null);
                // Without sections, all items go into one unnamed section with no title row, so a
                // qualifying first item is row 0.
                listAdapter.addSection("", items);
                if (items.length>0)
                {
                    String searchTerm = items[0].getSearchTerm();
                    // A null, empty or case-insensitive "Any" search term on the first item marks
                    // that item as the default choice.
                    if(searchTerm == null || searchTerm.length()<1
                            || searchTerm.equalsIgnoreCase("Any")) {
                        defaultPosition =0 ;
                    }
                }
            }
            else {
                int sectionpos = 0 ;
                for(String sect : sections){
                    OptionItem[] items = options.getItems(sect);
                    listAdapter.addSection(sect, items);


                    if (items.length>0)
                    {
                        String searchTerm = items[0].getSearchTerm();
                        if(searchTerm == null || searchTerm.length()<1
                                || searchTerm.equalsIgnoreCase("Any")) {
                            // first item follows the section title
                            defaultPosition =sectionpos + 1 ;
                        }
                    }
                    // sectionpos counts the rows of earlier sections, one title plus their items.
                    // Example: A has 2 items, so B's title is row 3, and a qualifying first item
                    // in B sets defaultPosition to 4. A later qualifying section overwrites an
                    // earlier one.
                    sectionpos += 1 + items.length;
                }
            }
        }
        else  {
            // A null list still gets one empty section, so the adapter reports 0 rows.
            listAdapter.addSection("", new OptionItem[0]);
        }

        return listAdapter;
    }

    protected ArrayList<OptionItem> getSelectedItems() {
        ArrayList<OptionItem> items = new ArrayList<OptionItem>();
        int count = listView.getAdapter().getCount();

        for(int i=0; i< count; i++) {
            // Reaching the checked default row ends the scan. In an exclusive-section list it
            // stands for every item of its section with a non-empty search term; otherwise the
            // default item itself is added. Checked rows found before it are still kept.
            if(i== defaultPosition && listView.isItemChecked(i)) {

                if(optionList.isSectionExclusive()){
                    String section = optionList.getSectionName(adapter.toSectionPosition(i)) ;
                    OptionItem[] sectionItems = optionList.getItems(section);

                    for(OptionItem item: sectionItems){
                        if(!TextUtils.isEmpty(item.getSearchTerm()))
                            items.add(item);
                    }

                }
                else{
                    Object itemObject = listView.getItemAtPosition(i);

                    if(itemObject instanceof OptionItem ) {
                        items.add((OptionItem) itemObject);
                    }
                }
               break;
            }

            if(listView.isItemChecked(i)) {
                Object itemObject = listView.getItemAtPosition(i);

                if(itemObject instanceof OptionItem ) {
                    items.add((OptionItem) itemObject);
                }
            }
        }

        for(OptionItem item: extraItems){
            items.add(item);
        }

        // Null only when there is no default row and the result is empty; when a default row
        // exists, an empty list is returned instead.
        return defaultPosition < 0 && items.isEmpty() ? null : items;
    }

    protected void onConfirm(DialogInterface dialog) {
        if(listener3 != null) {
            // The result is stored so that onSaveInstanceState keeps it and a rebuilt list checks
            // it again.
            selectedItems =  getSelectedItems();
            listener3.onItemsSelected(this, selectedItems);
        }
    }

    protected void onItemClicked(View view, int position) {
        // Picking the default row unchecks every other row, and picking any other row unchecks the
        // default, so the two are never checked together.
        if(defaultPosition >=0){

            if(position==defaultPosition){

                listView.setItemChecked(defaultPosition, true);
                int count = listView.getCount();
                for(int i=0; i<count; i++) {
                    if(i != defaultPosition) {
                        listView.setItemChecked(i, false);
                    }
                }
            }
            else {
                listView.setItemChecked(defaultPosition,false);
            }

        }

        // In an exclusive-section list, rows from other sections are unchecked, so checked items
        // come from one section only.
        if(optionList.isSectionExclusive()){

            String sectionName = optionList.getSectionName(adapter.toSectionPosition(position));

            if(sectionName !=null){

                int count = listView.getCount();
                // sectionitem counts only OptionItem rows, which gives the same item index that
                // toSectionPosition produces, so getSectionName compares both sides on one scale.
                int sectionitem = 0 ;
                for(int i=0; i<count; i++) {
                    Object itemObject = listView.getItemAtPosition(i);

                    if(itemObject instanceof OptionItem ) {

                        if(i!=position) {
                            String itemSectionName =optionList.getSectionName(sectionitem);
                            if(!sectionName.equals(itemSectionName))
                            {
                                listView.setItemChecked(i, false);
                            }
                        }

                        sectionitem += 1;
                    }
                }
            }
        }
    }

    public void setMultiSelect(boolean multiSelect) {
        // Read in setupListView to pick the choice mode, so it must be set before the content view
        // is built.
        this.multiSelect = multiSelect;
    }

    public void setSelectionListener(OptionSelectListener listener) {
        listener3 = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // dialog fragment on alert by default
        setAlert(true);

        // Saved values replace anything passed to the setters before the fragment was recreated.
        if(savedInstanceState !=null) {
            optionList = savedInstanceState.getParcelable("option_list");
            multiSelect = savedInstanceState.getBoolean("is_multi_select");
            selectedItems = savedInstanceState.getParcelableArrayList("selected_items");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("option_list", optionList);
        outState.putBoolean("is_multi_select", multiSelect);
        // An empty selection is not saved; after a restore selectedItems is then null and
        // restoreSelection falls back to the default row.
        if (selectedItems != null && selectedItems.size()>0) {
            outState.putParcelableArrayList("selected_items", new ArrayList<OptionItem>(selectedItems));
        }
    }

    /**
     * Ignores the filter; a subclass can override it.
     */
    public void onFilterChanged(String filter) {
        // do nothing
    }

    public void setOptionList(OptionList optionList) {
        this.optionList = optionList;
    }

    public void setSelectedItems(List<OptionItem> selectedItems) {
        this.selectedItems = selectedItems;
    }

    /**
     * Checks the previously selected items, or the default item when there are none.
     */
    protected void restoreSelection(ListView listView, List<OptionItem> selected) {

        if(selected != null && selected.size() > 0) {
            // Each item row is checked when selected contains its item, which relies on OptionItem
            // equality, and unchecked otherwise.
            int count = listView.getAdapter().getCount();
            for(int i=0; i< count; i++) {

                Object itemObject = listView.getItemAtPosition(i);
                if(itemObject instanceof OptionItem) {
                    boolean bCheck = selected.contains(itemObject);
                    listView.setItemChecked(i, bCheck);
                }

            }

            for(OptionItem item: selected){
                if(item.isHidden()){
                    extraItems.add(item);
                }
            }
        }
        else if(defaultPosition >=0) {
            // The default row is checked only when there is no earlier selection.
            listView.setItemChecked(defaultPosition, true);
        }
    }

    protected void setupListView(ListView listView, List<OptionItem> selected) {

        // A cache colour hint of 0 is transparent, and unfocusable items leave row clicks to the
        // ListView.
        listView.setCacheColorHint(0);
        listView.setItemsCanFocus(false);
        // The choice mode is set before restoreSelection because ListView ignores setItemChecked
        // while the mode is CHOICE_MODE_NONE.
        listView.setChoiceMode(multiSelect ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_SINGLE);

        // restore selection
        restoreSelection(listView, selected);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               onItemClicked(view,position);
            }
        });
    }
}
