/*
 * Starts the app once in Robolectric, prints the start screen's text, taps it and prints which
 * screen it opened. It asserts nothing, so it passes unless a step throws.
 */
package velmetix.clicksite.org.velmetix;

import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The start: Robolectric, the app's host here, creates G and starts ActivityStart with the stand-ins running.
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void start() throws Exception {
        Stubs.start();
        ActivityStart start = Robolectric.buildActivity(ActivityStart.class).setup().get();
        TextView txtStart = start.findViewById(R.id.txtStart);
        System.out.println("Start screen shows: " + txtStart.getText());
        txtStart.performClick();
        // getNextStartedActivity is null if the tap started nothing, and the chained call then
        // fails the test.
        System.out.println("A tap on start opens: " + shadowOf(start).getNextStartedActivity().getComponent().getShortClassName());
    }
}
