package com.aldevex.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.aldevex.BaseApplication;
import com.aldevex.FilterCriteria;
import com.aldevex.IdResources;
import com.aldevex.LayoutResources;
import com.aldevex.StringResources;
import com.aldevex.activities.ListingDetailsActivity;
import com.aldevex.analytics.AnalyticsEventFactory;
import com.aldevex.analytics.HsAnalytics;
import com.aldevex.chat.events.ChatListEvent;
import com.aldevex.chat.events.ChatMessageEvent;
import com.aldevex.chat.models.ChatConversation;
import com.aldevex.config.AppConfig;
import com.aldevex.events.AccountEvent;
import com.aldevex.events.AnnotationEvent;
import com.aldevex.events.NotificationEventBus;
import com.aldevex.exceptions.PermissionDeniedException;
import com.aldevex.homespotter.HomeSpotterMarker;
import com.aldevex.homespotter.HomeSpotterOverlayView;
import com.aldevex.homespotter.HomeSpotterPreview;
import com.aldevex.search.CoordinateRegionCenterSpan;
import com.aldevex.search.HomeAnnotation;
import com.aldevex.search.HomeOptions;
import com.aldevex.search.HomeSearchManager;
import com.aldevex.search.OptionItem;
import com.aldevex.search.OptionList;
import com.aldevex.search.PropertyField;
import com.aldevex.search.SearchCallback;
import com.aldevex.search.SearchCriteriaFactory;
import com.aldevex.util.DisplaySettings;
import com.aldevex.util.LocationHelper;
import com.aldevex.util.LocationProvider;
import com.aldevex.util.PermissionUtils;
import com.aldevex.views.NavigationMenuView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import timber.log.Timber;

public class HomeSpotterFragment extends BaseDialogFragment
		implements SensorEventListener, SearchCallback, HomeSpotterPreview.HomeSpotterPreviewListener {
	public static final String TAG = HomeSpotterFragment.class.getSimpleName();

	protected HomeSpotterOverlayView overlayView;
	protected OverlayRenderThread overlayThread;

	private TextView filterButton;

	/**
	 * Used to capture the camera feed and display it on the background.
	 */
	private HomeSpotterPreview previewView;

	private NavigationMenuView navigationMenu;

	/**
	 * The search manager used to find the nearby listings.
	 */
	private HomeSearchManager searchManager;

	/**
	 * Used to request orientation updates from the sensor manager.
	 */
	private SensorManager sensorManager;

	/**
	 * The listener for this fragment's events.
	 */
	protected HomeSpotterListener listener;

	/**
	 * The view displayed when the overlay is getting re-positioned by the search manager.
	 */
	private View updatingView;

	/**
	 * The list of available status options from the app config.
	 */
	private OptionList propertyStatusOptions;

	/**
	 * The last used filter criteria.
	 */
	private FilterCriteria filterCriteria;

	/**
	 * The radius, in meters, used by the last search query.
	 */
	protected int searchRadius;

	/**
	 * The minimum and maximum radii searched, in meters
	 */
	private int minSearchRadius;
	private int maxSearchRadius;

	/**
	 * The most recent device location.
	 */
	protected Location currentLocation;
	private LocationProvider locationProvider;

	/**
	 * The most recent sample from the accelerometer.
	 */
	private float[] accelerometerValues = new float[3];

	/**
	 * The most recent sample from the magnetometer.
	 */
	private float[] magneticValues = new float[3];

	/**
	 * Rolling history of tilt samples.
	 */
	private List<Float> tiltHistory = new ArrayList<Float>();
	private int tiltHistoryIndex;

	/**
	 * Rolling history of rotation samples.
	 */
	private List<float[]> rotationHistory = new ArrayList<float[]>();
	private int rotationHistoryIndex;

	/**
	 * The current rotation of the device screen in degrees.
	 */
	protected int screenRotation = 0;

	/**
	 * Storage for the inclination and rotation matrix as outputs by the SensorManager.
	 */
	private float[] rotationMatrix = new float[9];
	private float[] inclinationMatrix = new float[9];

	/**
	 * The result of remapping the rotation matrix for the current device orientation.
	 */
	private float[] remappedMatrix = new float[9];

	/**
	 * Resultant orientation data values, from -180 to 180 degrees, each in the following order:
	 * azimuth, tilt, roll
	 */
	protected float[] smoothedOrientation = new float[3];
	private float[] orientationAngles = new float[3];

	private boolean hasMagneticReading;
	private boolean compassCalibrated;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// If the activity does not implement the listener, listener stays null and close
			// requests are skipped.
			listener = (HomeSpotterListener) activity;
		} catch (ClassCastException cce) {
			Timber.e(cce, "HomeSpotterFragmentListener must be implemented by the parent activity");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		searchRadius = 1200;

		searchManager = new HomeSearchManager();

		sensorManager = (SensorManager) BaseApplication.requireInstance().getSystemService(Context.SENSOR_SERVICE);

		propertyStatusOptions = AppConfig.getInstance().getOptionList("mraFilterPropertyStatusList");

		if (BaseApplication.isTabletDevice() && getActivity() != null) {
			int orientation = getResources().getConfiguration().orientation;
			switch (orientation) {
				case Configuration.ORIENTATION_PORTRAIT:
					screenRotation = 90;
					break;
				case Configuration.ORIENTATION_LANDSCAPE:
					screenRotation = 0;
					break;
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		releasePreview();
	}

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(LayoutResources.fragment_home_spotter, container, false);

		if (root != null) {
			previewView = (HomeSpotterPreview) root.findViewById(IdResources.preview_view);
			previewView.setHomeSpotterPreviewListener(this);

			overlayView = (HomeSpotterOverlayView) root.findViewById(IdResources.overlay_view);

			navigationMenu = (NavigationMenuView) root.findViewById(IdResources.navigation_menu);
			if (navigationMenu != null) {
				navigationMenu.select(NavigationMenuView.MenuButton.HomeSpotter);
			}

			updatingView = root.findViewById(IdResources.updating_view);

			filterButton = (TextView) root.findViewById(IdResources.filter_button);
			if (filterButton != null) {
				updateFilterLabel(null);

				filterButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onFilterClicked();
					}
				});
			}
		}

		return root;
	}

	/**
	 * Set the screen rotation, in degrees, used to remap the sensor coordinates.
	 */
	public void setScreenRotation(int degrees) {
		screenRotation = degrees;
	}

	@Override
	public int getLayoutId() {
		return StringResources.homespotter;
	}

	@Override
	public String getFragmentTag() {
		return TAG;
	}

	private void releasePreview() {
		previewView.release();
	}

	/**
	 * Unregister the sensor manager from the available sensors.
	 */
	private void unregisterSensors() {
		// Dropping the callback stops search results from reaching a paused fragment.
		// registerSensors restores it.
		if (searchManager != null) searchManager.setCallback(null);

		if (sensorManager != null) sensorManager.unregisterListener(this);
	}

	/**
	 * Register with the sensor manager to receive sensor updates.
	 */
	private void registerSensors() {
		if (searchManager != null) searchManager.setCallback(this);

		if (sensorManager != null) {
			// From API 19 the four-argument overload also passes a maximum report latency. The
			// accelerometer is sampled at game rate, faster than the magnetometer.
			if (Build.VERSION.SDK_INT >= 19) {
				sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_UI, 32);
				sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME, 32);
			} else {
				sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_UI);
				sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
			}
		}
	}

	/**
	 * Ask the user for permission to use the camera for the home spotter preview.
	 */
	@Override
	public void onCameraPermissionNeeded() {
		PermissionUtils.requestPermission(getActivity(),
				getString(StringResources.permission_home_spotter_camera), 4, "android.permission.CAMERA");
	}

	@Override
	public void onViewingAnglesChanged(float verticalAngle, float horizontalAngle) {
		overlayView.setVerticalViewingAngle(verticalAngle);
		overlayView.setHorizontalViewingAngle(horizontalAngle);
	}

	/**
	 * Turn off any enabled status toggles that match an option of the configured status list.
	 */
	private void removeStaleStatusFilters() {
		// This acts only when the criteria already hold boolean fields and at least one status
		// option value.
		if (filterCriteria == null
			|| filterCriteria.getBooleanFieldNames().size() == 0) {
			return;
		}

		OptionList options = AppConfig.getInstance().getOptionList("mraFilterPropertyStatusList");
		Set<String> booleans = new HashSet<String>(filterCriteria.getBooleanFieldNames());
		ArrayList<OptionItem> currentFilters = filterCriteria.getOptionValues(PropertyField.PROPERTY_STATUS);

		// make sure we have at least 1 filter option
		if (currentFilters == null || currentFilters.isEmpty()) {
			return;
		}

		// A toggle named "<option>PropertyStatusToggle" is switched off when "<option>" is in the
		// configured status list. A toggle whose option is not configured is left as it is.
		for (String field : booleans) {
			if (field != null
				&& field.contains("PropertyStatusToggle")
				&& filterCriteria.getBooleanValue(field)
				&& options.findByValue(field.replace("PropertyStatusToggle", "")) != null)
			{
				filterCriteria.setBooleanValue(field, false);
			}
		}
	}

	protected void selectMls(int mlsId) {
		DisplaySettings settings = DisplaySettings.getInstance();
		// -1 means no MLS and never changes the selection.
		if (mlsId != -1 && mlsId != settings.getSelectedMls()) {
			settings.setSelectedMls(mlsId);
		}
	}

	@Override
	public void onPreviewError(String message) {
		Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
		if (listener != null) listener.onClose();
	}

	/**
	 * Start a search for any listings within the search radius surrounding our current location.
	 */
	public void searchAroundLocation(int radius) {

		// The criteria are built once, on the first search: from the configured category if it
		// parses, otherwise empty. Later searches reuse them.
		if (filterCriteria == null) {
			String savedFilterCriteria = AppConfig.getInstance().getString("mraHomeSpotterCategory");

			if (savedFilterCriteria != null) {
				filterCriteria = SearchCriteriaFactory.create(savedFilterCriteria);
			}

			if (filterCriteria == null) {
				filterCriteria = new FilterCriteria();
			}

			// make sure any defaults we add aren't always on (if defaults were removed in config)
			removeStaleStatusFilters();

			if (!LocationHelper.isVowAccepted()) {
				filterCriteria.clearVowRestrictedFields();
			}

			filterCriteria.setMapSearchMode(true);
			filterCriteria.setLocationSearchType(HomeOptions.SearchType.GPS);

			updateFilterLabel(null);
		}

		// length in meters of one degree of latitude and longitude at the current latitude
		double latitudeRadians = currentLocation.getLatitude() * 2 * Math.PI / 360;
		double latInMeters = 111132.92 + (-559.82 * Math.cos(2 * latitudeRadians)) + (1.175 * Math.cos(4 * latitudeRadians)) + (-0.0023 * Math.cos(6 * latitudeRadians));
		double longInMeters = (111412.84 * Math.cos(latitudeRadians)) + (-93.5 * Math.cos(3 * latitudeRadians)) + (0.118 * Math.cos(5 * latitudeRadians));

		// Convert the radius in meters to degree spans. At the equator one degree of latitude is
		// about 110574 m and one of longitude about 111320 m, so a 1200 m radius gives spans of
		// about 0.01085 and 0.01078 degrees. Longitude degrees shrink towards the poles, so the
		// longitude span grows there.
		filterCriteria.setLocationSearchRegion(new CoordinateRegionCenterSpan(currentLocation.getLatitude(),
				currentLocation.getLongitude(), (double) radius / latInMeters, (double) radius / longInMeters));

		searchRadius = radius;

		// minSearchRadius starts at 0, so positive radii only ever raise maxSearchRadius. The
		// first search sets it to the initial 1200.
		if (radius < minSearchRadius) {
			minSearchRadius = radius;
		} else if (radius > maxSearchRadius) {
			maxSearchRadius = radius;
		}

		// The updating view shows while the search runs. onSearchComplete hides it again.
		searchManager.search(filterCriteria);
		if (updatingView != null) {
			updatingView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Refresh the display of elements in the overlay view.
	 */
	protected void setOverlayAnnotations(List<HomeSpotterMarker> annotations) {
		if (overlayView != null) overlayView.setAnnotations(annotations);
	}

	@Override
	public void onSearchCancelled(FilterCriteria filter) {
		// do nothing
	}

	@Override
	public void onSearchComplete(FilterCriteria filter, List<HomeAnnotation> annotations,
			int resultCount) {

		if (updatingView != null) {
			updatingView.setVisibility(View.GONE);
		}

		Timber.d(annotations.size() + " results were found from the search query");

		// widen the search, up to 1600 meters, when too few results were found
		if (annotations.size() < 25 && searchRadius >= maxSearchRadius && searchRadius < 1600) {
			// Widen only when the current search is already the largest radius tried. Each step is
			// 1.5 times the last, capped at 1600: 1200 grows to 1800, which is capped to 1600. At
			// 1600 the condition above fails, so widening stops and whatever was found is shown.
			int larger = (int) (searchRadius * 1.5);
			searchAroundLocation(larger <= 1600 ? larger : 1600);
		} else {
			SortAnnotationsTask task = new SortAnnotationsTask(annotations);
			task.execute();
		}
	}

	@Override
	public void onSearchError(FilterCriteria filter, Exception e) {
		if (getActivity() != null) {
			AlertDialog dialog = new AlertDialog.Builder(getActivity())
					.setTitle(StringResources.error)
					.setMessage("There was a problem locating any homes in the area. Would you " +
							"like to try searching the area again?")
					.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							searchAroundLocation(searchRadius);
						}
					}).setNeutralButton("Close", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (listener != null) {
								listener.onClose();
							}
						}
					}).create();
			dialog.show();
		}
	}

	@Override
	public void onSearchStarted(FilterCriteria filter) {
		// do nothing
	}

	@Override
	public void onNoResults(FilterCriteria filter) {
		onSearchComplete(filter, new ArrayList<HomeAnnotation>(), 0);
	}

	@Override
	public List<HomeAnnotation> filterResults(FilterCriteria filter,
			List<HomeAnnotation> annotations, int resultType) {
		// do nothing
		return annotations;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// do nothing
	}

	/**
	 * Determine whether the overlay processing is idle so that others can ensure
	 * that the overlay doesn't get out of sync.
	 */
	public boolean isOverlayIdle() {
		// A detached fragment or a missing overlay counts as idle.
		return !isAdded() || overlayView == null || overlayView.isIdle();
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		switch (event.sensor.getType()) {
			case (Sensor.TYPE_ACCELEROMETER):

				// smooth the values
				float[] workingAccelerometerValues = event.values.clone();
				workingAccelerometerValues = lowPassFilter(workingAccelerometerValues, accelerometerValues);
				accelerometerValues = workingAccelerometerValues;

				break;

			case (Sensor.TYPE_MAGNETIC_FIELD):

				// smooth the values
				float[] workingMagneticValues = event.values.clone();
				workingMagneticValues = lowPassFilter(workingMagneticValues, magneticValues);
				magneticValues = workingMagneticValues;
				hasMagneticReading = true;

				break;

			default:
				// Other sensor types return here and never trigger a recomputation.
				return;
		}

		// A field magnitude between 20 and 70 sets compassCalibrated. From then on this block is
		// skipped for the life of the fragment.
		if (magneticValues != null && !compassCalibrated) {
			double length = Math.sqrt(Math.pow(magneticValues[0], 2) + Math.pow(magneticValues[1], 2) + Math.pow(magneticValues[2], 2));
			if ((length < 20 || length > 70) && compassCalibrated) {
				compassCalibrated = false;
				Toast.makeText(getActivity(), "Compass heading may be inaccurate. Move away from any interference or re-calibrate your phone by waving it in a figure eight.", Toast.LENGTH_LONG).show();
			} else if (length >= 20 && length <= 70) {
				compassCalibrated = true;
			}
		}

		// magneticValues starts as all zeros. hasMagneticReading keeps a rotation matrix from
		// being built before a real magnetometer sample has arrived.
		if (magneticValues != null && accelerometerValues != null && hasMagneticReading) {
			// getRotationMatrix returns false when gravity is too weak to define a frame, for
			// example in free fall. In that case the smoothed orientation is left unchanged.
			if (SensorManager.getRotationMatrix(rotationMatrix, inclinationMatrix, accelerometerValues, magneticValues)) {
				int xAxis;
				int yAxis;

				// Any rotation other than 0, 90, 180 or 270 falls back to the unrotated axes. On
				// tablets onCreate sets 90 for portrait, and setScreenRotation can override it.
				switch (screenRotation) {
					case (0):
					default:
						xAxis = SensorManager.AXIS_X;
						yAxis = SensorManager.AXIS_Y;
						break;

					case (90):
						xAxis = SensorManager.AXIS_Y;
						yAxis = SensorManager.AXIS_MINUS_X;
						break;

					case (180):
						xAxis = SensorManager.AXIS_MINUS_X;
						yAxis = SensorManager.AXIS_MINUS_Y;
						break;

					case (270):
						xAxis = SensorManager.AXIS_MINUS_Y;
						yAxis = SensorManager.AXIS_X;
						break;
				}

				// adjust the coordinate system to our current orientation
				SensorManager.remapCoordinateSystem(rotationMatrix, xAxis, yAxis, remappedMatrix);

				// get the orientation angles, returned in radians
				orientationAngles = SensorManager.getOrientation(remappedMatrix, orientationAngles);

				// Entry 8 is the cosine of the angle between the screen normal and world up.
				// Remapping only swaps the x and y axes, so it reads the same for every screen
				// rotation.
				float tilt = (float) Math.acos(remappedMatrix[8]); // roughly 0 to PI

				// only samples with a tilt between roughly 25 and 155 degrees are used
				boolean tooTilted = tilt < 0.43633232f || tilt > 2.7052603f;
				// While the device is too flat or points too far down, azimuth stays 0 and the raw
				// tilt is used, since the history has just been cleared.
				float azimuth = 0;

				if (tooTilted) {
					// clear out the history
					clearHistory();
				} else {
					addRotationSample(remappedMatrix);
					addTiltSample(tilt);
					azimuth = computeAzimuth();
					tilt = currentTilt();
				}

				// convert to degrees
				orientationAngles[0] = (float) Math.toDegrees(azimuth);
				orientationAngles[1] = (float) Math.toDegrees(tilt);
				// Only roll is taken from getOrientation. Entries 0 and 1 are replaced by the
				// averaged azimuth and tilt above.
				orientationAngles[2] = (float) Math.toDegrees(orientationAngles[2]);

				// apply a low pass filter on the orientation values
				smoothedOrientation = smoothOrientation(orientationAngles, smoothedOrientation);
			}
		}
	}

	private void addTiltSample(float tilt) {
		// This is a 40-slot ring. Once full, the oldest slot at the index is removed and the new
		// sample goes in its place, so the size stays at 40. Before that, the index equals the
		// size, so add() appends.
		if (tiltHistory.size() == 40) {
			tiltHistory.remove(tiltHistoryIndex);
		}

		tiltHistory.add(tiltHistoryIndex++, tilt);
		tiltHistoryIndex %= 40;
	}

	private float currentTilt() {
		return averageTilt(tiltHistory);
	}

	private void addRotationSample(float[] rotation) {
		if (rotationHistory.size() == 40) {
			rotationHistory.remove(rotationHistoryIndex);
		}

		// remappedMatrix is one array reused for every event, so each sample must be a copy.
		// Storing the reference would make all 40 history entries the same latest matrix.
		rotationHistory.add(rotationHistoryIndex++, rotation.clone());
		rotationHistoryIndex %= 40;
	}

	private float computeAzimuth() {
		float[] averages = averageRotation(rotationHistory);
		// Entries 2 and 5 of the averaged matrix are averaged instead of the angles themselves.
		// This keeps headings on either side of +/-180 from cancelling out. For example, 179 and
		// -179 degrees would average to 0 as angles.
		return (float) Math.atan2(-averages[2], -averages[5]);
	}

	private void clearHistory() {
		rotationHistory.clear();
		rotationHistoryIndex = 0;
		tiltHistory.clear();
		tiltHistoryIndex = 0;
	}

	private float averageTilt(List<Float> values) {
		float total = 0;

		for (Float value : values) {
			total += value;
		}

		// This is never empty when called, because a sample is always added just before. An empty
		// list would give 0/0, which is NaN.
		return total / values.size();
	}

	private float[] averageRotation(List<float[]> values) {
		float[] sums = new float[9];
		int size = values.size();

		for (float[] sample : values) {
			for (int i = 0; i < 9; i++) {
				sums[i] += sample[i];
			}
		}

		for (int i = 0; i < 9; i++) {
			sums[i] /= size;
		}

		return sums;
	}

	/**
	 * Move the smoothed angles a quarter of the way towards the new angles.
	 */
	private float[] smoothOrientation(float[] values, float[] smoothedValues) {
		final float ALPHA = 0.25f;

		// normalize the differences so that the angles wrap around correctly at +/-180 degrees

		for (int i = 0; i < values.length; i++) {
			// Worked example: smoothed 170 and new -170 differ by -340, which normalizes to 20. A
			// quarter of that moves the value to 175, not back across 0.
			final float diff = normalizeAngle(values[i] - smoothedValues[i]);
			smoothedValues[i] += normalizeAngle(ALPHA * diff);
		}

		return smoothedValues;
	}

	/**
	 * The result is in [-180, 180).
	 */
	private float normalizeAngle(float angle) {
		while (angle >= 180) angle -= 360.0f;
		while (angle < -180) angle += 360.0f;
		return angle;
	}

	/**
	 * Provide a reasonable means of filtering out rapid changes in values.
	 */
	private float[] lowPassFilter(float[] input, float[] output) {
		final float ALPHA = 0.25f;

		// Keeps 25% of the previous value and takes 75% of the new one. With old 10 and new 20 the
		// result is 17.5. The stored array is updated in place.
		output[0] = (output[0] * ALPHA) + (input[0] * (1 - ALPHA));
		output[1] = (output[1] * ALPHA) + (input[1] * (1 - ALPHA));
		output[2] = (output[2] * ALPHA) + (input[2] * (1 - ALPHA));

		return output;
	}

	/**
	 * Create marker objects for the first 25 annotations in our list, sorted by descending
	 * distance and clustered by bearing.
	 */
	protected List<HomeSpotterMarker> buildAnnotationMarkers(List<HomeAnnotation> annotations) {
		List<HomeSpotterMarker> markers = new ArrayList<HomeSpotterMarker>();

		// The list arrives sorted by ascending distance, so this keeps the 25 nearest listings.
		// Sorting the subList below reorders those entries in the backing list as well.
		if (annotations.size() > 25) {
			annotations = annotations.subList(0, 25);
		}

		Collections.sort(annotations, new Comparator<HomeAnnotation>() {
			@Override
			public int compare(HomeAnnotation lhs, HomeAnnotation rhs) {
				// lowest sort key goes first
				return lhs.getSortKey() - rhs.getSortKey();
			}
		});

		for (HomeAnnotation annotation : annotations) {
			HomeSpotterMarker marker = new HomeSpotterMarker(new HomeAnnotation(annotation), currentLocation);
			markers.add(marker);
		}

		// Farthest markers come first. The clustering loop therefore makes the farther marker the
		// cluster that absorbs nearer markers on the same bearing.
		Collections.sort(markers, new ByDistanceDescComparator());

		clusterAnnotations(markers);

		return markers;
	}

	private void clusterAnnotations(List<HomeSpotterMarker> markers) {
		final List<HomeSpotterMarker> toRemove = new ArrayList<HomeSpotterMarker>();
		final String DEFAULT_CLUSTER_TYPE = HomeOptions.PropertyType.GENERIC_CLUSTER.getName();
		final OptionItem clusterOption = new OptionItem(DEFAULT_CLUSTER_TYPE, DEFAULT_CLUSTER_TYPE);

		// Markers already absorbed are skipped both as cluster and as member, so each marker ends
		// up in at most one cluster.
		for (int i = 0; i < markers.size(); i++) {
			final HomeSpotterMarker cluster = markers.get(i);

			if (toRemove.contains(cluster)) continue;

			for (int j = 0; j < markers.size(); j++) {
				if (i == j) continue;

				final HomeSpotterMarker marker = markers.get(j);

				if (toRemove.contains(marker)) continue;

				// use overlapping bearing as a crude way to find markers which are right behind each other
				if (Math.abs(cluster.getBearing() - marker.getBearing()) < 0.2) {
					final HomeAnnotation newCluster = cluster.getAnnotation();

					// The first time a marker gains a member, a copy of itself becomes its first
					// child and its type becomes the generic cluster. This keeps the original
					// listing reachable from the cluster.
					if (newCluster.getChildCount() == 0) {
						newCluster.addChild(new HomeAnnotation(newCluster));
						newCluster.setPropertyType(clusterOption);
					}

					// A member that is itself a cluster contributes its children rather than
					// itself, so clusters stay one level deep.
					if (marker.getAnnotation().getChildCount() == 0) {
						newCluster.addChild(new HomeAnnotation(marker.getAnnotation()));
					} else {
						for (HomeAnnotation child : marker.getAnnotation().getChildren()) {
							newCluster.addChild(new HomeAnnotation(child));
						}
					}

					// put annotation in our to-be-removed list
					toRemove.add(marker);
				}
			}
		}

		// Removal waits until after the loops so the indices used while iterating stay valid.
		for (HomeSpotterMarker markerToRemove : toRemove) {
			markers.remove(markerToRemove);
		}
	}

	/**
	 * Show the status filter dialog for the configured status field.
	 */
	protected void onFilterClicked() {
		Bundle statusField = findStatusFieldBundle();

		showStatusFilterDialog(statusField);
	}

	private Bundle findStatusFieldBundle() {
		ArrayList<Bundle> searchFieldList = AppConfig.getInstance().getBundleList("mraSearchFieldList");

		if (searchFieldList != null) {
			for (Bundle field : searchFieldList) {
				String fieldName = field.getString("fieldName");
				if (PropertyField.PROPERTY_STATUS.getName().equals(fieldName)) {
					return field;
				}
			}
		}

		return null;
	}

	protected void showStatusFilterDialog(Bundle statusField) {
		if (statusField == null) {
			return;
		}

		String fieldName = statusField.getString("fieldName");
		OptionSelectDialogFragment newFragment = new OptionSelectDialogFragment();
		newFragment.setDialogTitle(getStringOrNull(StringResources.status_filter_title));
		newFragment.onFilterChanged(fieldName);
		newFragment.setMultiSelect(statusField.getBoolean("multipleSelections"));
		newFragment.setOptionList(propertyStatusOptions);

		List<OptionItem> selectedItems = null;

		if (filterCriteria != null) {
			selectedItems = filterCriteria.getOptionValues(fieldName);
		}

		// With no status values in the criteria, every configured option is preselected.
		if (selectedItems == null) {
			selectedItems = propertyStatusOptions.filteredItems(null);
		}

		if (selectedItems != null && !selectedItems.isEmpty()) {
			newFragment.setSelectedItems(selectedItems);
		}

		newFragment.setSelectionListener(new OptionSelectDialogFragment.OptionSelectListener() {
			@Override
			public void onItemsSelected(OptionSelectDialogFragment caller, List<OptionItem> selections) {
				applyStatusFilter(selections);
			}
		});

		FragmentNavigator.showDialog(getFragmentManager(), newFragment);
	}

	protected boolean checkVowAgreement(FilterCriteria filter) {
		if (filter.requiresVowAgreement() && !LocationHelper.isVowAccepted()) {
			LocationHelper.showVowAgreement(getFragmentManager(), filter);
			return false;
		}

		return true;
	}

	/**
	 * Apply the selected status options to a copy of the filter criteria and search again.
	 */
	protected void applyStatusFilter(List<OptionItem> selections) {
		if (filterCriteria == null) return;

		// An empty or null selection falls back to the configured defaults, never to "no status".
		if (selections == null || selections.size() == 0) {
			selections = defaultStatusOptions(null);
		}

		// The change is made on a copy so the current criteria stay untouched if the VOW agreement
		// is still pending.
		FilterCriteria filter = filterCriteria.createCopy();
		filter.setOptionValues(PropertyField.PROPERTY_STATUS, new ArrayList<OptionItem>(selections));

		if (checkVowAgreement(filter)) {
			filterCriteria = filter;

			updateFilterLabel(selections);

			// start a new search for the same location using the same radius
			searchAroundLocation(searchRadius);

			// clear data
			overlayView.setAnnotations(null);
		}
	}

	public void applyFilterCriteria(FilterCriteria filter) {
		filterCriteria = filter;

		updateFilterLabel(filter.getOptionValues(PropertyField.PROPERTY_STATUS));

		searchAroundLocation(searchRadius);

		// clear data
		overlayView.setAnnotations(null);
	}

	/**
	 * Set the button text to reflect the update filter selections. If no specific status options
	 * are supplied, use the ones currently in the filter, or the defaults if none are selected.
	 */
	private void updateFilterLabel(List<OptionItem> selections) {
		if (filterButton == null) return;

		if (selections == null) {
			// check if the property status field is present in the config and use that bundle
			Bundle fieldBundle = findStatusFieldBundle();
			if (fieldBundle == null) return;

			String fieldName = fieldBundle.getString("fieldName");
			if (filterCriteria != null) {
				selections = filterCriteria.getOptionValues(fieldName);
			}

			if (selections == null || selections.size() == 0) {
				selections = defaultStatusOptions(fieldBundle);
			}
		}

		String text;

		// One selection shows its label. Any other count, including zero, shows the number
		// selected.
		if (selections.size() == 1 && selections.get(0) != null) {
			text = String.format(getString(StringResources.status_filter_label), selections.get(0).getLabel());
		} else {
			text = String.format(getString(StringResources.status_filter_label), getString(StringResources.selected, selections.size()));
		}

		filterButton.setText(text);
	}

	private List<OptionItem> defaultStatusOptions(Bundle statusField) {
		if (statusField == null) {
			statusField = findStatusFieldBundle();
		}

		List<OptionItem> defaultOptions = new ArrayList<OptionItem>();

		if (statusField == null) {
			// default to active if nothing is configured
			defaultOptions.add(propertyStatusOptions.findByName(HomeOptions.PropertyStatus.ACTIVE.getName()));
		} else if (statusField.containsKey("defaultValueList")) {
			for (String defaultValue : statusField.getStringArrayList("defaultValueList")) {
				defaultOptions.add(propertyStatusOptions.findByValue(defaultValue));
			}
		} else if (statusField.containsKey("defaultValue")) {
			String defaultValue = statusField.getString("defaultValue");
			defaultOptions.add(propertyStatusOptions.findByValue(defaultValue));
		}

		return defaultOptions;
	}

	public void restartPreview() {
		if (previewView != null) {
			previewView.stopPreview();
			previewView.startPreview();
		}
	}

	private void openListingDetails(final HomeAnnotation annotation) {
		if (getActivity() != null) {
			Intent intent = new Intent(getActivity(), ListingDetailsActivity.class);
			intent.putExtra("com.aldevex.ANNOTATION", annotation);
			intent.putExtra("navigationMenuButton", 7);

			getActivity().startActivityForResult(intent, 7);

			HsAnalytics.logEvent("ldp", "open ldp", "from homespotter", "ViewListingDetails", null, annotation);
			HsAnalytics.sendEvent(AnalyticsEventFactory.createLdpSharedEvent("Connect LDP Opened", annotation, "source", "ar"));
		}
	}

	public void onEvent(AnnotationEvent event) {
		if (getActivity() == null) return;

		HomeAnnotation annotation = event.getAnnotation();

		switch (event.getType()) {
			case Selected:
				// With MLS switching on, tapping a listing from another MLS switches the selected
				// MLS instead of opening it. Any open grouped list is then refreshed.
				if (AppConfig.getInstance().getBoolean("mraMlsSwitchingEnabled") && !isInCurrentMls(annotation)) {
					selectMls(annotation.getMlsId());
					GroupedAnnotationsFragment groupedFragment = (GroupedAnnotationsFragment)
							FragmentNavigator.findFragment(getFragmentManager(), GroupedAnnotationsFragment.TAG);
					if (groupedFragment != null) {
						groupedFragment.refreshAnnotations();
					}
				} else if (annotation.getChildCount() > 1) {
					// if there are several children, show the grouped properties list
					GroupedAnnotationsFragment groupedFragment = GroupedAnnotationsFragment.newInstance(annotation);
					FragmentNavigator.showDialog(getFragmentManager(), groupedFragment);
				} else {
					openListingDetails(annotation);
				}
				break;
		}
	}

	protected boolean isInCurrentMls(HomeAnnotation annotation) {
		if (annotation == null) return false;

		// Restricted annotations always count as belonging to the current MLS.
		return annotation.isRestricted() || annotation.getMlsId() == DisplaySettings.getInstance().getSelectedMls();
	}

	public void showMenu() {
		if (navigationMenu != null) {
			navigationMenu.show();
		}
	}

	class OverlayRenderThread extends Thread {

		private boolean running = false;

		public OverlayRenderThread() { }

		public void startRendering() {
			this.running = true;
			super.start();
		}

		public void stopRendering() {
			this.running = false;
			// The interrupt wakes the 16 ms sleep so the loop sees running == false without
			// waiting out the delay.
			this.interrupt();
			overlayThread = null;
		}

		@Override
		public void run() {
			while (running) {
				try {
					overlayView.updateOrientation(smoothedOrientation, screenRotation);
					Thread.sleep(16);  // try for 60 frames per second
				} catch (InterruptedException e) {
					// do nothing (allow loop boolean to handle things)
				}
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// stopRendering also nulls overlayThread. onResume then builds a fresh thread, because a
		// Thread can only be started once.
		overlayThread.stopRendering();

		unregisterSensors();
		locationProvider.stopUpdates();

		NotificationEventBus.unregisterHandler(this);
	}

	@Override
	public void onResume() {
		super.onResume();

		NotificationEventBus.registerIfAbsent(this);

		registerSensors();

		// force an event in case we don't actually get the updates
		locationProvider = new LocationProvider(getActivity());
		try {
			Location location = locationProvider.getLastKnownLocation();
			if (location != null) onEvent(new LocationProvider.LocationChangedEvent(location));
			locationProvider.startUpdates();
		} catch (PermissionDeniedException e) {
			PermissionUtils.requestPermission(getActivity(), null, 0, e.getNeededPermissions());
		}

		// A new thread is needed after each pause, since a stopped Thread cannot be restarted.
		if (overlayThread == null) {
			overlayThread = new OverlayRenderThread();
		}

		overlayThread.startRendering();

		// The VOW agreement can be declined while paused, so restricted fields are cleared and the
		// label refreshed.
		if (filterCriteria != null && filterCriteria.requiresVowAgreement() && !LocationHelper.isVowAccepted()) {
			filterCriteria.clearVowRestrictedFields();
			updateFilterLabel(null);
		}
	}

	/**
	 * Listener interface for home spotter fragment events.
	 */
	public interface HomeSpotterListener {

		void onClose();

	}

	/**
	 * Marker comparator that sorts by descending distance from the user (us).
	 */
	class ByDistanceDescComparator implements Comparator<HomeSpotterMarker> {

		@Override
		public int compare(HomeSpotterMarker lhs, HomeSpotterMarker rhs) {
			double distance1 = lhs.getLocation().distanceTo(currentLocation);
			double distance2 = rhs.getLocation().distanceTo(currentLocation);

			if (distance1 == distance2) {
				return 0;
			} else {
				return distance1 > distance2 ? -1 : 1;
			}
		}

		@Override
		public boolean equals(Object o) {
			return false;
		}

	}

	/**
	 * Annotation comparator that sorts by ascending distance from the user (us).
	 */
	class ByDistanceAscComparator implements Comparator<HomeAnnotation> {

		@Override
		public int compare(HomeAnnotation lhs, HomeAnnotation rhs) {
			double distance1 = lhs.getLocation().distanceTo(currentLocation);
			double distance2 = rhs.getLocation().distanceTo(currentLocation);

			if (distance1 == distance2) {
				return 0;
			} else {
				return distance1 > distance2 ? 1 : -1;
			}
		}

		@Override
		public boolean equals(Object o) {
			return false;
		}

	}

	/**
	 * AsyncTask for sorting a list of annotations in the background.
	 */
	class SortAnnotationsTask extends AsyncTask<Void, Void, Void> {

		private List<HomeAnnotation> annotations;

		public SortAnnotationsTask(List<HomeAnnotation> annotations) {
			this.annotations = annotations;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Sorting nearest first lets buildAnnotationMarkers keep the 25 nearest listings. The
			// list from the search callback is sorted in place.
			Collections.sort(annotations, new ByDistanceAscComparator());
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// 1600 m, the widest radius searched, is roughly one mile.
			if (annotations.isEmpty()) {
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "No properties within 1 mile", Toast.LENGTH_LONG).show();
				}
			} else {
				setOverlayAnnotations(buildAnnotationMarkers(annotations));
			}
		}

	}

	public void onEvent(AccountEvent event) {
		// A count of 0 opens the login prompt.
		if (event.getCount() == 0) {
			AccountLoginFragment newLogin = AccountLoginFragment.newInstance(event);
			FragmentNavigator.showDialog(getFragmentManager(), newLogin);
		}

		GroupedAnnotationsFragment groupedFragment = (GroupedAnnotationsFragment)
				FragmentNavigator.findFragment(getFragmentManager(), GroupedAnnotationsFragment.TAG);

		if (groupedFragment != null) {
			switch (event.getAccountId()) {
				case 1:
					groupedFragment.addAnnotation(event.getAnnotation());
					break;

				case 4:
					groupedFragment.removeAnnotation(event.getAnnotation());
					break;
			}
		}
	}

	/**
	 * Retain the most recent location.
	 */
	public void onEvent(LocationProvider.LocationChangedEvent event) {
		// make sure the most recent location event is captured
		if (currentLocation == null || currentLocation.distanceTo(event.getLocation()) > 15) {
			currentLocation = event.getLocation();
		}

		// The location is only replaced after a move of more than 15 m, but every event still
		// starts a new search at the current radius.
		searchAroundLocation(searchRadius);
	}

	public void onChatListLoaded(boolean success) { }

	public void onConversationSelected(final ChatConversation conversation) {
		showShareDialog(conversation, false);
	}

	public void onEvent(ChatMessageEvent event) {
		if (event.getConversation() != null) {
			ChatMessageFragment newMessage = ChatMessageFragment.newInstance(event.getConversation(), false);
			FragmentNavigator.showDialog(getFragmentManager(), newMessage);
		}
	}

	public void onEventMainThread(ChatListEvent event) {
		switch (event.getEventType()) {
			case ListLoaded:
				onChatListLoaded(event.isLoaded());
				break;

			case ConversationSelected:
				onConversationSelected(event.getConversation());
				break;
		}
	}

	public void showShareDialog(ChatConversation conversation, boolean startChat) {
		ChatMessageFragment newMessage = ChatMessageFragment.newInstance(conversation, false);
		newMessage.setAlert(true);
		newMessage.setDialogTitle("Share Property...");
		newMessage.show(getFragmentManager(), ChatMessageFragment.TAG);
	}

}
