package mnf.thecoderx.alanbya;

import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The chapter index: each chapter with its first page. A tap opens the chapter the way Tab2Fragment
 * opens a favorite, so the labels must stay identical to the ones there.
 */
public class Tab1Fragment extends Tab2Fragment
{
	static final String[] chapters = {"الفصل الاول", "الفصل الثاني", "الفصل الثالث", "الفصل الرابع"};
	static final String[] firstPages = {"43", "137", "238", "343"};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		LayoutInflater inflate = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.AppTheme));
		View rootview = inflate.inflate(R.layout.fragment_tab2, container, false);
		ListView list = (ListView) rootview.findViewById(R.id.listView1);
		list.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.singlerow_3, R.id.textView, chapters)
		{
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				View row = super.getView(position, convertView, parent);
				((TextView) row.findViewById(R.id.textView2)).setText(firstPages[position]);
				return row;
			}
		});
		list.setOnItemClickListener(this);
		return rootview;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		// The index holds no favorites, so Tab2Fragment's refresh is left out: the pager calls this
		// on its first page before any favorites list exists.
	}
}
