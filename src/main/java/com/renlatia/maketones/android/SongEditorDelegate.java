/*
 * Callbacks an editor uses to report marker moves and to toggle playback from a time.
 */
package com.renlatia.maketones.android;

import android.widget.ImageButton;

public interface SongEditorDelegate {
	void onStartTimeChanged(ImageButton imageButton, double startTimeSeconds, boolean isStartMarker);
	void togglePlayback(ImageButton imageButton, double startTimeSeconds);
}
