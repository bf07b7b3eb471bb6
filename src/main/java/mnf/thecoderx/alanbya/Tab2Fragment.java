/*
 * Shows a list of saved bookmarks and opens a reader activity at the chosen page, downloading the
 * chapter's files first when they are missing. Bookmarks come from the "favorite" preferences:
 * each entry's value "0" to "5" picks a chapter label, and the part of the key after the first "_"
 * is the page number. The preferences, the bookmark list, the ListView and the adapter are static,
 * so the static RefreshFav can rebuild the list whenever the tab becomes visible. onCreateView
 * must run first, because it assigns all four before RefreshFav or the adapter reads them. A tap
 * turns the row's label into a chapter index and checks a marker file on external storage, then
 * either starts the activity or asks to download.
 */
package mnf.thecoderx.alanbya;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

public class Tab2Fragment extends Fragment implements AdapterView.OnItemClickListener
{
  
	/**
	 * Static so that RefreshFav can reach the list, prefs and adapter. They hold whatever the most
	 * recent onCreateView assigned, until its view is destroyed.
	 */
	static getdataadapter gd;
	static ListView lv;
	/**
	 * Chapter index chosen by the last click. A label matching none of the four chapter names
	 * leaves it at its earlier value (0 before any click).
	 */
	int indexnum;
	
    static SharedPreferences prefs;
    static ArrayList< fav_class > fav_array;
    String location;
    Downloader downloadTask = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

    }

	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState)
	{
        // Inflating through a context wrapped in AppTheme applies that theme to this layout
        // whatever theme the container has.
        LayoutInflater inflate=inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.AppTheme));
        View rootview = inflate.inflate(R.layout.fragment_tab2, container, false);
        prefs = getActivity().getSharedPreferences("favorite",Context.MODE_PRIVATE);
        // A fresh, empty list must exist before the adapter constructor below fills it.
        // Reassigning it also drops rows built for any earlier view.
        fav_array = new ArrayList< fav_class >();
		lv = (ListView) rootview.findViewById(R.id.listView1);
		gd = new getdataadapter(getActivity());
		lv.setAdapter(gd);
		lv.setOnItemClickListener(this);
	    // The empty-state view is inflated without a parent and then added beside the list, so
	    // setEmptyView can show it while fav_array has no rows.
	    View empty = inflate.inflate(R.layout.empty_list_item, null);
	    ((ViewGroup) lv.getParent()).addView(empty);
	    lv.setEmptyView(empty);
        return rootview;
	}

	
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Lets go of the destroyed list and activity. Tab1Fragment shares this class, not this list.
        if (getView().findViewById(R.id.listView1) == lv) {
            lv = null;
            gd = null;
        }
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }
    
    @Override
    public void onDetach() {
      super.onDetach();

      // Reset the support library's child fragment manager so the fragment can be re-attached
      try {
        // If the support library has no such field, or access is refused, the exceptions are
        // ignored and detaching goes on as usual.
        Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
        childFragmentManager.setAccessible(true);
        childFragmentManager.set(this, null);

      } catch (NoSuchFieldException e) {
      } catch (IllegalAccessException e) {
      }
    }
    
    String url=null;
   
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
        // Read on every click. It is appended to the external storage root to build the marker
        // file path checked below.
        location = getActivity().getResources().getString(R.string.ProgLocation);

        Intent intent = new Intent(getActivity(), FragSaveStateBrower.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		TextView namechaptr= (TextView) view.findViewById(R.id.textView);
		// These are the labels that RefreshFav and the adapter give to values "0" to "3". Rows
		// labelled from "4" or "5" match none of them.
		if (namechaptr.getText().toString().equals("الفصل الاول")) 
		{
			indexnum=0;
		}
		else if (namechaptr.getText().toString().equals("الفصل الثاني")) {
			indexnum=1;
		}
		else if (namechaptr.getText().toString().equals("الفصل الثالث")) {
			indexnum=2;
		}
		else if (namechaptr.getText().toString().equals("الفصل الرابع")) {
			indexnum=3;
		}

		File F = null;
		// Each branch sends the chapter's page range and the row's page, then checks one marker
		// file. For example, index 1 sends startP 137, EndP 238 and the row's page, and looks for
		// location + "180.bok".
		if (indexnum == 0) {
			intent.putExtra("indexnum", indexnum);
			intent.putExtra("startP", 43);
			intent.putExtra("EndP", 137);

			TextView current_page=(TextView) view.findViewById(R.id.textView2);
			// The page comes from the row's second text, which is the bookmark key's suffix. A
			// non-numeric suffix makes parseInt throw NumberFormatException.
			intent.putExtra("SetPage",Integer.parseInt(current_page.getText().toString()));
            F = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + location +"70.bok");
			// When the marker is missing, a Downloader for this chapter's zip is prepared and the
			// URL is kept in a field for the dialog's button listener to use.
			if (!F.exists()){
                downloadTask = new Downloader(getActivity(), location, "alanbya0.zip");
                url="https://dl.dropboxusercontent.com/s/d9jegtwo4nuoay1/alanbya0.zip";
            }

		}
		else if (indexnum == 1) {
			intent.putExtra("indexnum", indexnum);
			intent.putExtra("startP", 137);
			intent.putExtra("EndP", 238);


			TextView current_page=(TextView) view.findViewById(R.id.textView2);
			intent.putExtra("SetPage",Integer.parseInt(current_page.getText().toString()));
            F = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + location  + "180.bok");
            if (!F.exists()){
                downloadTask = new Downloader(getActivity(), location, "alanbya1.zip");
                url="https://dl.dropboxusercontent.com/s/z0x9kp6c6uywhsr/alanbya1.zip";
            }
		}
		else if (indexnum == 2) {
			intent.putExtra("indexnum", indexnum);
			intent.putExtra("startP", 238);
			intent.putExtra("EndP", 343);


			TextView current_page=(TextView) view.findViewById(R.id.textView2);
			intent.putExtra("SetPage",Integer.parseInt(current_page.getText().toString()));
            F = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + location  + "280.bok");
            if (!F.exists()){
                downloadTask = new Downloader(getActivity(), location, "alanbya2.zip");
                url="https://dl.dropboxusercontent.com/s/9evi8k80n6ne47t/alanbya2.zip";
            }
		}
		else if (indexnum == 3) {
			intent.putExtra("indexnum", indexnum);
			intent.putExtra("startP", 343);
			intent.putExtra("EndP", 457);

			TextView current_page=(TextView) view.findViewById(R.id.textView2);
			intent.putExtra("SetPage",Integer.parseInt(current_page.getText().toString()));
            F = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + location  + "380.bok");
            if (!F.exists()){
                downloadTask = new Downloader(getActivity(), location, "alanbya3.zip");
                url="https://dl.dropboxusercontent.com/s/y2mrgh078qs9qo6/alanbya3.zip";
            }
		}

		// With the marker missing, the activity is not started. The download begins only if the
		// user confirms, and the row must be tapped again afterwards to open it.
		if (!F.exists())
		{
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_DARK);

            // set dialog message
            alertDialogBuilder
                    .setMessage("سوف يقوم البرنامج بتحميل ملفات هذا الفصل من الانترنت. هل تريد الاستمرار؟")
                    .setCancelable(true)
                    .setPositiveButton("نعم",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Uses the downloadTask and url fields as this click set them, since
                            // the dialog's listener runs later.
                            downloadTask.execute(url);
                        }
                    })
                    .setNegativeButton("لا",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            // create alert dialog
            String title = "تحميل ملفات";
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.setTitle(title);
            alertDialog.setIcon(android.R.drawable.ic_dialog_info);
            // show it
            alertDialog.show();
		}
		else 
		{
            startActivity(intent);
		}
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
		// Rebuilding on every show makes bookmarks saved while the tab was hidden appear. It
		// depends on the static fields that onCreateView assigns.
		if(isVisibleToUser)
		{
				RefreshFav();
		}
	    else if (isVisibleToUser == false)
	    {
	        Log.e("isvi","isv: " + isVisibleToUser);
	    }
	}
	
	/**
	 * Clears fav_array and refills it from every preference entry, then tells the adapter to
	 * redraw. Example: key "p_57" with value "2" becomes a row with the third chapter label and
	 * page "57". Values outside "0" to "5" are skipped. Rows follow whatever order the map from
	 * getAll iterates in. A matching key without "_" makes split(...)[1] throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public static void RefreshFav()
	{
		fav_array.clear();

    	String chap;
		Map<String, ?> keys = prefs.getAll();
        for(Map.Entry<String, ?> entry : keys.entrySet())
        {

            	if (entry.getValue().equals("0")) {
                    chap = "الفصل الاول";
                    fav_array.add(new fav_class(chap, entry.getKey().split("_")[1]));
				}
				else if (entry.getValue().equals("1")){
                    chap = "الفصل الثاني";
                    fav_array.add(new fav_class(chap, entry.getKey().split("_")[1]));
				}
				else if (entry.getValue().equals("2")) {
                    chap = "الفصل الثالث";
                    fav_array.add(new fav_class(chap, entry.getKey().split("_")[1]));
				}
				else if (entry.getValue().equals("3")) {
                    chap = "الفصل الرابع";
                    fav_array.add(new fav_class(chap, entry.getKey().split("_")[1]));
				}
                else if (entry.getValue().equals("4")) {
                    chap = "الفصل الخامس";
                    fav_array.add(new fav_class(chap, entry.getKey().split("_")[1]));
                }
                else if (entry.getValue().equals("5")) {
                    chap = "الفصل السادس";
                    fav_array.add(new fav_class(chap, entry.getKey().split("_")[1]));
                }
        }
		gd.notifyDataSetChanged();
	}
	
   /**
    * Serves fav_array rows to the ListView. Each row shows the chapter label and page number in a
    * font loaded from assets.
    */
   class getdataadapter extends BaseAdapter {
	   private Context context;
	   TextView txt_titels;
	   TextView txt_index;
	   Typeface tf;

        /**
         * The font is loaded once here and reused for every row. The list is filled the same way
         * RefreshFav fills it, but without clearing first, because onCreateView has just created
         * it empty.
         */
        getdataadapter(Context context) {


		this.context = context;
		tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/a-thuluth.ttf");
        	String chap;
    		Map<String, ?> keys = prefs.getAll();
            for(Map.Entry<String, ?> entry : keys.entrySet())
            {
            	if (entry.getValue().equals("0")) {
                    chap = "الفصل الاول";
                    fav_array.add(new fav_class(chap, entry.getKey().split("_")[1]));
    			}
    			else if (entry.getValue().equals("1")){
                    chap = "الفصل الثاني";
                    fav_array.add(new fav_class(chap, entry.getKey().split("_")[1]));
    			}
    			else if (entry.getValue().equals("2")) {
                    chap = "الفصل الثالث";
                    fav_array.add(new fav_class(chap, entry.getKey().split("_")[1]));
    			}
    			else if (entry.getValue().equals("3")) {
                    chap = "الفصل الرابع";
                    fav_array.add(new fav_class(chap, entry.getKey().split("_")[1]));
    			}
                else if (entry.getValue().equals("4")) {
                    chap = "الفصل الخامس";
                    fav_array.add(new fav_class(chap, entry.getKey().split("_")[1]));
                }
                else if (entry.getValue().equals("5")) {
                    chap = "الفصل السادس";
                    fav_array.add(new fav_class(chap, entry.getKey().split("_")[1]));
                }
            }

	}

	@Override
	public int getCount() {
		return fav_array.size();
	}

	@Override
	public Object getItem(int position) {
		return fav_array.get(position);
	}

	@Override
	public long getItemId(int position) {
		// A row's position is its id, so ids change whenever RefreshFav rebuilds the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// Reuses a recycled row when one is given. Text and typeface are set on every call because
		// a reused row may have shown another bookmark.
		if (row == null) {

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.singlerow_3, parent, false);
		}

		txt_titels = (TextView) row.findViewById(R.id.textView);
		txt_titels.setText(fav_array.get(position).Page_name);
		txt_titels.setTypeface(tf);

		txt_index = (TextView) row.findViewById(R.id.textView2);
		txt_index.setText(fav_array.get(position).Page_num);
		txt_index.setTypeface(tf);

		return row;

	}
	}

    /**
     * One bookmark: the chapter label shown in textView, and the page as a string shown in
     * textView2, which onItemClick parses back to an int.
     */
    static class fav_class {
        String Page_name;
        String Page_num;
        fav_class(String page_name, String page_num) {
            this.Page_name=page_name;
            this.Page_num=page_num;
        }
    }
}
