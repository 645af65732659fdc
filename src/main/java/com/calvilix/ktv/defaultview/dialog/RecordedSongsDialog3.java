/*
 * Shows the recorded songs from SongDao, ordered by timestamp, in a RecyclerView that the adapter
 * pages six at a time, with previous and next buttons. init() inflates the layout, fills songs,
 * sets the count text, the first button states and the page indicator. other() binds a
 * SingedtAdapter to that same list, so it relies on init() having found recyclerView.
 * setListener() wires the buttons. currentPage is the shared state: each page click changes it,
 * passes it to the adapter and redraws the "page/total" indicator, and HOME dismisses the dialog.
 */
package com.calvilix.ktv.defaultview.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvilix.ktv.SingsKtvApplication;
import com.calvilix.ktv.db2.SongDao;
import com.calvilix.ktv.defaultview.base.BaseDialog;
import com.calvilix.ktv.model.RecordFileInfo;
import com.calvilix.ktv.view.adapter.SelectedAdapter;
import com.calvilix.ktv.view.adapter.SingedtAdapter;
import com.calvilix.ktv.view.adapter.SpaceItemDecoration;
import com.tw.chan.ktv.R;

import java.util.ArrayList;
import java.util.List;

public class RecordedSongsDialog3 extends BaseDialog {

	private static final String TAG = RecordedSongsDialog3.class.getSimpleName();
	private TextView countText = null;
	private RecyclerView recyclerView = null;
	private TextView pageIndicator = null;
	private ImageView closeButton = null;
	private ImageButton prevButton = null;
	private ImageButton nextButton = null;
	/**
	 * Set once in init() from the loaded list, and the only input to getPageCount().
	 */
	private int songCount = 0;
	/**
	 * Zero-based, and shown plus one, so the first page reads "1/N".
	 */
	private int currentPage = 0;
	private SelectedAdapter.ISelectedListener listener;
	private SingedtAdapter adapter;
	private LinearLayoutManager layoutManager;
	private List<RecordFileInfo> songs = new ArrayList<>();

	public RecordedSongsDialog3(Context context, SelectedAdapter.ISelectedListener listener) {
		super(context);
		this.listener = listener;
	}

	@Override
	protected void init() {
		setContentView(R.layout.layout_dialog_singed);
		initKeyListener();
		pageIndicator = (TextView) findViewById(R.id.txt_current_recorded_page);
		nextButton = (ImageButton) findViewById(R.id.btnrecordednext);
		prevButton = (ImageButton) findViewById(R.id.btnrecordedpre);
		countText = (TextView) findViewById(R.id.recordNumtext);
		setCountText("0");
		closeButton = (ImageView) findViewById(R.id.recorded_dialog_closes);
		recyclerView = (RecyclerView) findViewById(R.id.recorded_recyclerview);

		List<RecordFileInfo> recordFileInfos = SongDao.getRecordsOrderedByTimestamp();
		// On a null or empty result, both buttons are disabled, the indicator is never set and the
		// count text keeps its "0".
		if (recordFileInfos != null && recordFileInfos.size() >= 1) {
			songs.addAll(recordFileInfos);
			songCount = songs.size();
			setCountText("" + songCount);
			int pageCount = getPageCount();
			// With 5 songs there is one page, so next is disabled. With 7 there are two, so next
			// stays enabled, while prev always starts disabled on page 0.
			if (pageCount == 1) {
				nextButton.setEnabled(false);
			}
			prevButton.setEnabled(false);
			pageIndicator.setText((currentPage + 1) + "/" + pageCount);
		} else {
			nextButton.setEnabled(false);
			prevButton.setEnabled(false);
		}
	}

	private void initKeyListener() {
		setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				SingsKtvApplication.getmInstance();
				// onKey sees every key event, both down and up, so any non-HOME key clears the
				// flag again. Returning false lets the dialog's default key handling still run,
				// including back.
				if (keyCode == KeyEvent.KEYCODE_HOME) {
					SingsKtvApplication.isPressHome = true;
				} else {
					SingsKtvApplication.isPressHome = false;
				}
				if (keyCode == KeyEvent.KEYCODE_HOME) {
					dismiss();
				}
				return false;
			}
		});
	}

	@Override
	protected void other() {
		// The adapter shares the songs list and forwards the selection listener, and the page
		// click handlers later tell it which page to show.
		adapter = new SingedtAdapter(getContext(), songs, listener);
		layoutManager = new LinearLayoutManager(getContext());
		recyclerView.addItemDecoration(new SpaceItemDecoration(0, 0, false));
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.setAdapter(adapter);
	}

	private void setCountText(String count) {
		// The string resource is a format pattern with one argument, the count.
		String format = getContext().getResources().getString(R.string.dialog_collect_songs);
		String txt = String.format(format, count);
		countText.setText(txt);
	}

	@Override
	protected void setListener() {

		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The page is incremented before the check, so reaching the last index disables
				// next. With 13 songs (3 pages), going from index 1 to 2 disables next and the
				// indicator shows "3/3".
				currentPage = currentPage + 1;
				int pageCount = getPageCount();
				if (currentPage == pageCount - 1) {
					nextButton.setEnabled(false);
				} else {
					nextButton.setEnabled(true);
				}

				// After any forward step a previous page exists, so prev is always re-enabled
				// here.
				prevButton.setEnabled(true);
				adapter.setCurrentpage(currentPage);
				adapter.notifyDataSetChanged();
				pageIndicator.setText((currentPage + 1) + "/" + pageCount);
			}
		});

		prevButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentPage = currentPage - 1;

				// Both branches enable next, because stepping back always leaves a later page.
				// Only arriving at index 0 disables prev.
				if (currentPage == 0) {
					nextButton.setEnabled(true);
					prevButton.setEnabled(false);
				} else {
					nextButton.setEnabled(true);
					prevButton.setEnabled(true);
				}
				int pageCount = getPageCount();
				adapter.setCurrentpage(currentPage);
				adapter.notifyDataSetChanged();
				pageIndicator.setText((currentPage + 1) + "/" + pageCount);
			}
		});

		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * Returns the ceiling of songCount / 6. For example, 13 gives 2 remainder 1, so 3 pages; 12
	 * gives 2; 0 gives 0.
	 */
	private int getPageCount() {
		int remainder = songCount % 6;
		int pageCount = songCount / 6;
		if (remainder != 0) {
			pageCount = pageCount + 1;
		}
		return pageCount;
	}
}
