/*
 * Checks MailSender.sendMail under Robolectric. With an empty address, or with a missing
 * attachment (which also shows a toast), it returns false and starts no activity. Otherwise it
 * starts a mail intent carrying the address and a FileProvider content URI with read permission
 * granted. The properties overload takes the address from mailAddress and first copies the log to
 * extgpslogger.csv in the external storage directory. With a null file name it still sends, with a
 * body saying there is no attachment.
 */
package beldevel.com.base;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import androidx.core.content.FileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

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
        // An empty address is refused and nothing is started.
        assertFalse(MailSender.sendMail(activity, "authority", "GPSLogger", "", "/none.csv"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        assertFalse(MailSender.sendMail(activity, "authority", "GPSLogger", "runner@example.com", "/none.csv"));
        assertEquals("Error attachement file not existing!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void propertiesOverloadCopiesTheLogAndAttachesIt() throws Exception {
        // FileProvider keeps its parsed path roots per authority in this static map, so without
        // clearing it getUriForFile would resolve against an earlier test's application folders.
        Field roots = FileProvider.class.getDeclaredField("sCache"); // roots of earlier tests' temporary folders
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Registers an app for text/plain ACTION_SEND so a package manager query for a mail
        // handler finds one.
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "mail";
        mailApp.activityInfo.name = "mail.Compose";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), mailApp);
        String log = BeldevelEnv.getAppDir(activity, "gpslogs") + "run.csv";
        // Creating a GPSLogger is enough to make the log file exist, so the attachment check
        // passes.
        new GPSLogger(log);
        BeldevelProperties props = new BeldevelProperties();
        props.putString("mailAddress", "runner@example.com");

        assertTrue(MailSender.sendMail(activity, props, log));
        File copy = new File(BeldevelEnv.getExternalStorageDirectory(activity) + "extgpslogger.csv");
        assertArrayEquals(Files.readAllBytes(new File(log).toPath()), Files.readAllBytes(copy.toPath()));
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertArrayEquals(new String[] {"runner@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The properties overload attaches the copy, shared through the fileprovider authority,
        // not the original log.
        assertEquals(FileProvider.getUriForFile(activity, "beldevel.com.rundistance.fileprovider", copy), mail.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue((mail.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // The overload with a title and an address attaches the log itself, with no copy.
        assertTrue(MailSender.sendMail(activity, "GPSLogger", "runner@example.com", log));
        mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(FileProvider.getUriForFile(activity, "beldevel.com.rundistance.fileprovider", new File(log)), mail.getParcelableExtra(Intent.EXTRA_STREAM));

        // A null log name sends with no EXTRA_STREAM and a body that reports the missing
        // attachment.
        assertTrue(MailSender.sendMail(activity, props, null));
        mail = shadowOf(activity).getNextStartedActivity();
        assertEquals("File attachement: none", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertNull(mail.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
