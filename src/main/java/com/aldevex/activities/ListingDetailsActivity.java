package com.aldevex.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldevex.R;
import com.aldevex.analytics.HsAnalytics;
import com.aldevex.config.AppConfig;
import com.aldevex.http.BaseHttpService;
import com.aldevex.listingdetails.events.WidgetActionEvent;
import com.aldevex.listingdetails.views.HeaderView;
import com.aldevex.listingdetails.views.RequestInfoView;
import com.aldevex.listingdetails.widgets.CommuteTimeWidget;
import com.aldevex.listingdetails.widgets.HeaderWidget;
import com.aldevex.listingdetails.widgets.ListingDetailsWidget;
import com.aldevex.search.HomeAnnotation;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A listing's details: the header with its photos, price and address, the widgets the details
 * server (mraListingDetailsUrl) gives for the listing, and the request forms. Started with the
 * listing as extra "com.aldevex.ANNOTATION".
 */
public class ListingDetailsActivity extends BaseActivity {

    public static final String EXTRA_ANNOTATION = "com.aldevex.ANNOTATION";

    HomeAnnotation annotation;
    HeaderView headerView;
    LinearLayout widgetContainer;
    List<ListingDetailsWidget> widgets;
    CommuteTimeWidget commuteWidget;
    View commuteView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listing_details);

        annotation = getIntent().getParcelableExtra(EXTRA_ANNOTATION);
        if (annotation == null) {
            finish();
            return;
        }
        setTitle(annotation.title());

        headerView = findViewById(R.id.header_view);
        headerView.bindPriceAndAddress(annotation);
        headerView.setupPhotos((TextView) findViewById(R.id.page_counter), annotation);
        widgetContainer = findViewById(R.id.widget_container);

        new DetailsTask(this).execute(annotation.getListingKey());
        HsAnalytics.trackScreenView(this, "listing details");
    }

    /**
     * Back from the commute screen, the commute rows show the locations as they are now.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (commuteWidget != null && commuteView != null) {
            commuteWidget.populateRows(commuteView);
        }
    }

    /**
     * A widget's own action (such as editing the commute addresses) opens its action screen.
     */
    public void onEventMainThread(WidgetActionEvent event) {
        Intent intent = new Intent(this, ListingDetailsActionActivity.class);
        intent.putExtra("widgetAction", event);
        intent.putExtra(EXTRA_ANNOTATION, annotation);
        startActivity(intent);
    }

    void showWidgets(List<ListingDetailsWidget> loaded) {
        widgets = loaded;
        widgetContainer.removeAllViews();
        for (ListingDetailsWidget widget : loaded) {
            if (widget instanceof HeaderWidget) {
                headerView.bindWidget((HeaderWidget) widget, annotation);
            } else if (widget.hasContent()) {
                View view = widget.createView(getLayoutInflater());
                if (view != null) {
                    widgetContainer.addView(view);
                }
                if (widget instanceof CommuteTimeWidget) {
                    commuteWidget = (CommuteTimeWidget) widget;
                    commuteView = view;
                }
            }
        }
        widgetContainer.addView(new RequestInfoView(this, annotation, false, true, true, -1,
                AppConfig.getInstance().has("mraMortgageRequestUrl")));
    }

    void showError(String message) {
        TextView error = findViewById(R.id.details_error);
        error.setText(message);
        error.setVisibility(View.VISIBLE);
    }

    /**
     * Posts the listing key ("uid") and reads {"widgets": [...]}; widgets of unknown types are
     * left out.
     */
    static class DetailsTask extends AsyncTask<String, Void, List<ListingDetailsWidget>> {

        private final WeakReference<ListingDetailsActivity> activityRef;
        private final HomeAnnotation annotation;
        private Exception error;

        DetailsTask(ListingDetailsActivity activity) {
            this.activityRef = new WeakReference<>(activity);
            this.annotation = activity.annotation;
        }

        @Override
        protected List<ListingDetailsWidget> doInBackground(String... listingKeys) {
            try {
                String answer = BaseHttpService.getInstance().post(AppConfig.getInstance().getString("mraListingDetailsUrl"),
                        Collections.singletonMap("uid", listingKeys[0]));
                JsonObject json = JsonParser.parseString(answer).getAsJsonObject();
                if (!json.has("widgets")) {
                    throw new IllegalStateException(json.has("message") ? json.get("message").getAsString()
                            : "The listing details could not be loaded.");
                }
                List<ListingDetailsWidget> widgets = new ArrayList<>();
                for (JsonElement element : json.getAsJsonArray("widgets")) {
                    ListingDetailsWidget widget = ListingDetailsWidget.create(element.getAsJsonObject(), annotation);
                    if (widget != null) {
                        widgets.add(widget);
                    }
                }
                return widgets;
            } catch (Exception e) {
                error = e;
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<ListingDetailsWidget> widgets) {
            ListingDetailsActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) return;
            if (widgets != null) {
                activity.showWidgets(widgets);
            } else {
                activity.showError(error.getMessage());
            }
        }
    }
}
