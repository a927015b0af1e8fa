/*
 * Parses key/value rows grouped under titled sections from the widget JSON, read either from a
 * "sections" array or from a single top-level title and values pair, and keeps the sections in
 * insertion order. createView adds each section to an ExpandableTableLayout: a divider before
 * every section after the first, a heading, and one table row per entry. When the total row count
 * passes 20, the table starts collapsed with an expand button. Rows without a label become
 * full-width text, and rows with an action become tappable, with copyable ones showing a copy
 * icon. Sections go into a Parcel as a count, then each title, row count and rows, and the Parcel
 * constructor reads them back in that order.
 */
package com.aldevex.listingdetails.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.aldevex.ColorResources;
import com.aldevex.DimenRes;
import com.aldevex.DrawableResources;
import com.aldevex.FontResources;
import com.aldevex.IdResources;
import com.aldevex.LayoutResources;
import com.aldevex.listingdetails.WidgetType;
import com.aldevex.listingdetails.models.DetailsRowData;
import com.aldevex.search.HomeAnnotation;
import com.aldevex.views.ExpandableTableLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Model widget for displaying a series of key/value data points under 1 or more sections
 */
public class DetailsWidget extends ListingDetailsWidget {

    /**
     * Maps each section title to its rows. Being a LinkedHashMap, it renders sections in JSON
     * order; a repeated title replaces the earlier rows but keeps the first position.
     */
    Map<String, List<DetailsRowData>> sections;

    public DetailsWidget(JsonObject json, HomeAnnotation annotation) {
        super(json, annotation);
    }

    @Override
    public WidgetType getType() {
        return WidgetType.Details;
    }

    @Override
    public void loadFromJson(JsonObject json, HomeAnnotation annotation) {
        // Reset on each load so rows from an earlier parse are not kept. Sections missing "title"
        // or "values", or whose rows all fail to parse, are left out.
        sections = new LinkedHashMap<>();

        // With a "sections" array, any top-level title and values are ignored. Without one, the
        // whole object is treated as a single section.
        if (json.has("sections")) { //if sections are present
            JsonArray jsonArray = json.getAsJsonArray("sections");
            for (int i = 0; i < jsonArray.size(); i++) {
                JsonObject sectionJson = jsonArray.get(i).getAsJsonObject();
                if (sectionJson != null) {
                    if (sectionJson.has("title") && sectionJson.has("values")) {
                        String title = sectionJson.get("title").getAsString();
                        JsonArray rowData = sectionJson.getAsJsonArray("values");
                        if (rowData != null) {
                            List<DetailsRowData> r = parseRows(rowData);
                            if (r != null) {
                                sections.put(title, r);
                            }
                        }
                    }
                }
            }
        } else {
            if (json.has("title") && json.has("values")) {
                String title = json.get("title").getAsString();
                JsonArray rowData = json.getAsJsonArray("values");
                if (rowData != null) {
                    List<DetailsRowData> r = parseRows(rowData);
                    if (r != null) {
                        sections.put(title, r);
                    }
                }
            }
        }
    }

    @Override
    public boolean hasContent() {
        return (sections != null && sections.size() > 0);
    }

    /**
     * Keeps only entries that have a "value"; label and action stay null when absent. It returns
     * null rather than an empty list, so callers skip a section with no usable rows. For example,
     * [{"label":"Beds"}] gives null and that section is dropped.
     */
    private List<DetailsRowData> parseRows(JsonArray jsonArray) {
        List<DetailsRowData> values = new ArrayList<>();
        for (int i = 0; i < jsonArray.size(); i++) {
            JsonObject rowJson = jsonArray.get(i).getAsJsonObject();
            if (rowJson != null && rowJson.has("value")) {
                String label = rowJson.has("label") ? rowJson.get("label").getAsString() : null;
                String value = rowJson.get("value").getAsString();
                String action = rowJson.has("action") ? rowJson.get("action").getAsString() : null;
                values.add(new DetailsRowData(label, value, action));
            }
        }
        return (values.size() <= 0) ? null : values;
    }


    @Override
    public View createView(LayoutInflater inflater) {
        View root = inflater.inflate(LayoutResources.view_detail_widget_details, null, false);
        TextView title = (TextView) root.findViewById(IdResources.widget_title);
        bindTitle(title);
        // Counts data rows across all sections, without headings or dividers; the total decides
        // whether the table starts collapsed.
        int rows = 0;
        ExpandableTableLayout tableContainer = (ExpandableTableLayout) root.findViewById(IdResources.table_container);

        // Only the first section skips the leading divider and can show the lock icon.
        boolean first = true;
        for (Map.Entry<String, List<DetailsRowData>> sectionData : sections.entrySet()) {
            // addSection returns the number of rows it added, so 12 rows in one section plus 9 in
            // another give 21 and a collapsed table.
            rows += addSection(inflater.getContext(), tableContainer, sectionData.getKey(), sectionData.getValue(), first);
            first = false;
        }
        // tables with more than 20 rows start collapsed
        tableContainer.setExpanded((rows <= 20));

        final View expandButton = root.findViewById(IdResources.btn_expand);
        final View expandButtonContainer = root.findViewById(IdResources.expand_button_container);

        // Posted to the view's message queue, so the check runs later and reads the expanded state
        // set above. With 21 rows the table is collapsed and the expand button container is shown;
        // with 20 rows the container is left as the layout has it.
        tableContainer.post(new Runnable() {
            @Override
            public void run() {
                if(!tableContainer.isExpanded()) {
                    expandButtonContainer.setVisibility(View.VISIBLE);
                    expandButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Expanding is one way: the button container hides itself, and nothing
                            // here collapses the table again.
                            tableContainer.setExpanded(true);
                            expandButtonContainer.setVisibility(View.GONE);
                        }
                    });
                }
            }
        });

        return root;
    }

    /**
     * Appends one section to the table and returns how many data rows it added. A null title adds
     * neither divider nor heading, only the rows.
     */
    private int addSection(Context c, ViewGroup container, String title, List<DetailsRowData> values, boolean first) {
        int padding = (int)c.getResources().getDimension(DimenRes.small_padding);
        if(title != null) {
            if (!first) {
                TableLayout.LayoutParams dividerParams = new TableLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        1
                );
                dividerParams.topMargin = padding;
                dividerParams.bottomMargin = padding;
                View divider = new View(c);
                divider.setLayoutParams(dividerParams);
                divider.setBackgroundColor(ContextCompat.getColor(c, ColorResources.default_divider_color));
                container.addView(divider);
            }

            TextView sectionTitle = new TextView(c);
            // locked comes from the base widget; only the heading of the first section shows the
            // lock icon, at its end.
            if (locked && first) {
                int lockResId = DrawableResources.ic_lock_outline_black_18dp;
                sectionTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, lockResId, 0);
            }

            sectionTitle.setPadding(0, padding, 0, padding);
            sectionTitle.setTextColor(ContextCompat.getColor(c, ColorResources.default_text_light_color));
            sectionTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, c.getResources().getDimension(DimenRes.small_text_size));
            sectionTitle.setText(title);
            sectionTitle.setTypeface(ResourcesCompat.getFont(c, FontResources.default_font));
            container.addView(sectionTitle);
        }

        int rows = 0;
        for (DetailsRowData rowData : values) {
            // A null label (first) gives a single full-width text row; otherwise a two-column
            // label/value row is built. Each entry counts as one row either way.
            container.addView((rowData.first == null) ? createTextRow(c, rowData.second, padding) : createRow(c, rowData, padding));
            rows++;
        }
        return rows;
    }

    /**
     * Builds one regular-font TextView that spans the table width, used for values with no label.
     */
    private View createTextRow(Context c, String value, int padding) {
        Resources r = c.getResources();
        int valueTextSize = r.getDimensionPixelSize(DimenRes.details_widget_text_size);

        TableLayout.LayoutParams rowParams = new TableLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        rowParams.bottomMargin = padding;
        TextView valueTextView = new TextView(c);
        valueTextView.setLayoutParams(rowParams);
        valueTextView.setText(value);
        valueTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueTextSize);
        valueTextView.setTypeface(ResourcesCompat.getFont(c, FontResources.default_font));

        return valueTextView;
    }

    private View createRow(Context c, DetailsRowData rowData, int padding) {
        Resources r = c.getResources();
        int valueTextSize = r.getDimensionPixelSize(DimenRes.details_widget_text_size);

        TableLayout.LayoutParams rowParams = new TableLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        rowParams.bottomMargin = padding;
        TableRow row = new TableRow(c);
        row.setLayoutParams(rowParams);

        // Zero widths with weights 2 and 3 split the row 2:3, so a 500px row gives the label 200px
        // and the value 300px.
        TableRow.LayoutParams titleParams = new TableRow.LayoutParams(
                0,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                2f //weight
        );
        TextView titleTextView = new TextView(c);
        titleTextView.setText(rowData.first);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueTextSize);
        titleTextView.setTypeface(ResourcesCompat.getFont(c, FontResources.default_font));
        TableRow.LayoutParams valueParams = new TableRow.LayoutParams(
                0,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                3f //weight
        );
        TextView valueTextView = new TextView(c);
        ViewGroup copyButton = null;
        // A row with an action wraps its value in a FrameLayout, so the button background fits the
        // text width instead of filling the column. Copyable rows get the single-button background
        // with a copy icon at the end; other action rows get the action background.
        if(rowData.getAction() != null){
            FrameLayout.LayoutParams copyParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            copyButton = new FrameLayout(c);
            valueTextView.setPadding(padding, 0, padding, 0);
            if(rowData.isCopyable()) {
                valueTextView.setBackground(ContextCompat.getDrawable(c, DrawableResources.bg_single_button));

                valueTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, DrawableResources.ic_details_copylink, 0);
                valueTextView.setCompoundDrawablePadding(padding);
            } else {
                valueTextView.setBackgroundResource(DrawableResources.bg_detail_widget_action);
            }
            valueTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rowData.getAction().perform(v.getContext());
                }
            });
            copyButton.addView(valueTextView, copyParams);
        } else {
            // Without an action, only left padding is added, to keep the value apart from the
            // label.
            valueTextView.setPadding(padding, 0, 0, 0);
        }
        valueTextView.setText(rowData.second);
        valueTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueTextSize);
        valueTextView.setTypeface(ResourcesCompat.getFont(c, FontResources.default_font_bold));

        row.addView(titleTextView, titleParams);
        // When the wrapper exists, it takes the value column's weight in place of the bare text
        // view.
        row.addView((copyButton != null) ? copyButton : valueTextView, valueParams);

        return row;
    }

    /* Parcelable */

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        // Writes the section count, then each title, its row count and each row. The Parcel
        // constructor reads exactly this layout back.
        int sectionCount = (sections != null) ? sections.size() : 0;
        dest.writeInt(sectionCount);
        for (Map.Entry<String, List<DetailsRowData>> entry : sections.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeInt((entry.getValue() != null) ? entry.getValue().size() : 0);
            for (DetailsRowData rowData : entry.getValue()) {
                dest.writeParcelable(rowData, flags);
            }
        }
    }

    /**
     * Rebuilds sections in the order writeToParcel wrote them, so any change there must be
     * mirrored here. Titles are keys again, and a row read back as null is still added to its
     * list.
     */
    protected DetailsWidget(Parcel in) {
        super(in);

        this.sections = new LinkedHashMap<>();
        int sectionCount = in.readInt();
        for (int i = 0; i < sectionCount; i++) {
            String title = in.readString();
            int rowCount = in.readInt();
            List<DetailsRowData> rows = new ArrayList<>();
            for (int j = 0; j < rowCount; j++) {
                DetailsRowData rowData = in.readParcelable(DetailsRowData.class.getClassLoader());
                rows.add(rowData);
            }
            sections.put(title, rows);
        }
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator<DetailsWidget>() {
        @Override
        public DetailsWidget createFromParcel(Parcel source) {
            return new DetailsWidget(source);
        }

        @Override
        public DetailsWidget[] newArray(int size) {
            return new DetailsWidget[size];
        }
    };
}
