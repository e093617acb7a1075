/*
 * The host side of a run under Robolectric, standing in for the device and the outside world:
 * it mounts external storage, starts the stand-in servers, registers the billing stand-in as the device's billing service
 * and the media store stand-in, lets the device's MediaPlayer know the MP3 files of the run, and
 * launches the app's launcher activity as the launcher would.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.renlatia.maketones.android.R;
import com.renlatia.maketones.android.utils.audio.AudioFile;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

public class Host {
	public static final int TWITTER_PORT = 18518;

	public static ApiServer api;
	public static TwitterServer twitter;
	public static BillingService billing;

	public static void setUp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		if (api == null) {
			api = new ApiServer(Uri.parse(app.getString(R.string.endPoint)).getPort(),
					app.getString(R.string.apiUser), app.getString(R.string.apiPassword));
			twitter = new TwitterServer(TWITTER_PORT);
			twitter.pointTwitter4jHere();
		}
		billing = new BillingService(app);
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", "standin.BillingService"), billing);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MediaStoreProvider.rows.clear();
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		ShadowMediaPlayer.setMediaInfoProvider(Host::mediaInfo);
	}

	/**
	 * A local MP3 plays for its real length; a stream or a byte range of a file, which the host
	 * can't tell apart by name, plays as one second. Anything else is unknown to the device.
	 */
	private static MediaInfo mediaInfo(DataSource source) {
		String name = ReflectionHelpers.getField(source, "dataSource");
		if (name.startsWith("/")) {
			try {
				AudioFile file = AudioFile.create(name, null);
				return new MediaInfo((int) (1000L * file.getNumFrames() * file.getSamplesPerFrame() / file.getSampleRate()), 0);
			} catch (Exception e) {
				return null;
			}
		}
		return name.startsWith("http") || name.startsWith("java.io.FileDescriptor") ? new MediaInfo(1000, 0) : null;
	}

	/** Starts the activity that the launcher would start for this app, and lets it settle. */
	public static Activity launchHome() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
		launcher.setClassName(app, info.activityInfo.name);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
		Activity home = Robolectric.buildActivity(type, launcher).setup().get();
		settle();
		return home;
	}

	/** Settles until done says so, for at most ten seconds. */
	public static void settleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 10 && !done.getAsBoolean(); i++) settle();
	}

	/** Lets background work (API calls, AsyncTasks) finish and the main looper run what they posted. */
	public static void settle() throws InterruptedException {
		for (int i = 0; i < 40; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
