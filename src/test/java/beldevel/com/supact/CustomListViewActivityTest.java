/*
 * Opens CustomListViewActivity with file names, per-row descriptions and a mode flag in the
 * intent, and checks what it returns. Single select returns the last clicked row and multi select
 * every clicked row. Cancel returns an empty array with RESULT_CANCELED. A long click shows a
 * log's distance, and in keyshowmetainfo mode it opens an edit dialog whose text goes into the
 * returned descriptions.
 */
package beldevel.com.supact;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import beldevel.com.base.BeldevelEnv;
import beldevel.com.base.GPSData;
import beldevel.com.base.GPSLogger;
import beldevel.com.rundistance.R;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustomListViewActivityTest {
    private static final String[] NAMES = {"a.csv", "b.csv", "c.csv"};

    /**
     * key names the boolean mode extra. fullFileNames holds the log paths that a long click reads
     * and may be null.
     */
    private CustomListViewActivity open(String key, boolean value, String[] fullFileNames) {
        Intent intent = new Intent().putExtra("keycontent", NAMES).putExtra("keycontentmeta", new String[] {"", "hill", ""})
                .putExtra("keyfullfilenames", fullFileNames).putExtra(key, value);
        return Robolectric.buildActivity(CustomListViewActivity.class, intent).setup().get();
    }

    /**
     * Clicks the given rows in order, presses the OK or Cancel button and returns the keycontent
     * array of the result intent.
     */
    private String[] clickAndAnswer(CustomListViewActivity activity, int button, int... positions) {
        ListView list = activity.findViewById(R.id.list);
        for (int position : positions) shadowOf(list).performItemClick(position);
        activity.findViewById(button).performClick();
        return shadowOf(activity).getResultIntent().getStringArrayExtra("keycontent");
    }

    @Test
    public void selectsOneOrSeveralAndCancelReturnsNone() {
        // With keymultiselect false, the click on row 2 replaces the one on row 0, so only c.csv
        // is returned.
        assertArrayEquals(new String[] {"c.csv"}, clickAndAnswer(open("keymultiselect", false, null), R.id.buttonOk, 0, 2));
        assertArrayEquals(new String[] {"a.csv", "c.csv"}, clickAndAnswer(open("keymultiselect", true, null), R.id.buttonOk, 0, 2));
        CustomListViewActivity cancelled = open("keymultiselect", false, null);
        // Cancel returns an empty array, not null, even after a row was clicked.
        assertArrayEquals(new String[0], clickAndAnswer(cancelled, R.id.buttonCancel, 1));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
    }

    @Test
    public void longClickShowsTheDistanceOfTheLog() {
        String fileName = BeldevelEnv.getAppDir(RuntimeEnvironment.getApplication(), "gpslogs") + "a.csv";
        GPSLogger logger = new GPSLogger(fileName);
        // The toast shows the last row's distance rounded to whole metres, so 1234.6 becomes 1235.
        for (double distance : new double[] {0, 120.4, 1234.6}) {
            GPSData data = new GPSData();
            data.totalDistanceDiffed = distance;
            data.realDistance = distance;
            logger.log(data);
        }
        ListView list = open("keymultiselect", false, new String[] {fileName}).findViewById(R.id.list);
        // The listener is called directly with position 0, the only entry in fullFileNames.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        assertEquals("Distance: 1235 m", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void longClickEditsTheDescriptionAndBackReturnsAll() {
        CustomListViewActivity activity = open("keyshowmetainfo", true, null);
        ListView list = activity.findViewById(R.id.list);
        shadowOf(list).performItemClick(0); // no selection in this mode
        // A long click on row 2 opens a dialog for editing that row's description.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ((FrameLayout) dialog.findViewById(android.R.id.custom)).getChildAt(0)).setText("Morning run");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the work of the positive button finish before the result is
        // taken.
        shadowOf(Looper.getMainLooper()).idle();
        activity.onBackPressed();

        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Back returns RESULT_OK with every name rather than a selection, and the descriptions
        // come back with only row 2 changed.
        assertArrayEquals(NAMES, result.getStringArrayExtra("keycontent"));
        assertArrayEquals(new String[] {"", "hill", "Morning run"}, result.getStringArrayExtra("keycontentmeta"));
    }
}
