/*
 * Shows a Street View panorama near the home annotation passed in its arguments and reports events
 * to the hosting activity through StreetViewListener. onAttach requires the activity to be that
 * listener, and onCreate reads the annotation and fetches the panorama asynchronously. On a fresh
 * start the panorama is sent to the annotation's coordinate and this fragment listens for the
 * resulting change. That change either reports that no panorama was found, or turns the camera
 * toward the home, warns when the panorama is far away, and stops listening.
 */
package com.aldevex.fragments;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;
import com.google.android.gms.maps.model.StreetViewPanoramaLocation;
import com.aldevex.search.Coordinate;
import com.aldevex.search.HomeAnnotation;

import timber.log.Timber;

public class StreetViewFragment extends com.google.android.gms.maps.SupportStreetViewPanoramaFragment implements StreetViewPanorama.OnStreetViewPanoramaChangeListener
{
    public static final String TAG = StreetViewFragment.class.getSimpleName();

    public interface StreetViewListener {
        public void onUserFarFromStart();
        public void onStreetViewUnavailable();
    }

    StreetViewPanorama map;

    HomeAnnotation annotation;

    StreetViewListener listener;

    public static StreetViewFragment newInstance(HomeAnnotation annotation)
    {
        StreetViewFragment frag = new StreetViewFragment();

        Bundle args = new Bundle();
        // The same key is read back in onCreate, so both must stay identical.
        args.putParcelable("com.aldevex.ANNOTATION", annotation);
        frag.setArguments(args);

        return frag;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host without the listener fails at attach time, not later when a callback would be
        // needed.
        if(!(activity instanceof StreetViewListener)) {
            throw new ClassCastException("Activity must implement " + StreetViewListener.class.getSimpleName());
        }
        else {
            listener = (StreetViewListener)getActivity();
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        annotation = getArguments().getParcelable("com.aldevex.ANNOTATION");

        getStreetViewPanoramaAsync(new OnStreetViewPanoramaReadyCallback(){
            @Override
            public void onStreetViewPanoramaReady(StreetViewPanorama googleMap) {
                map = googleMap;
                map.setPanningGesturesEnabled(true);
                map.setZoomGesturesEnabled(false);
                map.setUserNavigationEnabled(true);
                // After recreation with saved state, neither the position nor the change listener
                // is set, so no change callback runs.
                if (savedInstanceState == null)
                {
                    Coordinate c = annotation.getCoordinate();
                    LatLng ll = new LatLng(c.getLatitude(), c.getLongitude());

                    map.setOnStreetViewPanoramaChangeListener(StreetViewFragment.this);
                    // The 2000 is a search radius in meters around the coordinate.
                    map.setPosition(ll, 2000);
                }
            }
        });
    }

    // This is the method to check the starting location to see if it matches
    @Override
    public void onStreetViewPanoramaChange(StreetViewPanoramaLocation location)
    {
        // Skips callbacks that arrive once the view is gone or before the panorama is ready.
        if(getView() == null || map == null)
        {
            return;
        }
        // A null location means no panorama was found within the search radius.
        if(location == null)
        {
            if(listener != null) {
                listener.onStreetViewUnavailable();
            }
        }
        else
        {
            Location start = new Location("startlocation");
            start.setLatitude(location.position.latitude);
            start.setLongitude(location.position.longitude);

            Location end = new Location("endlocation");
            end.setLatitude(annotation.getCoordinate().getLatitude());
            end.setLongitude(annotation.getCoordinate().getLongitude());

            double distance = start.distanceTo(end);

            // distanceTo is in meters, so a panorama 200 m away triggers the warning, yet the
            // camera is still aimed below.
            if(distance > 150)
            {
                if(listener != null) {
                    listener.onUserFarFromStart();
                }
            }

            Timber.d("Start: " + start.toString());
            Timber.d("End: " + end.toString());

            // Degrees east of true north from the panorama to the home, so 90 makes the camera
            // face east.
            float bearing = start.bearingTo(end);

            Timber.d("Bearing: " + bearing);

            StreetViewPanoramaCamera.Builder builder =
                new StreetViewPanoramaCamera.Builder();

            builder.bearing(bearing);
            builder.tilt(0);
            builder.zoom(0);

            StreetViewPanoramaCamera cam = builder.build();
            Timber.d("Builder: " + cam.toString());
            // A duration of 0 makes the camera jump without animating.
            map.animateTo(cam, 0);
            // Only the first successful change aims the camera, so later user navigation is not
            // redirected or warned again.
            map.setOnStreetViewPanoramaChangeListener(null);

        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Once this is cleared, the null checks above keep callbacks away from a detached
        // activity.
        listener = null;
    }
}
