/*
 * The start command (README): launches the app under Robolectric as the launcher would, with the
 * stand-ins of Host, and prints what the home screen shows and what the app logs.
 */
package standin;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		Host.setUp();
		Activity home = Host.launchHome();
		System.out.println("\n=== " + home.getTitle() + ": " + home.getClass().getSimpleName() + " shows ===");
		print(home.getWindow().getDecorView(), "");
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) return;
		String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
		if (view instanceof TextView) {
			System.out.println(indent + "[" + ((TextView) view).getText() + "] " + name);
		} else if (view instanceof ImageView) {
			System.out.println(indent + "(image) " + name);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent + "  ");
		}
	}
}
