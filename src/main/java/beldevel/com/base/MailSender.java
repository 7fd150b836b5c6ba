/*
 * Builds ACTION_SEND intents that open a mail app with a recipient, a subject, a body line and an
 * optional file attachment shared as a FileProvider content URI. The settings-based sendMail reads
 * the address from settings and copies the attachment to a fixed file name in the storage
 * directory, then shares that copy. The other overloads go through sendMailInternal. It builds the
 * base intent in prepareBaseIntent and then attaches the file in place, under MainActivity's
 * provider authority or under an authority the caller gives. Each method shows a Toast and returns
 * false where a check fails.
 */
package beldevel.com.base;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import beldevel.com.rundistance.MainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class MailSender {

	/**
	 * Returns false only after a failed attachment check or copy, each with a toast. It returns
	 * true whether or not an activity was found to start.
	 */
	@SuppressWarnings("deprecation")
	public static boolean sendMail(Context ctx, BeldevelProperties settings,
			String attachment) {
		// Null is mapped to the "none" marker, so a null attachment and the literal "none" both
		// mean no attachment. The body then reads "File attachement: none".
		if(attachment==null)
		{
			attachment = "none";
		}
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_EMAIL,
				new String[] { settings.getString("mailAddress") });
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, "GPSLogger "
				+ BeldevelEnv.getFormattedDateTimeString(System
						.currentTimeMillis()));
		sendIntent.putExtra(Intent.EXTRA_TEXT, "File attachement: " + attachment);
		
		final String copyName = "extgpslogger.csv";
		File fileLocation = null;
		if(!"none".equals(attachment))
		{
			fileLocation = new File(attachment);
			if (!(fileLocation.exists() && fileLocation.canRead())) {
				Toast.makeText(ctx, "Attachment Error", Toast.LENGTH_SHORT)
						.show();
				return false;
			} else {
				fileLocation.setReadable(true);
			}
		}

		// The share URI is built for the copy, not the original. The copy's location must
		// therefore be covered by the provider behind MainActivity.FILE_PROVIDER_AUTHORITY, or
		// getUriForFile throws IllegalArgumentException.
		if (fileLocation != null) {
			String strdir = BeldevelEnv.getExternalStorageDirectory(ctx);
			String fname = strdir + copyName;
			File file = new File(fname);
			try {
				// Every call reuses the one copy name, so any earlier copy is deleted before the
				// new one is written.
				BeldevelEnv.deleteFile(fname);
				
				try (InputStream in = new FileInputStream(fileLocation);
						OutputStream out = new FileOutputStream(file)) {
					// Copy the bits from input stream to output stream
					byte[] buf = new byte[1024];
					int len;
					// Copies in chunks of up to 1024 bytes until read returns -1 at end of stream.
					while ((len = in.read(buf)) > 0) {
						out.write(buf, 0, len);
					}
				}

			} catch (Exception e) {
				Toast.makeText(ctx, "File Copy Error", Toast.LENGTH_SHORT).show();
				return false;
			}		
			


			sendIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(ctx, MainActivity.FILE_PROVIDER_AUTHORITY, file));
			// Without this flag the receiving app could not open the content URI.
			sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		// When no app handles text/plain ACTION_SEND, nothing is started.
		if (sendIntent.resolveActivity(ctx.getPackageManager()) != null) {
			ctx.startActivity(sendIntent);
		}
		return true;
	}
	
	/**
	 * A null authority makes sendMailInternal attach through MainActivity.FILE_PROVIDER_AUTHORITY.
	 */
	static public boolean sendMail(Context ctx, String chooserTitle, String mail, String fileAttachment)
	{
		return sendMailInternal(ctx, null, chooserTitle, mail, fileAttachment);
	}
	
	static public boolean sendMail(Context ctx, String fileProviderAuthority, String chooserTitle, String mail, String fileAttachment )
	{
		return sendMailInternal(ctx, fileProviderAuthority, chooserTitle, mail, fileAttachment);
	}
	
	/**
	 * Returns true only when an activity resolves and is started. A null or empty address, a
	 * failed attachment or no handler gives false.
	 */
	static private boolean sendMailInternal(Context ctx, String fileProviderAuthority, String chooserTitle, String mail, String fileAttachment )
	{
		Intent sendIntent = prepareBaseIntent(chooserTitle, mail);
		if( null == sendIntent)
			return false;
		if( fileProviderAuthority == null || fileProviderAuthority.isEmpty() )
		{
			if (!prepareFileAttachement(ctx, sendIntent, fileAttachment))
				return false;
		}
		else
		{
			if( !prepareFileProviderAttachement(ctx, sendIntent, fileAttachment,  fileProviderAuthority))
				return false;
		}
		
		if (sendIntent.resolveActivity(ctx.getPackageManager()) != null) {
			ctx.startActivity(sendIntent);
			return true;
		}
		else
		{
			return false;
		}

	}
	
	/**
	 * Returns null for a null or empty address so the caller aborts. chooserTitle becomes the mail
	 * subject, and a null value leaves the subject unset.
	 */
	static private Intent prepareBaseIntent(String chooserTitle, String mail)
	{
		if( mail == null || mail.isEmpty())
			return null;
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { mail } );
		if( null != chooserTitle)
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, chooserTitle);
		return sendIntent;
	}
	
	/**
	 * A null or empty path means no attachment and counts as success. This variant does not check
	 * that the file exists before building the URI.
	 */
	static private boolean prepareFileAttachement(Context ctx, Intent sendIntent, String fileAttachment )
	{
		if( fileAttachment == null || fileAttachment.isEmpty())
		{
			return true;
		}
		File fileLocation = new File(fileAttachment);
		sendIntent.putExtra(Intent.EXTRA_TEXT, "File attachement: " + fileAttachment);
		sendIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(ctx, MainActivity.FILE_PROVIDER_AUTHORITY, fileLocation));
		sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		return true;
	}
	
	static private boolean prepareFileProviderAttachement(Context ctx, Intent intent, String fileAttachment, String fileProviderAuthority )
	{
		if( fileAttachment == null || fileAttachment.isEmpty())
		{
			return true;
		}
		intent.putExtra(Intent.EXTRA_TEXT, "File attachement: " + fileAttachment);
		try {
			File file = new File(fileAttachment);
			// A missing file is reported with a long toast and aborts the send.
			if( ! file.exists() ) {
				Toast.makeText(ctx, "Error attachement file not existing!", Toast.LENGTH_LONG ).show();
				return false;
			}
				
			Uri contentUri = FileProvider.getUriForFile( ctx, fileProviderAuthority, file);
			intent.putExtra(Intent.EXTRA_STREAM, contentUri );
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} catch( IllegalArgumentException e ) {
			Toast.makeText(ctx, "Error sending mail!", Toast.LENGTH_LONG ).show();
			return false;
		} catch( Exception e2 ) {
			Toast.makeText(ctx, "Error sending mail!", Toast.LENGTH_LONG ).show();
			return false;
		}
		return true;
	}

}
