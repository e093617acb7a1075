/*
 * Takes the edits from a PopularEditList and keeps the highest count among them. Each row's rating
 * bar is scaled by that maximum. The row's play and start buttons hand that edit's start, in
 * seconds, to the SongEditorDelegate.
 */
package com.renlatia.maketones.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.RatingBar;

import com.renlatia.maketones.android.R;
import com.renlatia.maketones.android.SongEditorDelegate;
import com.renlatia.maketones.android.model.PopularEdit;
import com.renlatia.maketones.android.model.PopularEditList;

/**
 * Start positions other users chose; the rating bar shows how often, against the most chosen one.
 */
public class PopularEditListAdapter extends ArrayAdapter<PopularEdit> {
	private final SongEditorDelegate delegate;
	/**
	 * Starting at 1 keeps the division in getView from dividing by zero for an empty list or
	 * all-zero counts.
	 */
	private int maxCount = 1;

	public PopularEditListAdapter(Context context, int textViewResourceId, PopularEditList editList, SongEditorDelegate delegate) {
		super(context, textViewResourceId, editList.getEdits());
		this.delegate = delegate;
		for (PopularEdit edit : editList.getEdits()) {
			maxCount = Math.max(maxCount, edit.getCount());
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(R.layout.popular_edit_row, parent, false);
		final PopularEdit edit = getItem(position);
		final ImageButton play = (ImageButton) row.findViewById(R.id.popular_edit_button_play);
		final ImageButton start = (ImageButton) row.findViewById(R.id.popular_edit_button_start);
		RatingBar rating = (RatingBar) row.findViewById(R.id.popular_edit_rating_bar);
		// With 5 stars, a count of 3 and a maximum of 6, the bar shows 2.5 stars.
		rating.setRating(rating.getNumStars() * (float) edit.getCount() / maxCount);
		// Listeners are set again on every call, because recycled rows still hold those of an
		// earlier edit.
		play.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				delegate.togglePlayback(play, edit.getStart());
			}
		});
		start.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				delegate.onStartTimeChanged(start, edit.getStart(), true);
			}
		});
		return row;
	}
}
