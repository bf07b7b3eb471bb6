/*
 * Robolectric tests that start MainActivity as a user would, then drive its tabs, notices, chapter
 * index, favorites, reader and books list. They check views, started intents, dialogs, toasts and
 * files under the app folder. The static helpers do the repeated steps: starting the activity,
 * reaching a tab's list, tapping a row, cutting the network and waiting for work posted from
 * background threads. StandInTest imports these same helpers.
 */
package mnf.thecoderx.alanbya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's jobs, started from its launcher as a user would: the stand-in servers are not needed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest
{
	static MainActivity start()
	{
		// setup takes the activity through create, start and resume. Idling the main looper then
		// runs the tasks the activity posted.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	static File file(String name)
	{
		// The folder name here must match the ProgLocation resource; file("") names the folder
		// itself.
		return new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/alanbya/" + name);
	}

	static Fragment page(MainActivity activity, int position)
	{
		// Finds a tab by the tag FragmentPagerAdapter gives its pages: "android:switcher:", the
		// pager id, a colon, then the position. This works for all three tabs because the pager
		// keeps two offscreen pages.
		return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position);
	}

	static ListView list(MainActivity activity, int position)
	{
		// The books tab uses a different list id from the index and favorites tabs.
		return (ListView) page(activity, position).getView().findViewById(position == 2 ? R.id.listView : R.id.listView1);
	}

	static View title(int position)
	{
		// Reads the static strip that SlidingTabsColorsFragment sets; it becomes null once that
		// fragment's view is destroyed.
		return SlidingTabsColorsFragment.mSlidingTabLayout.getChildAt(position);
	}

	static String text(View row, int id)
	{
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static View tap(ListView list, int position)
	{
		// Builds the row from the adapter, so the tap does not depend on the list having laid out
		// its children. The position is passed as the id too.
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, position);
		return row;
	}

	/** Idles the main thread until what a background thread posted has run, or 20 s have passed. */
	static void waitFor(ListView list, int count) throws InterruptedException
	{
		// Each round sleeps and then drains the main looper, so results posted from a background
		// thread can reach the list. The loop stops as soon as the count matches. On timeout, the
		// assert reports the final count.
		for (int i = 0; i < 200 && list.getCount() != count; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(count, list.getCount());
	}

	static void offline()
	{
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info, the app sees no connection.
		shadowOf(connectivity).setActiveNetworkInfo(null);
	}

	@Test
	public void startShowsTheThreeTabsTheFolderAndBothNotices()
	{
		MainActivity activity = start();
		for (int i = 0; i < 3; i++) {
			// Prints the tab titles and chapter rows for inspection; only the asserts below can
			// fail the test.
			System.out.println("tab: " + ((TextView) title(i)).getText());
		}
		ListView index = list(activity, 0);
		for (int i = 0; i < index.getAdapter().getCount(); i++) {
			View row = index.getAdapter().getView(i, null, index);
			System.out.println("chapter: " + text(row, R.id.textView) + " " + text(row, R.id.textView2));
		}
		assertEquals("كتب أخرى", ((TextView) title(2)).getText().toString());
		assertEquals(3, ((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter().getCount());
		// MainActivity creates this folder at start.
		assertTrue(file("").isDirectory());
		// The guide and the help notice each show once on a first start.
		assertEquals(2, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void aNoticeTickedAndConfirmedStaysAwayAndOneConfirmedUntickedComesBack()
	{
		start();
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		Dialog guide = shown.get(0);
		Dialog help = shown.get(1);
		assertEquals("معلومة مهمة!", shadowOf(guide).getTitle());
		((CheckBox) guide.findViewById(R.id.dialogcheckBox)).setChecked(true);
		// The guide is confirmed with its box ticked, and the help notice with its box left
		// unticked.
		guide.findViewById(R.id.dialogButtonOK).performClick();
		help.findViewById(R.id.dialogButtonOK).performClick();
		assertFalse(guide.isShowing() || help.isShowing());

		// Empties the list of shown dialogs, so the second start counts only its own. The stored
		// choices carry over, so only the help notice returns.
		ShadowDialog.reset();
		start();
		shown = ShadowDialog.getShownDialogs();
		assertEquals(1, shown.size());
		assertEquals("هام جدا", shadowOf(shown.get(0)).getTitle());
	}

	@Test
	public void tappingATitleShowsItsPage()
	{
		MainActivity activity = start();
		// Tab 0 is selected first because the title strip is marked from the pager's current item,
		// which starts at 0.
		assertTrue(title(0).isSelected());
		title(2).performClick();
		assertEquals(2, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
		assertTrue(title(2).isSelected());
		assertFalse(title(0).isSelected());
	}

	@Test
	public void theIndexListsTheChaptersAndOpensOneAtItsFirstPage() throws IOException
	{
		MainActivity activity = start();
		// An empty file whose number lies between chapter 1's first page 137 and the next
		// chapter's 238. With it present, the test expects the tap to start the reader.
		file("180.bok").createNewFile();
		ListView index = list(activity, 0);
		assertEquals(4, index.getAdapter().getCount());
		tap(index, 1);
		Intent reader = shadowOf(activity).getNextStartedActivity();
		assertEquals(FragSaveStateBrower.class.getName(), reader.getComponent().getClassName());
		// indexnum is the list position. EndP is the next chapter's first page, taken from
		// firstPages.
		assertEquals(1, reader.getIntExtra("indexnum", -1));
		assertEquals(137, reader.getIntExtra("SetPage", 0));
		assertEquals(238, reader.getIntExtra("EndP", 0));
	}

	@Test
	public void favoritesShowTheEmptyViewUntilOneIsSavedAndTheTabIsShown()
	{
		MainActivity activity = start();
		ListView favorites = list(activity, 1);
		assertEquals(View.VISIBLE, favorites.getEmptyView().getVisibility());
		// Same form that the reader's save button writes: key "chapter_page", value the chapter.
		// commit writes synchronously, and tapping the title then shows the tab, which makes it
		// re-read the preferences.
		activity.getSharedPreferences("favorite", Context.MODE_PRIVATE).edit().putString("2_250", "2").commit();
		title(1).performClick();
		assertEquals(1, favorites.getAdapter().getCount());
		View row = favorites.getAdapter().getView(0, null, favorites);
		// Chapter 2's label comes from Tab1Fragment.chapters.
		assertEquals("الفصل الثالث", text(row, R.id.textView));
		assertEquals("250", text(row, R.id.textView2));
		assertEquals(View.GONE, favorites.getEmptyView().getVisibility());
	}

	@Test
	public void aFavoriteAsksToDownloadAMissingChapterOrOpensTheReaderWhereTheUserSavesAPage() throws IOException
	{
		// Stored before the start, so the favorites tab lists page 50 of chapter 0.
		RuntimeEnvironment.getApplication().getSharedPreferences("favorite", Context.MODE_PRIVATE).edit().putString("0_50", "0").commit();
		MainActivity activity = start();
		title(1).performClick();
		ListView favorites = list(activity, 1);
		tap(favorites, 0);
		// Without page files, the tap starts nothing and asks before downloading.
		assertNull(shadowOf(activity).getNextStartedActivity());
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		assertEquals("سوف يقوم البرنامج بتحميل ملفات هذا الفصل من الانترنت. هل تريد الاستمرار؟", shadowOf(ask).getMessage().toString());

		file("70.bok").createNewFile();
		// 70.bok is empty. 51.bok holds a real 30 by 40 PNG, so the reader can decode it.
		Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(file("51.bok")));
		tap(favorites, 0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(50, intent.getIntExtra("SetPage", 0));

		FragSaveStateBrower reader = Robolectric.buildActivity(FragSaveStateBrower.class, intent).setup().get();
		// Chapter 0 spans pages 43 to 137, so the reader has 95 pages and opens SetPage 50 at
		// position 7.
		assertEquals(137 - 43 + 1, reader.pager.getAdapter().getCount());
		assertEquals(50 - 43, reader.pager.getCurrentItem());
		reader.pager.setCurrentItem(51 - 43);
		// Idling lets the pager create the fragment for page 51; instantiateItem then returns that
		// same fragment.
		shadowOf(Looper.getMainLooper()).idle();
		Fragment shown = (Fragment) reader.pager.getAdapter().instantiateItem(reader.pager, 51 - 43);
		// The fragment's view is a container whose first child is the ImageView that PageFragment
		// built.
		ImageView image = (ImageView) ((ViewGroup) shown.getView()).getChildAt(0);
		assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
		// Saves key "0_51" next to "0_50".
		reader.findViewById(R.id.save).performClick();
		assertEquals("تم حفظ الصفحة 51 في المفضلة", ShadowToast.getTextOfLatestToast());

		title(2).performClick();
		title(1).performClick();
		// Leaving the tab and showing it again makes it re-read, so both saved pages are listed.
		assertEquals(2, favorites.getAdapter().getCount());
	}

	static void writeBooks(String version) throws IOException
	{
		// Written into the app folder as the saved book list. The version goes in attribute v. The
		// first book is enabled and the second is not.
		FileWriter xml = new FileWriter(file("temp.xml"));
		xml.write("<books v=\"" + version + "\"><book><bookname>أ</bookname><bookenable>true</bookenable><booklink>a.b</booklink></book>"
				+ "<book><bookname>ب</bookname><bookenable>false</bookenable><booklink>c.d</booklink></book></books>");
		xml.close();
	}

	@Test
	public void booksFromTheSavedListBlinkOnANewVersionOpenTheStoreOrSayTheyComeSoon() throws IOException
	{
		// Offline, the tab can only show the list written below.
		offline();
		MainActivity activity = start();
		writeBooks("5");
		title(2).performClick();
		ListView books = list(activity, 2);
		assertEquals(2, books.getAdapter().getCount());
		// A disabled book's title gets a suffix added.
		assertEquals("ب (قريباً) ", text(books.getAdapter().getView(1, null, books), R.id.bookTitle));
		// The books title blinks when the list's version is new.
		assertNotNull(title(2).getAnimation());

		title(2).clearAnimation();
		title(0).performClick();
		title(2).performClick();
		// Showing the tab again with the same version does not start the blink again.
		assertNull(title(2).getAnimation());

		tap(books, 0);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// An enabled book opens a chooser for a market URI built from its booklink.
		assertEquals("market://details?id=a.b", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
		tap(books, 1);
		assertNull(shadowOf(activity).getNextStartedActivity());
		// A disabled book starts nothing and shows a toast instead.
		assertEquals("قريبا بأذن الله سوف يصدر الكتاب", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void offlineTheBooksTabSaysSo() throws InterruptedException
	{
		offline();
		start();
		// Polls for up to 5 seconds, 100 rounds of 50 ms, for the toast from the background check.
		for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("الرجاء التأكد من اتصالك بالانترنت لتحميل قائمة الكتب الاخرى", ShadowToast.getTextOfLatestToast());
	}
}
