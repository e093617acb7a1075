/*
 * The downloaded file's path is fixed in onCreate and shared by the existing-file check, the
 * background download and the hand-off to the editor. Before downloading, it trims the oldest
 * files from the folder. An AsyncTask then streams the body while driving the progress bar.
 * Results from the editor are passed to ActivityUtils.
 */
package com.renlatia.maketones.android;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.Window;
import android.widget.ProgressBar;

import com.flurry.android.FlurryAgent;
import com.google.android.apps.analytics.easytracking.TrackedActivity;
import com.renlatia.maketones.android.utils.activity.ActivityUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Downloads a track's stream to external storage as "<id>.mp3", reuses a file already there, then
 * opens the editor on it. A failed download finishes with RESULT_ERROR.
 */
public class SoundcloudDownloadActivity extends TrackedActivity {

	/**
	 * destinationUri is a plain file path built once in onCreate; streamUrl comes from the extras.
	 */
	private String streamUrl, destinationUri;
	/**
	 * Used as the file name, and passed to the editor as a string song id.
	 */
	private int soundcloudSongId;
	private ProgressBar progressBar;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Window window = getWindow();
	    window.setFormat(PixelFormat.RGBA_8888);
		setContentView(R.layout.soundcloud_download);
		
		progressBar = (ProgressBar) findViewById(R.id.soundcloud_download_progress_bar);		
		
		Bundle b = getIntent().getExtras();

		soundcloudSongId = b.getInt(Constants.SOUNDCLOUD_TRACK_ID_PARAM);
		streamUrl = b.getString(Constants.SOUNDCLOUD_TRACK_STREAM_URL_PARAM);
		FlurryAgent.logEvent("Page_Viewed_Soundcloud_Download");
		
		// init
		destinationUri = Environment.getExternalStorageDirectory()+"/acmetones/"+ soundcloudSongId +".mp3";
		File file = new File(Environment.getExternalStorageDirectory()+"/acmetones/", soundcloudSongId +".mp3");
		File dir = new File(Environment.getExternalStorageDirectory()+"/acmetones/");
		
		// An existing file is reused with no network call.
		if (file.exists()) {
			goToEditSongActivity();
		} else {
			// create dir if it doesn't exist
			dir.mkdirs();
			// Trimming happens before the download, so the folder can hold the five kept entries
			// plus the new file.
			deleteOldFiles(dir, 5);

			DownloadFile downloadFile = new DownloadFile();
			downloadFile.execute(streamUrl);
		}
	}
	
	/**
	 * Sorts the folder's entries oldest first by modification time and walks the first (length
	 * minus files) of them, deleting each one that is not a directory. Directories in that range
	 * are skipped but still counted. With 8 entries and files 5, the 3 oldest are walked; with 5
	 * or fewer entries nothing happens.
	 */
	public void deleteOldFiles (File dirIn, int files) {
		File[] filesList = dirIn.listFiles();
		// null when the directory could not be made; the download then fails and says so.
		if (filesList == null) {
			return;
		}
		int numberToDelete = filesList.length - files;
		
		if (numberToDelete > 0) {
			// oldest first
			Arrays.sort(filesList, new Comparator<File>() {
				// Long.compareTo avoids the overflow that subtracting two timestamps into an int
				// could cause.
				public int compare(File a, File b) {
					return Long.valueOf(a.lastModified())
							.compareTo(b.lastModified());
				}
			});
			int i = 0;
			for (File inFile : filesList) {
				if (!inFile.isDirectory()) {
					inFile.delete();
				}
				i++;
				if (i >= numberToDelete) {
					break;
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		ActivityUtils.dispatchOnActivityResult(this, requestCode, resultCode, data);
	}
	
	/**
	 * Reads the extras again and maps the download's title and user extras onto the editor's title
	 * and artist keys; the query id is left empty.
	 */
	private void goToEditSongActivity() {
		Bundle b = getIntent().getExtras();
		
		Intent intent = new Intent(this, EditSongActivity.class);
		intent.setData(Uri.parse(destinationUri));
		intent.putExtras(b);
		intent.putExtra(Constants.IS_SOUNDCLOUD_TRACK, true);
		intent.putExtra(Constants.SONG_ID_PARAM, String.valueOf(soundcloudSongId));
		intent.putExtra(Constants.QUERY_ID_PARAM, "");
		intent.putExtra(Constants.TITLE_PARAM, b.getString(Constants.SOUNDCLOUD_TRACK_TITLE_PARAM));
		intent.putExtra(Constants.ARTIST_PARAM,b.getString(Constants.SOUNDCLOUD_TRACK_USER_PARAM));

		startActivityForResult(intent, Constants.NEXT_STEP_REQUEST);
	}
	
	private class DownloadFile extends AsyncTask<String, Integer, String> {
	    @Override
	    protected String doInBackground(String... sUrl) {
	        // The body goes to "<id>.mp3.part", renamed only once complete, so an interrupted
	        // download is never taken for the track.
	        File partial = new File(destinationUri + ".part");
	        try {
	            URL url = new URL(sUrl[0]);
	            URLConnection connection = url.openConnection();
	            connection.connect();
	            // The length is taken from the response header and used only to compute the
	            // percentage.
	            int fileLength = connection.getContentLength();

	            // The body is read through url.openStream(), a second connection to the same URL;
	            // the first one only supplied the length.
	            InputStream input = new BufferedInputStream(url.openStream());
	            OutputStream output = new FileOutputStream(partial);
	 
	            byte data[] = new byte[1024];
	            long total = 0;
	            int count;
	            
	            while ((count = input.read(data)) != -1) {
	                total += count;
	                // total is a long, so total * 100 cannot overflow on large files; 512 of 2048
	                // bytes gives 25.
	                publishProgress((int) (total * 100 / fileLength));
	                output.write(data, 0, count);
	            }
	 
	            output.flush();
	            output.close();
	            input.close();
	            // A failed rename is reported as a failure, the same as an exception.
	            if (!partial.renameTo(new File(destinationUri))) {
	                return null;
	            }
	        } catch (Exception e) { 
	        	partial.delete();
	        	return null;
	        }
	        // null tells onPostExecute that the download failed.
	        return destinationUri;
	    }
	    
	    @Override
	    protected void onProgressUpdate(Integer... progress) {
	        super.onProgressUpdate(progress);
	        // Runs on the UI thread, so the bar can take the percentage directly.
	        progressBar.setProgress(progress[0]);
	    }
	    
	    @Override
	    protected void onPostExecute(String result) {
	        super.onPostExecute(result);
	        if (result == null) {
	            // RESULT_ERROR lets the caller tell a failed download apart from a normal finish.
	            setResult(Constants.RESULT_ERROR);
	            finish();
	        } else {
	            goToEditSongActivity();
	        }
	    }
	}
}
