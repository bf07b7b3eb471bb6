package mnf.thecoderx.alanbya;

import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;

import java.io.File;

/**
 * The launcher: shows the tabs, makes sure the app's folder exists on external storage and shows
 * the two one-time notices.
 */
public class MainActivity extends FragmentActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Tab3Fragment writes temp.xml and Downloader the chapters' pages into this folder.
		new File(Environment.getExternalStorageDirectory().getAbsolutePath() + getResources().getString(R.string.ProgLocation)).mkdirs();
		// The fragment manager brings the tabs back by itself when the activity is recreated.
		if (savedInstanceState == null)
		{
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, new SlidingTabsColorsFragment()).commit();
		}
		org_guidlines.showGuide(this);
		org_help_gaza.showGuide(this);
	}
}
