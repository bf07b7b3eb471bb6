/*
 * Downloads a zip from the first URL given to execute, unpacks every file entry flat into the
 * folder, and shows a long toast telling the user whether it worked. doInBackground runs off the
 * main thread, and its Boolean result is handed to onPostExecute on the main thread. A non-200
 * response or any IOException gives false. The zip is deleted on every path.
 */
package mnf.thecoderx.alanbya;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads a chapter's zip into the ProgLocation folder, unpacks its page files there, deletes the
 * zip and tells the user how it went.
 */
public class Downloader extends AsyncTask<String, Void, Boolean>
{
	/**
	 * Used only to show the toast in onPostExecute.
	 */
	private Context context;
	private File folder;
	private String zipName;

	public Downloader(Context context, String location, String zipName)
	{
		this.context = context;
		// location is appended directly to the storage path, so it must begin with a separator, as
		// "/alanbya/" does. The folder must already exist, or opening the zip for writing throws
		// and the task returns false.
		this.folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + location);
		this.zipName = zipName;
	}

	@Override
	protected Boolean doInBackground(String... urls)
	{
		File zip = new File(folder, zipName);
		HttpURLConnection urlc = null;
		try {
			// Only the first URL is used.
			urlc = (HttpURLConnection) new URL(urls[0]).openConnection();
			if (urlc.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			save(urlc.getInputStream(), zip);
			ZipInputStream zipInput = new ZipInputStream(new FileInputStream(zip));
			try {
				ZipEntry entry;
				while ((entry = zipInput.getNextEntry()) != null) {
					// The pages sit flat in the folder, where the reader and Tab2Fragment look for them.
					if (!entry.isDirectory()) {
						// Keeps only the last path segment, so "pages/43.bok" becomes "43.bok";
						// entries with the same name overwrite each other. save stops at the end
						// of the current entry, because the stream reports -1 there.
						save(zipInput, new File(folder, new File(entry.getName()).getName()));
					}
				}
			} finally {
				zipInput.close();
			}
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			// Also closes the response stream.
			if (urlc != null) {
				urlc.disconnect();
			}
			// Removes the zip after a successful unpack and any partial file after a failure. On a
			// non-200 response no file exists, and delete just returns false.
			zip.delete();
		}
	}

	private static void save(InputStream input, File file) throws IOException
	{
		FileOutputStream output = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[1024];
			int length;
			// read returns -1 at the end; it returns 0 only for an empty buffer, which cannot
			// happen here.
			while ((length = input.read(buffer)) > 0) {
				output.write(buffer, 0, length);
			}
		} finally {
			// Only the output is closed; the caller still owns the input.
			output.close();
		}
	}

	@Override
	protected void onPostExecute(Boolean done)
	{
		Toast.makeText(context, done ? "تم تحميل الفصل، اضغط عليه مرة أخرى لقراءته"
				: "فشل تحميل الفصل، الرجاء التأكد من اتصالك بالانترنت", Toast.LENGTH_LONG).show();
	}
}
