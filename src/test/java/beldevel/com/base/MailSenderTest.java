package beldevel.com.base;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MailSenderTest {

    @Test
    public void refusesWithoutAddressOrAttachment() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(MailSender.sendMail(activity, "authority", "GPSLogger", "", "/none.csv"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        assertFalse(MailSender.sendMail(activity, "authority", "GPSLogger", "runner@example.com", "/none.csv"));
        assertEquals("Error attachement file not existing!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void propertiesOverloadCopiesTheLogAndAttachesIt() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "mail";
        mailApp.activityInfo.name = "mail.Compose";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), mailApp);
        String log = BeldevelEnv.getAppDir(activity, "gpslogs") + "run.csv";
        new GPSLogger(log);
        BeldevelProperties props = new BeldevelProperties();
        props.putString("mailAddress", "runner@example.com");

        assertTrue(MailSender.sendMail(activity, props, log));
        File copy = new File(BeldevelEnv.getExternalStorageDirectory(activity) + "extgpslogger.csv");
        assertArrayEquals(Files.readAllBytes(new File(log).toPath()), Files.readAllBytes(copy.toPath()));
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertArrayEquals(new String[] {"runner@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(Uri.fromFile(copy), mail.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
