/*
 * Shows a list of books read from an XML catalogue that is cached on external storage and
 * refreshed by a web download. onCreateView builds a GetBooks helper and a getdataadapter, and
 * both share the static books list. Readxml parses the cached file into books, and Downloadxml
 * fetches a fresh copy on a background thread and then reparses it on the UI thread; the adapter
 * reads books to draw the rows. Becoming visible calls RefreshBooks, which reparses the cache and
 * starts another download. When the catalogue's version differs from the saved one, the new
 * version is stored and a tab label blinks.
 */
package mnf.thecoderx.alanbya;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class Tab3Fragment extends Fragment implements AdapterView.OnItemClickListener {


    /**
     * Static so that the adapter, the parser and the static RefreshBooks share one list; it stays
     * null until a parse reaches START_DOCUMENT, and the adapter reports zero rows until then.
     */
    static ArrayList<mybooks> books = null;
    /**
     * Tab label found by tag in anim(); the animation callbacks change its text color.
     */
    static TextView txv;
    ListView lv;
    /**
     * Static so that RefreshBooks and the download thread's UI runnable can reach the current
     * helper; onDestroyView clears it.
     */
    static GetBooks gb;
    static getdataadapter gd;
    /**
     * Built by anim() and started by parseXML only when the catalogue version changes.
     */
    Animation anim;
    SharedPreferences.Editor edit;
    /**
     * Holds the last seen catalogue version under the key "ver", with "0" when nothing is saved
     * yet.
     */
    SharedPreferences versionPrefs;

    public Tab3Fragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opened here, before onCreateView starts any parse, because parseXML reads it.
        versionPrefs = getActivity().getSharedPreferences("vernew", Context.MODE_PRIVATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflates with the app theme whatever theme the hosting activity uses.
        ContextThemeWrapper contextThemeWrapper =
                new ContextThemeWrapper(getActivity(), R.style.AppTheme);
        LayoutInflater localInflater = inflater.cloneInContext(contextThemeWrapper);

        View v = localInflater.inflate(R.layout.fragment_tab3, container, false);
        gb = new GetBooks();
        // anim() must run before any parse so that txv and anim are set when parseXML starts the
        // animation; the list fills only after the download finishes or RefreshBooks parses the
        // cache.
        gb.anim();
        gb.Downloadxml();
        gd = new getdataadapter(getActivity());
        lv = (ListView) v.findViewById(R.id.listView);
        lv.setAdapter(gd);
        lv.setOnItemClickListener(this);
        // setEmptyView only toggles visibility, so the empty view is first added to the list's
        // parent to be part of the layout.
        View emptyView = localInflater.inflate(R.layout.empty_list_item_books, null);
        ((ViewGroup) lv.getParent()).addView(emptyView);
        lv.setEmptyView(emptyView);
        return v;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // RefreshBooks changes the adapter's data, so it is posted to the UI thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    RefreshBooks();
                }
            });
        } else Log.e("isvi", "isv: " + isVisibleToUser);

    }

    /**
     * Clears the old rows first, so that if the cache cannot be read the list shows empty. Readxml
     * then replaces books with a freshly parsed list, and the download started next reparses again
     * when it completes. The IllegalStateException that a detached fragment throws from
     * getResources is swallowed.
     */
    public static void RefreshBooks() {
        try {
            if (books != null) {
                books.clear();
            }
            gb.Readxml();
            gb.Downloadxml();
            gd.notifyDataSetChanged();
        } catch (IllegalStateException e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Lets go of the destroyed views and activity; the next onCreateView sets them again.
        txv = null;
        gb = null;
        gd = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        try {
            // Sets the support Fragment's private mChildFragmentManager field to null through
            // reflection; if the field is not found under that name, the exceptions are swallowed
            // and nothing changes.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException | IllegalAccessException e) {
        }

    }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // enabled is stored as text: Boolean.valueOf is true only for "true" in any letter case,
        // so "TRUE" opens the store chooser while "yes" or a missing tag shows the toast. link is
        // used as the store package id.
        if (Boolean.valueOf(books.get(position).enabled))
            startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + books.get(position).link)), "تحميل من:"));
        else Toast.makeText(getActivity(), "قريبا بأذن الله سوف يصدر الكتاب", Toast.LENGTH_SHORT).show();

    }

    /**
     * Reads, downloads and parses the catalogue; its methods use the fragment's resources,
     * activity and preferences, so they need the fragment to be attached.
     */
    class GetBooks {

        /**
         * Parse and IO errors are only printed; a parse that fails partway leaves books holding
         * the entries read before the error.
         */
        private void Readxml() {

            try {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                XmlPullParser parser = factory.newPullParser();


                // The ProgLocation string is concatenated directly, so it has to supply the
                // separators on both sides: a value such as /dir/ gives <storage>/dir/temp.xml.
                InputStream in_s = new FileInputStream(Environment.getExternalStorageDirectory() + getResources().getString(R.string.ProgLocation) + "temp.xml");
                try {
                    parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                    // A null encoding lets the parser detect it from the stream.
                    parser.setInput(in_s, null);
                    parseXML(parser);
                } finally {
                    in_s.close();
                }
            } catch (XmlPullParserException | IOException e) {
                e.printStackTrace();
            }


        }

        private void anim() {
            txv = (TextView) SlidingTabsColorsFragment.mSlidingTabLayout.findViewWithTag("v");
            // Fades in over 300 ms after a 50 ms offset and then plays back in reverse, 21 passes
            // in all, about 6.3 seconds.
            anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setDuration(300); //You can manage the blinking time with this parameter
            anim.setStartOffset(50);
            anim.setRepeatMode(Animation.REVERSE);
            anim.setRepeatCount(20);
            // The label turns white at the start, takes the second color from the first repeat
            // onward, and goes back to white when the animation ends.
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    txv.setTextColor(Color.parseColor("#FFFFFF"));
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    txv.setTextColor(Color.parseColor("#FFFFFF"));
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    txv.setTextColor(Color.parseColor("#7CFC00"));
                }
            });
        }

        /**
         * Returns at once; the fetch, caching and reparse all happen on the new thread.
         */
        private void Downloadxml() {

            try {
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {

                        hasActiveInternetConnection();
                    }
                });
                t.start();
            }
            catch (IllegalStateException ignored){}
            
        }

        /**
         * True only when an active network exists and reports connected; this does not show that
         * the server can be reached.
         */
        private boolean isNetworkAvailable() {
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        }

        /**
         * Runs on the background thread. Any response other than 200 leaves the cache as it is and
         * shows no toast. The outer catch covers getActivity() returning null once the fragment is
         * detached.
         */
        private void hasActiveInternetConnection() {
            try {

                if (isNetworkAvailable()) {
                    HttpURLConnection urlc = null;
                    try {
                        urlc = (HttpURLConnection) (new URL("https://files.example/s/temp.xml").openConnection());
                        urlc.setRequestProperty("User-Agent", "Test");
                        urlc.setRequestProperty("Connection", "close");
                        // Only the connect step is limited to 1.5 seconds; no read timeout is set.
                        urlc.setConnectTimeout(1500); //choose your own timeframe
                        urlc.connect();
                        if (urlc.getResponseCode() == HttpURLConnection.HTTP_OK)

                        {

                            // This is the same path Readxml reads from. Each download writes its
                            // own part file and renames it over the cache only once complete, so a
                            // second download or a parse at the same time never sees half a file.
                            File file = new File(Environment.getExternalStorageDirectory() + getResources().getString(R.string.ProgLocation), "temp.xml");
                            InputStream inputStream = urlc.getInputStream();
                            // The temporary file is created in the cache's own directory, so the
                            // rename stays within one filesystem; if that directory is missing,
                            // createTempFile throws and the toast branch runs.
                            File part = File.createTempFile("temp", ".xml", file.getParentFile());
                            FileOutputStream fileOutput = new FileOutputStream(part);
                            byte[] buffer = new byte[1024];
                            int bufferLength;

                            try {
                                // read returns -1 at end of stream, which ends the loop.
                                while ((bufferLength = inputStream.read(buffer)) > 0) {
                                    fileOutput.write(buffer, 0, bufferLength);
                                }

                                // Closing before the rename makes sure all bytes are written to
                                // disk; the second close in finally has no further effect on a
                                // FileOutputStream.
                                fileOutput.close();
                                part.renameTo(file);
                            } finally {
                                fileOutput.close();
                                inputStream.close();
                                // Only a failed download's part file is still there to delete.
                                part.delete();
                            }
                            try {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Reparses on the UI thread because parseXML changes the
                                        // adapter's list and may start an animation; the list is
                                        // told so that it shows the new books.
                                        gb.Readxml();
                                        gd.notifyDataSetChanged();
                                    }
                                });

                            } catch (NullPointerException | IllegalStateException ex2) {/*Ignore, User is not requesting this*/}


                        }
                    } catch (IOException e1) {


                        try {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getActivity(), "الرجاء التأكد من اتصالك بالانترنت لتحميل قائمة الكتب الاخرى", Toast.LENGTH_SHORT).show();
                                }
                            });
                        } catch (NullPointerException | IllegalStateException ex2) {/*Ignore, User is not requesting this*/}
                     

                    } finally {
                        if (urlc != null) urlc.disconnect();
                    }


                } else {
                    // No usable network: the same toast is shown and no request is made.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), "الرجاء التأكد من اتصالك بالانترنت لتحميل قائمة الكتب الاخرى", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            } catch (NullPointerException | IllegalStateException ex) {}


        }


        /**
         * Walks the parser events once. START_DOCUMENT replaces books with a new list, so each
         * parse rebuilds the list rather than appending to it. A book start tag creates an entry,
         * child tags fill its fields, and the book end tag appends it. Child tags seen before the
         * first book are ignored.
         */
        private void parseXML(XmlPullParser parser)

                throws XmlPullParserException, IOException {
            int eventType = parser.getEventType();
            mybooks currentbooks = null;

            while (eventType != XmlPullParser.END_DOCUMENT) {
                String eltName = null;
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        books = new ArrayList<>();
                        break;
                    case XmlPullParser.START_TAG:
                        eltName = parser.getName();
                        if (eltName.equalsIgnoreCase("books")) {
                            try {
                                // Takes the first attribute whatever its name; a books tag with no
                                // attributes throws IndexOutOfBoundsException, which skips the
                                // version check.
                                String ver = (parser.getAttributeValue(0));
                                Log.e("ver", ver);
                                String v = versionPrefs.getString("ver", "0");
                                // Example: nothing saved gives "0", so a file with "3" saves "3"
                                // and blinks the label; the next parse of a "3" file does not
                                // blink.
                                if (!ver.equals(v)) {
                                    edit = versionPrefs.edit();
                                    edit.putString("ver", ver);
                                    edit.apply();
                                    txv.startAnimation(anim);
                                }
                            } catch (IndexOutOfBoundsException ignored) {
                            }
                        } else if (eltName.equalsIgnoreCase("book")) {
                            currentbooks = new mybooks();
                        } else if (currentbooks != null) {
                            if (eltName.equalsIgnoreCase("bookname")) {
                                // nextText leaves the parser on this element's end tag, and the
                                // following next() moves past it; this is harmless because only
                                // the book end tag is acted on.
                                currentbooks.name = parser.nextText();
                            } else if (eltName.equalsIgnoreCase("bookenable")) {
                                currentbooks.enabled = parser.nextText();
                            } else if (eltName.equalsIgnoreCase("booklink")) {
                                currentbooks.link = parser.nextText();
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (parser.getName().equalsIgnoreCase("book") && currentbooks != null) {
                            books.add(currentbooks);
                        }
                        break;
                }
                eventType = parser.next();
            }
        }


    }


    /**
     * Draws rows from the shared books list; it keeps no copy of its own, so notifyDataSetChanged
     * is enough after a parse.
     */
    class getdataadapter extends BaseAdapter {
        private Context context;
        Typeface tf;
        TextView txt_titels;

        getdataadapter(Context c) {
            context = c;
            // The font is loaded from assets once per adapter and reused for every row.
            tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/a-thuluth.ttf");

        }

        @Override
        public int getCount() {
            if (books != null) {
                return (books.size());
            } else {
                return 0;
            }

        }

        @Override
        public Object getItem(int position) {
            if (books != null) {
                return books.get(position);
            } else {
                // With no list yet, the boxed Integer 0 is returned instead of a book.
                return 0;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View rowView = convertView;
            // Rows are recycled; both branches below set text, color and typeface, so a reused row
            // keeps none of its earlier styling.
            if (rowView == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.singlerow_1, parent, false);
            }

            // Disabled books get a suffix after the name and grey text; enabled books show the
            // plain name in white.
            if (!Boolean.valueOf(books.get(position).enabled)) {
                txt_titels = (TextView) rowView.findViewById(R.id.bookTitle);
                txt_titels.setText(books.get(position).name + " (قريباً) ");
                txt_titels.setTextColor(Color.parseColor("#CCCCCC"));
                txt_titels.setTypeface(tf);

            } else {
                txt_titels = (TextView) rowView.findViewById(R.id.bookTitle);
                txt_titels.setText(books.get(position).name);
                txt_titels.setTextColor(Color.parseColor("#FFFFFF"));
                txt_titels.setTypeface(tf);
            }


            return rowView;
        }
    }


    /**
     * Plain holder for one catalogue entry; each field keeps the raw XML text and stays null if
     * its tag is missing.
     */
    class mybooks {

        public String name;
        public String enabled;
        public String link;

    }
}
