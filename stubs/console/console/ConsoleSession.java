// The device for the README's start command: boots the app from its launcher activity and plays the phone's part, no more.
package console;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.aldevex.BaseApplication;
import com.aldevex.config.AppConfig;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import standin.StandInServer;

/**
 * The device: starts the activities and services the app asks for (and hands results back),
 * finishes the ones that finish, and reads commands from standard input, one a line: screen,
 * tap ID-NAME | tap "TEXT", type ID-NAME | "HINT" TEXT, back, menu TITLE, wait [SECONDS], shot FILE.png,
 * location LAT LNG, push, notifications on|off, finger ok|wrong, later MINUTES, drag ID-NAME X,Y X,Y ..., quit.
 */
@RunWith(RobolectricTestRunner.class)
// The app reads the phone's clock (System.currentTimeMillis in its classes follows Robolectric's SystemClock), which `later` moves on.
@Config(qualifiers = "w360dp-h640dp", instrumentedPackages = {"com.aldevex", "dev.jaldalix"})
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConsoleSession {

  /** An activity on the task's stack, with who started it for a result. */
  private static final class Task {
    final ActivityController<? extends Activity> controller;
    final Activity caller;
    final Intent intent;
    final int requestCode;

    Task(ActivityController<? extends Activity> controller, Activity caller, Intent intent, int requestCode) {
      this.controller = controller;
      this.caller = caller;
      this.intent = intent;
      this.requestCode = requestCode;
    }
  }

  private final List<Task> stack = new ArrayList<>();
  private Application app;
  private int serviceStartId;
  private StandInServer server;
  private int pushesHanded;
  private int textsArrived;
  private int toastsShown;

  @Test
  public void run() throws Exception {
    app = RuntimeEnvironment.getApplication();
    android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis()); // the phone's clock shows the time of day
    String url = System.getProperty("server.url");
    if (url == null) {
      server = StandInServer.start(0);
      url = server.url();
    }
    pointAppAt(url);
    StandInServer.trust(url);
    System.out.println("stand-in server: " + url);
    // No other app is on this phone: an intent that no activity of the app takes fails as it would.
    shadowOf(app).checkActivities(true);
    // ... but every phone has the system's share sheet, which takes a chooser intent.
    android.content.ComponentName chooser = new android.content.ComponentName("android", "android.app.ShareSheet");
    shadowOf(app.getPackageManager()).addActivityIfNotPresent(chooser);
    android.content.IntentFilter chooserFilter = new android.content.IntentFilter(Intent.ACTION_CHOOSER);
    chooserFilter.addCategory(Intent.CATEGORY_DEFAULT);
    shadowOf(app.getPackageManager()).addIntentFilterForActivity(chooser, chooserFilter);
    // ... and a gallery, where the person picks a picture.
    android.content.ComponentName gallery = new android.content.ComponentName("android", "android.app.Gallery");
    shadowOf(app.getPackageManager()).addActivityIfNotPresent(gallery);
    android.content.IntentFilter galleryFilter = new android.content.IntentFilter(Intent.ACTION_GET_CONTENT, "image/*");
    galleryFilter.addCategory(Intent.CATEGORY_DEFAULT);
    shadowOf(app.getPackageManager()).addIntentFilterForActivity(gallery, galleryFilter);
    // ... and the system's settings, with a page for each app's notifications.
    android.content.ComponentName settings = new android.content.ComponentName("android", "android.app.Settings");
    shadowOf(app.getPackageManager()).addActivityIfNotPresent(settings);
    android.content.IntentFilter settingsFilter = new android.content.IntentFilter(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS);
    settingsFilter.addCategory(Intent.CATEGORY_DEFAULT);
    shadowOf(app.getPackageManager()).addIntentFilterForActivity(settings, settingsFilter);

    // The person has allowed what the app asks for (camera, location, contacts, ...).
    String[] permissions = app.getPackageManager().getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions;
    if (permissions != null) {
      shadowOf(app).grantPermissions(permissions);
    }
    // The phone has a fingerprint reader with a finger enrolled (-Dfingerprints=0: none), and a keystore.
    org.robolectric.shadows.ShadowFingerprintManager fingerprints = org.robolectric.shadow.api.Shadow.extract(
        app.getSystemService(android.hardware.fingerprint.FingerprintManager.class));
    fingerprints.setIsHardwareDetected(true);
    fingerprints.setDefaultFingerprints(Integer.getInteger("fingerprints", 1));
    com.aldevex.accounts.AndroidKeyStoreStandIn.install();
    // Its screen runs view animations as it draws its frames (wait), not on a timer of Robolectric's.
    org.robolectric.shadows.ShadowView.setUseRealViewAnimations(true);
    // Its location is on (GPS and network), with no fix until `location` gives one.
    shadowOf(app.getSystemService(android.location.LocationManager.class)).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
    shadowOf(app.getSystemService(android.location.LocationManager.class)).setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, true);

    // -Dlink=URI: the phone opens a link instead of the launcher icon.
    String link = System.getProperty("link");
    Intent launch = link == null ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
        : new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(link)).setPackage(app.getPackageName());
    if (launch.getComponent() == null) {
      android.content.pm.ActivityInfo target = app.getPackageManager().resolveActivity(launch, 0).activityInfo;
      launch.setClassName(target.packageName, target.name);
    }
    launch(launch, null, -1);
    settle();

    BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
    for (String line; (line = in.readLine()) != null; ) {
      line = line.trim();
      if (line.isEmpty() || line.startsWith("#")) {
        continue;
      }
      System.out.println("> " + line);
      try {
        if (!command(line)) {
          break;
        }
      } catch (RuntimeException e) {
        System.out.println("error: " + e);
      }
      settle();
    }
    if (server != null) {
      server.stop();
    }
  }

  /** Every server address of the settings, moved from the default root to the stand-in's, and the settings of -Dsetting. */
  private void pointAppAt(String url) throws Exception {
    JSONObject settings;
    try (java.io.InputStream stream = app.getAssets().open("settings.json")) {
      settings = new JSONObject(new String(stream.readAllBytes(), StandardCharsets.UTF_8));
    }
    String root = settings.getString("mraServerRoot");
    SharedPreferences.Editor editor = BaseApplication.getAppPreferences().edit();
    for (Iterator<String> keys = settings.keys(); keys.hasNext(); ) {
      String key = keys.next();
      Object value = settings.opt(key);
      if (value instanceof String && ((String) value).startsWith(root)) {
        editor.putString(key, url + ((String) value).substring(root.length()));
      }
    }
    // -Dsetting.NAME=VALUE: the preference NAME (true and false as booleans) overrides that setting.
    for (String property : System.getProperties().stringPropertyNames()) {
      if (property.startsWith("setting.")) {
        String value = System.getProperty(property);
        if (value.equals("true") || value.equals("false")) {
          editor.putBoolean(property.substring("setting.".length()), Boolean.parseBoolean(value));
        } else {
          editor.putString(property.substring("setting.".length()), value);
        }
      }
    }
    editor.commit();
    AppConfig.getInstance().updateFromPreferences(BaseApplication.getAppPreferences());
  }

  private boolean command(String line) throws Exception {
    String[] words = line.split("\\s+", 2);
    String rest = words.length > 1 ? words[1] : "";
    switch (words[0]) {
      case "screen":
        screen();
        return true;
      case "tap":
        View view = find(unquote(rest));
        // A touch on a view that takes no clicks (a label) goes to the first parent that does, as on a
        // phone; a list takes it as a click on that row.
        while (view != null && !view.isClickable() && view.getParent() instanceof View
            && !(view.getParent() instanceof android.widget.AdapterView)) {
          view = (View) view.getParent();
        }
        if (view != null && !view.isClickable() && view.getParent() instanceof android.widget.AdapterView) {
          android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
          int position = list.getPositionForView(view);
          list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else if (view != null) {
          // performClick calls the click listener without any touch events, so a view that reacts
          // to touches, such as one with an OnTouchListener or a pressed state, does not see this
          // tap as it would see a finger on a phone.
          view.performClick();
        } else if (!tapMarker(unquote(rest)) && !tapNotification(unquote(rest))) {
          System.out.println("no shown view, marker or notification " + rest);
        }
        return true;
      case "type":
        // type ID-NAME TEXT, or type "HINT" TEXT for a field that has no id name
        String[] parts = rest.startsWith("\"") && rest.indexOf('"', 1) > 0
            ? new String[] {rest.substring(0, rest.indexOf('"', 1) + 1), rest.substring(rest.indexOf('"', 1) + 1).trim()}
            : rest.split("\\s+", 2);
        View field = find(unquote(parts[0]));
        if (field instanceof ViewGroup) {
          field = firstEditText(field);
        }
        if (!(field instanceof EditText)) {
          System.out.println("no shown field " + parts[0]);
        } else {
          field.requestFocus(); // a finger puts the cursor in the field before typing
          ((EditText) field).setText(parts.length > 1 ? unquote(parts[1]) : "");
        }
        return true;
      case "back":
        List<Dialog> dialogs = shownDialogs();
        if (!dialogs.isEmpty()) {
          dialogs.get(dialogs.size() - 1).onBackPressed();
        } else if (top() != null) {
          top().onBackPressed();
        }
        return true;
      case "menu":
        menu(unquote(rest));
        return true;
      case "wait":
        double seconds = rest.isEmpty() ? 2 : Double.parseDouble(rest);
        for (long waited = 0; waited < seconds * 1000; waited += 50) {
          Thread.sleep(50);
          shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
          // Frames are drawn every 50 ms of the phone's clock, not about every 16 ms as on a 60 Hz
          // display, so animations advance in coarser steps.
          frame();
          settle();
        }
        return true;
      case "shot":
        shot(rest);
        return true;
      case "location":
        location(rest.split("[\\s,]+"));
        return true;
      case "push":
        push();
        return true;
      case "notifications":
        shadowOf(app.getSystemService(android.app.NotificationManager.class)).setNotificationsEnabled(!"off".equals(rest));
        System.out.println("device: the app's notifications are " + (app.getSystemService(android.app.NotificationManager.class).areNotificationsEnabled() ? "on" : "off"));
        return true;
      case "finger":
        org.robolectric.shadows.ShadowFingerprintManager reader = org.robolectric.shadow.api.Shadow.extract(
            app.getSystemService(android.hardware.fingerprint.FingerprintManager.class));
        if ("ok".equals(rest)) {
          reader.authenticationSucceeds();
        } else {
          reader.authenticationFails();
        }
        return true;
      case "later":
        org.robolectric.shadows.ShadowSystemClock.advanceBy(Duration.ofMinutes(Long.parseLong(rest)));
        return true;
      case "drag":
        drag(rest);
        return true;
      case "quit":
        return false;
      default:
        System.out.println("commands: screen | tap ID-NAME | tap \"TEXT\" | type ID-NAME|\"HINT\" TEXT | back | menu TITLE | wait [SECONDS] | shot FILE.png"
            + " | location LAT LNG | push | notifications on|off | finger ok|wrong | later MINUTES | drag ID-NAME X,Y X,Y ... | quit");
        return true;
    }
  }

  // ---- the device's part: start what the app asks for, finish what finishes ----

  private Activity top() {
    return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
  }

  private void settle() throws Exception {
    for (boolean changed = true; changed; ) {
      shadowOf(Looper.getMainLooper()).idle();
      changed = false;
      for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
        startService(service);
        changed = true;
      }
      for (ShadowActivity.IntentForResult started; (started = shadowOf(app).getNextStartedActivityForResult()) != null; ) {
        launch(started.intent, top(), started.requestCode);
        changed = true;
      }
      shadowOf(app).clearNextStartedActivities();
      for (int i = stack.size() - 1; i >= 0; i--) {
        if (stack.get(i).controller.get().isFinishing()) {
          finish(i);
          changed = true;
          break;
        }
      }
    }
    // A text message the stand-in sent arrives on the phone.
    for (; server != null && textsArrived < server.state().texts.size(); textsArrived++) {
      synchronized (server.state()) {
        java.util.Map<String, Object> text = server.state().texts.get(textsArrived);
        System.out.println("device: text to " + text.get("to") + ": " + text.get("text"));
      }
    }
    // A toast the app shows (the latest, when several came at once).
    if (toastsShown < org.robolectric.shadows.ShadowToast.shownToastCount()) {
      toastsShown = org.robolectric.shadows.ShadowToast.shownToastCount();
      System.out.println("device: toast \"" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + "\"");
    }
  }

  @SuppressWarnings("unchecked")
  private void startService(Intent intent) throws Exception {
    Class<? extends android.app.Service> type =
        (Class<? extends android.app.Service>) Class.forName(intent.getComponent().getClassName());
    System.out.println("device: starts service " + type.getSimpleName());
    // Every start builds and creates a new instance of the service. Android instead calls onCreate
    // once for a service that is already running and hands later starts to that instance's
    // onStartCommand. No instance built here is ever destroyed.
    Robolectric.buildService(type, intent).create().startCommand(0, ++serviceStartId);
  }

  @SuppressWarnings("unchecked")
  private void launch(Intent intent, Activity caller, int requestCode) throws Exception {
    if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
      Intent shared = intent.getParcelableExtra(Intent.EXTRA_INTENT);
      // No share target can be picked, as it could on a phone's share sheet: the shared intent and
      // its text are only printed, and the caller gets nothing back.
      System.out.println("device: the share sheet opens for " + shared + " text: " + (shared != null ? shared.getStringExtra(Intent.EXTRA_TEXT) : null));
      return;
    }
    if (Intent.ACTION_GET_CONTENT.equals(intent.getAction()) && caller != null) {
      // The gallery always answers at once with RESULT_OK and the same 400x400 picture, so picking
      // a different picture or cancelling, as a person can on a phone, never happens.
      java.io.File picture = new java.io.File(app.getCacheDir(), "gallery-picture.png");
      Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
      bitmap.eraseColor(android.graphics.Color.rgb(70, 130, 180));
      try (FileOutputStream out = new FileOutputStream(picture)) {
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
      }
      System.out.println("device: the gallery hands back a picture (400x400)");
      shadowOf(caller).receiveResult(intent, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picture)));
      return;
    }
    if (android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS.equals(intent.getAction())) {
      // The settings page is only printed and shows no switch. The notifications command does what
      // that switch would do.
      System.out.println("device: the phone's settings open on the notifications of " + intent.getStringExtra(android.provider.Settings.EXTRA_APP_PACKAGE)
          + " (switch them with notifications on|off)");
      return;
    }
    if (intent.getComponent() == null) {
      System.out.println("device: no app of this phone opens " + intent);
      return;
    }
    Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    System.out.println("device: starts " + type.getSimpleName());
    Activity previous = top();
    // As on a phone, CLEAR_TASK clears the task only together with NEW_TASK.
    int clearTask = Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK;
    if ((intent.getFlags() & clearTask) == clearTask) {
      while (!stack.isEmpty()) {
        Task task = stack.remove(stack.size() - 1);
        task.controller.get().finish();
        close(task.controller);
      }
      previous = null;
    } else if (previous != null) {
      controllerOf(previous).pause();
    }
    ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
    stack.add(new Task(controller, caller, intent, requestCode));
    if (previous != null && !previous.isFinishing()) {
      controllerOf(previous).saveInstanceState(new android.os.Bundle()).stop();
    }
  }

  private void finish(int index) {
    Task task = stack.remove(index);
    Activity activity = task.controller.get();
    System.out.println("device: " + activity.getClass().getSimpleName() + " finished");
    boolean wasTop = index == stack.size();
    close(task.controller);
    if (task.caller != null && task.requestCode >= 0 && stack.stream().anyMatch(t -> t.controller.get() == task.caller)) {
      ShadowActivity caller = shadowOf(task.caller);
      caller.receiveResult(task.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
    }
    if (wasTop && !stack.isEmpty()) {
      stack.get(stack.size() - 1).controller.restart().resume();
    }
    if (stack.isEmpty()) {
      System.out.println("device: the app has no activity left (back on the home screen)");
    }
  }

  private static void close(ActivityController<? extends Activity> controller) {
    Activity activity = controller.get();
    if (activity.isDestroyed()) {
      return;
    }
    try {
      controller.pause();
    } catch (RuntimeException alreadyPaused) {
      // not resumed
    }
    try {
      controller.stop();
    } catch (RuntimeException alreadyStopped) {
      // not started
    }
    controller.destroy();
  }

  private ActivityController<? extends Activity> controllerOf(Activity activity) {
    for (Task task : stack) {
      if (task.controller.get() == activity) {
        return task.controller;
      }
    }
    throw new IllegalStateException("not on the stack: " + activity);
  }

  // ---- what the person sees and touches ----

  private static List<Dialog> shownDialogs() {
    List<Dialog> shown = new ArrayList<>();
    for (Dialog dialog : ShadowDialog.getShownDialogs()) {
      if (dialog.isShowing()) {
        shown.add(dialog);
      }
    }
    return shown;
  }

  /** The shown popups (menus, drop-downs), newest first: windows of their own that are no dialog's or activity's. */
  private static List<View> popups() {
    List<View> popups = new ArrayList<>();
    List<View> windows = org.robolectric.util.ReflectionHelpers.getField(android.view.WindowManagerGlobal.getInstance(), "mViews");
    for (View window : windows) {
      if (window.getClass().getName().endsWith("PopupDecorView") && window.isShown()) {
        popups.add(0, window);
      }
    }
    return popups;
  }

  /** The roots a tap looks in: the top popup and dialog first, then the activity. */
  private List<View> roots() {
    List<View> roots = popups();
    List<Dialog> dialogs = shownDialogs();
    for (int i = dialogs.size() - 1; i >= 0; i--) {
      roots.add(dialogs.get(i).getWindow().getDecorView());
    }
    if (top() != null) {
      roots.add(top().getWindow().getDecorView());
    }
    return roots;
  }

  private View find(String key) {
    for (View root : roots()) {
      View view = find(root, key);
      if (view != null) {
        return view;
      }
    }
    return null;
  }

  private View find(View view, String key) {
    if (!view.isShown()) {
      return null;
    }
    if (key.equals(idName(view)) || (view instanceof TextView && key.equalsIgnoreCase(((TextView) view).getText().toString().trim()))
        || key.equalsIgnoreCase(String.valueOf(view instanceof TextInputLayout ? ((TextInputLayout) view).getHint()
            : view instanceof EditText ? ((EditText) view).getHint() : null))) {
      return view;
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        View found = find(((ViewGroup) view).getChildAt(i), key);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  private static View firstEditText(View view) {
    if (view instanceof EditText) {
      return view;
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        View found = firstEditText(((ViewGroup) view).getChildAt(i));
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  private void screen() {
    Activity activity = top();
    if (activity == null) {
      System.out.println("no activity");
      return;
    }
    System.out.println("activity: " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\"");
    if (activity instanceof FragmentActivity) {
      for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
        System.out.println("fragment: " + fragment.getClass().getSimpleName()
            + (fragment instanceof androidx.fragment.app.DialogFragment && ((androidx.fragment.app.DialogFragment) fragment).getShowsDialog()
                ? " (dialog)" : fragment.isVisible() ? "" : " (hidden)"));
      }
    }
    print(activity.getWindow().getDecorView(), "  ");
    for (Dialog dialog : shownDialogs()) {
      System.out.println("dialog: " + dialog.getClass().getSimpleName());
      print(dialog.getWindow().getDecorView(), "  ");
    }    for (View popup : popups()) {
      System.out.println("popup:");
      print(popup, "  ");
    }
    for (android.service.notification.StatusBarNotification shown : notifications()) {
      android.os.Bundle extras = shown.getNotification().extras;
      CharSequence[] lines = extras.getCharSequenceArray(android.app.Notification.EXTRA_TEXT_LINES);
      System.out.println("notification: \"" + extras.getCharSequence(android.app.Notification.EXTRA_TITLE) + "\" "
          + (extras.getCharSequence(android.app.Notification.EXTRA_TEXT) != null ? extras.getCharSequence(android.app.Notification.EXTRA_TEXT)
              : lines != null ? String.join(" / ", lines) : shown.getNotification().tickerText));
    }
  }

  private void print(View view, String indent) {
    StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
    String id = idName(view);
    if (id != null) {
      line.append(" #").append(id);
    }
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      line.append(" \"").append(((TextView) view).getText()).append('"');
    } else if (view instanceof TextView && ((TextView) view).getHint() != null) {
      line.append(" hint \"").append(((TextView) view).getHint()).append('"');
    }
    if (view instanceof TextView && ((TextView) view).getError() != null) {
      line.append(" error \"").append(((TextView) view).getError()).append('"');
    }
    if (view instanceof android.webkit.WebView && ((android.webkit.WebView) view).getUrl() != null) {
      line.append(" page ").append(((android.webkit.WebView) view).getUrl());
    }
    if (view instanceof android.widget.Checkable && ((android.widget.Checkable) view).isChecked()) {
      line.append(" (checked)");
    }
    if (!view.isShown()) {
      line.append(" (not shown)");
    }
    System.out.println(line);
    if (view instanceof MapView && view.isShown()) {
      for (Marker marker : mapOf(view).getMarkers()) {
        System.out.println(indent + "  marker \"" + label(marker) + "\" at " + marker.getPosition().latitude + "," + marker.getPosition().longitude);
      }
    }
    if (view instanceof com.aldevex.homespotter.HomeSpotterOverlayView && view.isShown()) {
      for (com.aldevex.homespotter.HomeSpotterMarker home : ((com.aldevex.homespotter.HomeSpotterOverlayView) view).getMarkers()) {
        System.out.println(indent + "  home \"" + (home.getAnnotation().getChildCount() > 0 ? home.getAnnotation().getChildCount() + " homes" : home.getAnnotation().title())
            + "\" " + home.getAnnotation().getPriceLabel() + ", " + Math.round(home.getDistance()) + " m at " + Math.round(Math.toDegrees(home.getBearing())) + "°");
      }
    }
    if (view instanceof ViewGroup && view.isShown()) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        print(((ViewGroup) view).getChildAt(i), indent + "  ");
      }
    }
  }

  private String idName(View view) {
    if (view.getId() == View.NO_ID || view.getId() < 0x01000000) {
      return null;
    }
    try {
      return view.getResources().getResourceEntryName(view.getId());
    } catch (RuntimeException unnamed) {
      return null;
    }
  }

  /** A map view's map: the Google Maps stand-in keeps its markers in memory. */
  private static GoogleMap mapOf(View mapView) {
    try {
      java.lang.reflect.Field field = MapView.class.getDeclaredField("map");
      field.setAccessible(true);
      return (GoogleMap) field.get(mapView);
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }

  /** What a marker shows: its title, else what it stands for (a listing's address, or "N homes" for a cluster). */
  private static String label(Marker marker) {
    Object tag = marker.getTag();
    if (marker.getTitle() != null || tag == null) {
      return String.valueOf(marker.getTitle());
    }
    try {
      Object data = tag.getClass().getMethod("getData").invoke(tag);
      try {
        int count = (Integer) data.getClass().getMethod("getClusterCount").invoke(data);
        return count > 0 ? count + " homes" : String.valueOf(data.getClass().getMethod("title").invoke(data));
      } catch (NoSuchMethodException notAListing) {
        return String.valueOf(data);
      }
    } catch (ReflectiveOperationException e) {
      return tag.toString();
    }
  }

  private boolean tapMarker(String text) {
    for (View root : roots()) {
      for (View mapView : mapViews(root, new ArrayList<>())) {
        for (Marker marker : mapOf(mapView).getMarkers()) {
          if (text.equalsIgnoreCase(label(marker))) {
            mapOf(mapView).clickMarker(marker);
            return true;
          }
        }
      }
    }
    return false;
  }

  private static List<View> mapViews(View view, List<View> found) {
    if (view instanceof MapView && view.isShown()) {
      found.add(view);
    } else if (view instanceof ViewGroup && view.isShown()) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        mapViews(((ViewGroup) view).getChildAt(i), found);
      }
    }
    return found;
  }

  private void menu(String title) {
    Activity activity = top();
    Menu menu = activity != null ? shadowOf(activity).getOptionsMenu() : null;
    if (menu == null && activity != null) { // an app bar of the app's own (setSupportActionBar) holds it
      List<View> bars = new ArrayList<>();
      collect(activity.getWindow().getDecorView(), androidx.appcompat.widget.Toolbar.class, bars);
      menu = bars.isEmpty() ? null : ((androidx.appcompat.widget.Toolbar) bars.get(0)).getMenu();
    }
    if (menu != null) {
      for (int i = 0; i < menu.size(); i++) {
        MenuItem item = menu.getItem(i);
        if (item.isVisible() && item.getTitle() != null && title.equalsIgnoreCase(item.getTitle().toString())) {
          // The activity's onOptionsItemSelected is called directly. A listener set on the item
          // itself, or on a toolbar that is not the action bar, is skipped, though a tap on a
          // phone would reach it.
          activity.onOptionsItemSelected(item);
          return;
        }
      }
    }
    System.out.println("no menu item " + title);
  }

  private static void collect(View view, Class<?> type, List<View> found) {
    if (type.isInstance(view) && view.isShown()) {
      found.add(view);
    }
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      collect(((ViewGroup) view).getChildAt(i), type, found);
    }
  }

  /** The screen draws a frame, as it does every few milliseconds (animations such as a drawer's advance as it draws). */
  private void frame() {
    if (top() != null) {
      View decor = top().getWindow().getDecorView();
      if (decor.getWidth() > 0 && decor.getHeight() > 0) {
        // As a phone's frame does, it draws at the frame's time (view animations advance by it).
        org.robolectric.util.ReflectionHelpers.setField(org.robolectric.util.ReflectionHelpers.getField(decor, "mAttachInfo"),
            "mDrawingTime", android.os.SystemClock.uptimeMillis());
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
      }
    }
  }

  private void shot(String file) throws Exception {
    View decor = top().getWindow().getDecorView();
    Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    decor.draw(canvas);
    // Each dialog is drawn centred on the activity, whatever its window's gravity, with no dimming
    // behind it, and popups are not drawn at all. So the picture can differ from a phone's screen.
    for (Dialog dialog : shownDialogs()) {
      View dialogView = dialog.getWindow().getDecorView();
      canvas.save();
      canvas.translate((decor.getWidth() - dialogView.getWidth()) / 2f, (decor.getHeight() - dialogView.getHeight()) / 2f);
      dialogView.draw(canvas);
      canvas.restore();
    }
    try (FileOutputStream out = new FileOutputStream(file)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("saved " + file + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
  }

  // ---- the phone's own parts: location, pushes and notifications, fingerprint reader, touch screen ----

  /** A fix at LAT LNG from the GPS and the network providers, as the phone's location service gives it. */
  private void location(String[] latLng) {
    android.location.LocationManager locations = app.getSystemService(android.location.LocationManager.class);
    for (String provider : new String[] {android.location.LocationManager.GPS_PROVIDER, android.location.LocationManager.NETWORK_PROVIDER}) {
      android.location.Location fix = new android.location.Location(provider);
      fix.setLatitude(Double.parseDouble(latLng[0]));
      fix.setLongitude(Double.parseDouble(latLng[1]));
      // Every fix has a fixed 10 m accuracy, and the GPS and network providers report the same
      // point at the same time, where a phone's providers each measure their own.
      fix.setAccuracy(10);
      fix.setTime(org.robolectric.shadows.ShadowSystemClock.currentTimeMillis());
      fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
      shadowOf(locations).simulateLocation(fix);
    }
  }

  /** Firebase on the phone hands the app's messaging service the pushes that the stand-in sent to this install's token. */
  @SuppressWarnings("unchecked")
  private void push() throws Exception {
    if (server == null) {
      System.out.println("no pushes: the stand-in runs in another process");
      return;
    }
    String token = com.google.firebase.messaging.DeviceToken.of(app);
    // Pushes reach the app only when push is typed, not as they arrive. All pushes of one command
    // go to a single newly created service instance, which is never destroyed.
    com.aldevex.chat.push.FcmListenerService service = Robolectric.buildService(com.aldevex.chat.push.FcmListenerService.class).create().get();
    for (; pushesHanded < server.state().pushes.size(); pushesHanded++) {
      java.util.Map<String, Object> push;
      synchronized (server.state()) {
        push = server.state().pushes.get(pushesHanded);
      }
      if (!token.equals(push.get("token")) || !(push.get("data") instanceof java.util.Map)) {
        continue;
      }
      java.util.Map<String, String> data = (java.util.Map<String, String>) push.get("data");
      System.out.println("device: push " + data);
      com.google.firebase.messaging.RemoteMessage message = new com.google.firebase.messaging.RemoteMessage.Builder(token).setData(data).build();
      // Firebase hands messages over on a thread of its own.
      Thread thread = new Thread(() -> service.onMessageReceived(message));
      thread.start();
      while (thread.isAlive()) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        thread.join(20);
      }
    }
  }

  /** The notifications the phone shows (a group's summary stands for its children, which show instead). */
  private List<android.service.notification.StatusBarNotification> notifications() {
    List<android.service.notification.StatusBarNotification> shown = new ArrayList<>();
    for (android.service.notification.StatusBarNotification notification : app.getSystemService(android.app.NotificationManager.class).getActiveNotifications()) {
      if ((notification.getNotification().flags & android.app.Notification.FLAG_GROUP_SUMMARY) == 0) {
        shown.add(notification);
      }
    }
    return shown;
  }

  private boolean tapNotification(String title) throws Exception {
    for (android.service.notification.StatusBarNotification shown : notifications()) {
      android.app.Notification notification = shown.getNotification();
      if (title.equalsIgnoreCase(String.valueOf(notification.extras.getCharSequence(android.app.Notification.EXTRA_TITLE)))
          && notification.contentIntent != null) {
        if ((notification.flags & android.app.Notification.FLAG_AUTO_CANCEL) != 0) {
          app.getSystemService(android.app.NotificationManager.class).cancel(shown.getTag(), shown.getId());
        }
        notification.contentIntent.send();
        return true;
      }
    }
    return false;
  }

  /** A finger put down on the view (ID-NAME or "TEXT") at the first point (in the view's pixels), moved through the others and lifted at the last. */
  private void drag(String rest) {
    int end = rest.startsWith("\"") ? rest.indexOf('"', 1) + 1 : rest.indexOf(' ');
    View view = end > 0 ? find(unquote(rest.substring(0, end))) : null;
    String[] points = end > 0 ? rest.substring(end).trim().split("\\s+") : new String[0];
    if (view == null || points.length < 2) {
      System.out.println("no shown view " + rest);
      return;
    }
    int[] at = new int[2];
    view.getLocationInWindow(at);
    long down = android.os.SystemClock.uptimeMillis();
    for (int i = 0; i < points.length; i++) {
      String[] point = points[i].split(",");
      int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
      MotionEvent event = MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), action,
          at[0] + Float.parseFloat(point[0]), at[1] + Float.parseFloat(point[1]), 0);
      view.getRootView().dispatchTouchEvent(event);
      event.recycle();
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }
  }

  private static String unquote(String text) {
    text = text.trim();
    return text.length() >= 2 && text.startsWith("\"") && text.endsWith("\"") ? text.substring(1, text.length() - 1) : text;
  }
}
