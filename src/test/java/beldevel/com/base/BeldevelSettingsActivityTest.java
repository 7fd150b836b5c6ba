/*
 * Drives BeldevelSettingsActivity with a BeldevelProperties extra. The stored values appear in its
 * EditTexts. Pressing back returns RESULT_OK with the edited properties in the result intent.
 * Edits made before a stop and restart survive, and a click on a label opens a dialog with that
 * setting's hint.
 */
package beldevel.com.base;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import beldevel.com.rundistance.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BeldevelSettingsActivityTest {

    private BeldevelSettingsActivity open() {
        // Only two keys are set, so every other field shows the class's default.
        BeldevelProperties props = new BeldevelProperties();
        props.putLong("gpsMinDistMeter", 7);
        props.putString("mailAddress", "runner@example.com");
        return Robolectric.buildActivity(BeldevelSettingsActivity.class, new Intent().putExtra("props", props)).setup().get();
    }

    @Test
    public void showsTheSettingsAndReturnsTheEditedOnes() {
        BeldevelSettingsActivity activity = open();
        assertEquals("7", ((EditText) activity.findViewById(R.id.ed1)).getText().toString());
        assertEquals("runner@example.com", ((EditText) activity.findViewById(R.id.ed9)).getText().toString());
        // Label tv1 and field ed14 share one parent, so labels and fields are laid out in the same
        // container.
        assertEquals(activity.findViewById(R.id.tv1).getParent(), activity.findViewById(R.id.ed14).getParent());
        // The form has no ed15 and no tv20.
        assertNull(activity.findViewById(R.id.ed15));
        assertNull(activity.findViewById(R.id.tv20));

        ((EditText) activity.findViewById(R.id.ed3)).setText("30");
        // In these tests, pressing back is what puts the properties into the result.
        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        BeldevelProperties result = (BeldevelProperties) shadowOf(activity).getResultIntent().getSerializableExtra("props");
        assertEquals(30, result.getLong("minDistanceLocationIsChangedMeter"));
        // A field left untouched returns the value it got from the intent.
        assertEquals(7, result.getLong("gpsMinDistMeter"));
    }

    @Test
    public void editsAfterLeavingAndComingBackAreReturned() {
        ActivityController<BeldevelSettingsActivity> controller =
                Robolectric.buildActivity(BeldevelSettingsActivity.class, new Intent().putExtra("props", new BeldevelProperties())).setup();
        BeldevelSettingsActivity activity = controller.get();
        ((EditText) activity.findViewById(R.id.ed3)).setText("30");
        // The full pause-to-resume cycle checks that text set before it is neither lost nor reset
        // by the lifecycle callbacks.
        controller.pause().stop().restart().start().resume();
        ((EditText) activity.findViewById(R.id.ed1)).setText("9");
        activity.onBackPressed();
        BeldevelProperties result = (BeldevelProperties) shadowOf(activity).getResultIntent().getSerializableExtra("props");
        assertEquals(30, result.getLong("minDistanceLocationIsChangedMeter"));
        assertEquals(9, result.getLong("gpsMinDistMeter"));
    }

    @Test
    public void clickOnALabelShowsItsHint() {
        BeldevelSettingsActivity activity = open();
        TextView label = activity.findViewById(R.id.tv3);
        // The hint of tv3 belongs to the minimum location difference setting that ed3 edits.
        label.performClick();
        assertEquals("Minimum GPS location difference between two locations in meters to accept as new location (25m is a good choice)",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
