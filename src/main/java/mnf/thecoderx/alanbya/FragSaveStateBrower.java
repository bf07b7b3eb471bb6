/*
 * Page reader for one chapter. The extras startP and EndP give an inclusive range of page numbers,
 * and pager position p shows page startP + p. The reader opens at the page given as SetPage. Each
 * PageFragment decodes its page file from storage. The save button writes the current page to the
 * "favorite" preferences, keyed by chapter index and page number.
 */
package mnf.thecoderx.alanbya;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

/**
 * The reader: pages through a chapter's page images from startP to EndP, opens at SetPage, and
 * saves the page shown to the favorites that Tab2Fragment lists.
 */
public class FragSaveStateBrower extends FragmentActivity
{
	/**
	 * All three default to 0 when the intent carries no such extra.
	 */
	int indexnum;
	int startP;
	int EndP;
	ViewPager pager;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brower);
		indexnum = getIntent().getIntExtra("indexnum", 0);
		startP = getIntent().getIntExtra("startP", 0);
		EndP = getIntent().getIntExtra("EndP", 0);
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager())
		{
			@Override
			public Fragment getItem(int position)
			{
				Bundle args = new Bundle();
				// Maps a position to a page number: with startP 43, position 8 is page 51.
				args.putInt("page", startP + position);
				Fragment page = new PageFragment();
				page.setArguments(args);
				return page;
			}

			@Override
			public int getCount()
			{
				// The range is inclusive, so 43 to 137 gives 95 pages.
				return EndP - startP + 1;
			}
		});
		// Turns a page number into a position, so SetPage 50 with startP 43 opens item 7. Without
		// SetPage the reader opens at the first page.
		pager.setCurrentItem(getIntent().getIntExtra("SetPage", startP) - startP);

		findViewById(R.id.save).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Same form that Tab2Fragment.RefreshFav reads: key "indexnum_page", value the
				// chapter index.
				int page = startP + pager.getCurrentItem();
				// Saving the same page twice rewrites one key rather than adding a row. apply
				// writes in the background.
				getSharedPreferences("favorite", Context.MODE_PRIVATE).edit()
						.putString(indexnum + "_" + page, String.valueOf(indexnum)).apply();
				Toast.makeText(FragSaveStateBrower.this, "تم حفظ الصفحة " + page + " في المفضلة", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * One page: the image file page + ".bok" in the ProgLocation folder.
	 */
	public static class PageFragment extends Fragment
	{
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
			ImageView image = new ImageView(getActivity());
			// The ProgLocation text is joined to the page number with no separator added.
			// decodeFile returns null for a missing or undecodable file, which leaves the image
			// blank.
			image.setImageBitmap(BitmapFactory.decodeFile(Environment.getExternalStorageDirectory().getAbsolutePath()
					+ getResources().getString(R.string.ProgLocation) + getArguments().getInt("page") + ".bok"));
			return image;
		}
	}
}
