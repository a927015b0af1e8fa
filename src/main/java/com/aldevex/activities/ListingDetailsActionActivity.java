package com.aldevex.activities;

import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.aldevex.R;
import com.aldevex.fragments.BaseDialogFragment;
import com.aldevex.apis.mra.model.MraPhoto;
import com.aldevex.apis.mra.model.PhotoOptions;
import com.aldevex.fragments.CommuteTimeFragment;
import com.aldevex.fragments.EditPhotoFragment;
import com.aldevex.fragments.MortgageRequestFragment;
import com.aldevex.fragments.PdfViewerFragment;
import com.aldevex.fragments.StreetViewFragment;
import com.aldevex.fragments.WebPageFragment;
import com.aldevex.listingdetails.WidgetType;
import com.aldevex.listingdetails.events.WidgetActionEvent;
import com.aldevex.listingdetails.models.Action;
import com.aldevex.search.HomeAnnotation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the screen of a widget action (extra "widgetAction", a WidgetActionEvent): the commute
 * addresses, a PDF ("pdf-view"), the street view ("street-view"), the mortgage form ("mortgage"),
 * a listing photo to edit ("edit-photo", value {"photo", "options"} as JSON), or any other action's
 * value as a web page. The listing, when there is one, comes as
 * "com.aldevex.ANNOTATION".
 */
public class ListingDetailsActionActivity extends BaseActivity implements StreetViewFragment.StreetViewListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listing_details_action);

        if (savedInstanceState == null) {
            WidgetActionEvent event = getIntent().getParcelableExtra("widgetAction");
            HomeAnnotation annotation = getIntent().getParcelableExtra(ListingDetailsActivity.EXTRA_ANNOTATION);
            Fragment fragment = event != null ? createFragment(event, annotation) : null;
            if (fragment == null) {
                finish();
                return;
            }
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, fragment, fragment.getClass().getSimpleName())
                    .commit();
        }
    }

    Fragment createFragment(WidgetActionEvent event, HomeAnnotation annotation) {
        if (event.getWidgetType() == WidgetType.CommuteTime) {
            return CommuteTimeFragment.newInstance(true, new CommuteTimeFragment.ApplyListener() {
                @Override
                public void onApply(BaseDialogFragment fragment) {
                    finish();
                }
            });
        }
        Action action = event.getAction();
        if (action == null || action.getValue() == null && !"street-view".equals(action.getType())
                && !"mortgage".equals(action.getType())) {
            return null;
        }
        switch (action.getType()) {
            case "pdf-view":
                return PdfViewerFragment.newInstance(action.getValue(), Uri.parse(action.getValue()).getLastPathSegment(), annotation);
            case "street-view":
                return annotation != null ? StreetViewFragment.newInstance(annotation) : null;
            case "mortgage":
                return annotation != null ? MortgageRequestFragment.newInstance(annotation) : null;
            case "edit-photo":
                try {
                    JSONObject photo = new JSONObject(action.getValue());
                    return EditPhotoFragment.newInstance(new MraPhoto(photo.getJSONObject("photo")), new PhotoOptions(photo.getJSONObject("options")));
                } catch (JSONException e) {
                    return null;
                }
            default:
                return WebPageFragment.newPageWithResource(action.getValue(), R.string.listing_details_title, "web");
        }
    }

    @Override
    public void onUserFarFromStart() {
        Toast.makeText(this, R.string.street_view_far_from_home, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onStreetViewUnavailable() {
        Toast.makeText(this, R.string.street_view_unavailable, Toast.LENGTH_LONG).show();
        finish();
    }
}
