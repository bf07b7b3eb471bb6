/*
 * Robolectric tests in which the app really downloads over HTTPS: the books list at start, a
 * missing chapter's zip after the user says yes, and a zip the server does not have. They reuse
 * AppTest's helpers and files. Each test blocks on the background work, then drains the main
 * looper so the results reach the views and toasts.
 */
package mnf.thecoderx.alanbya;

import static mnf.thecoderx.alanbya.AppTest.file;
import static mnf.thecoderx.alanbya.AppTest.list;
import static mnf.thecoderx.alanbya.AppTest.start;
import static mnf.thecoderx.alanbya.AppTest.tap;
import static mnf.thecoderx.alanbya.AppTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The downloads, through the stand-in servers that stubs/start runs.
 */
@RunWith(RobolectricTestRunner.class)
public class StandInTest
{
	@Test
	public void theBooksTabFillsFromTheDownloadedList() throws Exception
	{
		MainActivity activity = start();
		ListView books = list(activity, 2);
		// Starting the activity also fetches the books list; this waits up to 20 seconds for its
		// three rows.
		waitFor(books, 3);
		// The fetched list is kept on storage as temp.xml.
		assertTrue(file("temp.xml").exists());
	}

	@Test
	public void aMissingChapterIsDownloadedOnYesThenOpens() throws Exception
	{
		MainActivity activity = start();
		ListView index = list(activity, 0);
		// Chapter 0 has no page files yet, so the tap opens the ask dialog; its positive button
		// starts the download.
		tap(index, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((Tab1Fragment) AppTest.page(activity, 0)).downloadTask.get(60, TimeUnit.SECONDS);
		// get above blocks until doInBackground finishes; this idle then runs onPostExecute, which
		// shows the toast.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("تم تحميل الفصل، اضغط عليه مرة أخرى لقراءته", ShadowToast.getTextOfLatestToast());
		// The chapter's pages were unpacked flat into the app folder, and the zip was deleted.
		assertTrue(file("43.bok").exists() && file("137.bok").exists());
		assertFalse(file("alanbya0.zip").exists());

		// With the pages present, the same tap now opens the reader.
		tap(index, 0);
		Intent reader = shadowOf(activity).getNextStartedActivity();
		assertEquals(FragSaveStateBrower.class.getName(), reader.getComponent().getClassName());
	}

	@Test
	public void aFailedDownloadTellsTheUser() throws Exception
	{
		MainActivity activity = start();
		// The server does not have this path, so the response is not 200 and the task returns
		// false.
		new Downloader(activity, "/alanbya/", "alanbya9.zip").execute("https://dl.dropboxusercontent.com/s/none/alanbya9.zip").get(60, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("فشل تحميل الفصل، الرجاء التأكد من اتصالك بالانترنت", ShadowToast.getTextOfLatestToast());
		// The zip is deleted even when the download fails.
		assertFalse(file("alanbya9.zip").exists());
	}
}
