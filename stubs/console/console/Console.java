// The device for the README's start command: boots the app under Robolectric and lets a person (or a piped file) use it.
package console;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Runs {@link ConsoleSession} (a Robolectric "test" that is the device) outside surefire. Options
 * come as system properties: -Dserver.url=http://localhost:PORT uses a stand-in that is already
 * running instead of starting one in-process on a free port; -Dlink=URI opens a link (a deep link
 * such as aldevex://tutorial) instead of the launcher icon; -Dsetting.NAME=VALUE stores the
 * preference NAME, which overrides the setting NAME (a white-label main screen:
 * -Dsetting.activities.MapActivity=activities.CrmlsMapActivity).
 */
public final class Console {
  public static void main(String[] args) {
    Result result = JUnitCore.runClasses(ConsoleSession.class);
    for (Failure failure : result.getFailures()) {
      System.out.println("device stopped: " + failure.getTrace());
    }
    System.exit(result.wasSuccessful() ? 0 : 1);
  }
}
