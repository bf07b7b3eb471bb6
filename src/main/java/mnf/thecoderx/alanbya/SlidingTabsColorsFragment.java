package mnf.thecoderx.alanbya;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * The main screen: a strip of tab titles above a pager of the chapter index, the favorites and the
 * other books.
 */
public class SlidingTabsColorsFragment extends Fragment
{
	/**
	 * Static so that Tab3Fragment can find its own title here by the tag "v" and blink it.
	 */
	static LinearLayout mSlidingTabLayout;
	ViewPager mViewPager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootview = inflater.inflate(R.layout.fragment_sliding_tabs, container, false);
		mSlidingTabLayout = (LinearLayout) rootview.findViewById(R.id.sliding_tabs);
		mViewPager = (ViewPager) rootview.findViewById(R.id.viewpager);
		// All three pages stay alive: Tab2 and Tab3 refresh in setUserVisibleHint, which needs them
		// attached.
		mViewPager.setOffscreenPageLimit(2);
		mViewPager.setAdapter(new FragmentPagerAdapter(getFragmentManager())
		{
			@Override
			public Fragment getItem(int position)
			{
				if (position == 0) {
					return new Tab1Fragment();
				}
				else if (position == 1) {
					return new Tab2Fragment();
				}
				return new Tab3Fragment();
			}

			@Override
			public int getCount()
			{
				return 3;
			}
		});
		for (int i = 0; i < 3; i++)
		{
			final int position = i;
			mSlidingTabLayout.getChildAt(i).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					mViewPager.setCurrentItem(position);
				}
			});
		}
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				selectTitle(position);
			}
		});
		selectTitle(mViewPager.getCurrentItem());
		return rootview;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Lets go of the destroyed strip and activity; the next onCreateView sets it again.
		mSlidingTabLayout = null;
	}

	private void selectTitle(int position)
	{
		for (int i = 0; i < 3; i++)
		{
			mSlidingTabLayout.getChildAt(i).setSelected(i == position);
		}
	}
}
