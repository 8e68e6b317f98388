/*
 * Search screen with a text field fed by a KeyboardUtil keyboard and a list of past queries from
 * SearchHistoryHelper. Typing switches between a clear button and a search icon. Tapping a history
 * row, the go button or the search icon closes this activity and passes the query to
 * global.mMain.showSearch. Typed text is trimmed and passed through uyghurJoin.AylanA first, while
 * history entries are passed unchanged. Back first hides the keyboard view if it is visible.
 */
package com.bridetix.nahxa.Activitys;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bridetix.helper.SearchHistoryHelper;
import com.bridetix.nahxa.R;
import com.bridetix.ui.UEditText;
import com.bridetix.unit.KeyboardUtil;
import com.bridetix.unit.consts.global;
import com.bridetix.unit.uyghurJoin;

import java.util.List;

public class Search extends Activity {
	private UEditText edit;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_search_history);
		edit = (UEditText) findViewById(R.id.search_history_et);
		// The field does not take focus; input comes through KeyboardUtil, whose keyboard is shown
		// on each click and once when the screen opens.
		edit.setFocusable(false);
		// The hint is rewritten through uyghurJoin.AylanK before it is displayed.
		edit.setHint(uyghurJoin.AylanK(edit.getHint().toString()));
		
		final KeyboardUtil ku = new KeyboardUtil(this, edit);
		edit.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view,
					MotionEvent event) {
				// Returning false leaves the touch unconsumed, so the click listener below still
				// fires.
				return false;
			}
		});
		edit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				ku.showKeyboard();
			}
		});
		edit.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable editable) {
			}

			public void beforeTextChanged(
					CharSequence text,
					int start, int count,
					int after) {
			}

			public void onTextChanged(
					CharSequence text,
					int start, int before,
					int count) {
				// Every text change checks again which of the clear button and the search icon is
				// visible.
				showCancel();
			}
		});
		findViewById(R.id.search_history_clear_btn).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View view) {
						edit.setText("");
					}
				});
		ku.showKeyboard();

		ListView listView = (ListView) findViewById(R.id.search_historylist);
		List<String> history = SearchHistoryHelper.getHistory();
		listView.setAdapter(new ArrayAdapter(this,
				R.layout.search_history_item, R.id.search_string, history));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent,
					View view, int position,
					long id) {
				Object item = parent.getAdapter()
						.getItem(position);
				// Concatenating with "" turns the item into text, which gives "null" for a null
				// item.
				goSearch("" + item);
			}
		});

		findViewById(R.id.search_go_btn).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View view) {
						goSearch();
					}
				});

		findViewById(R.id.search_history_img).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View view) {
						goSearch();
					}
				});
	}

	/**
	 * History entries are used as stored, without the AylanA step applied to typed text.
	 */
	private void goSearch(String query) {
		finish();
		global.mMain.showSearch(query);
	}

	private void goSearch() {
		String content = edit.getText().toString().trim();
		// Blank or whitespace-only input returns without closing the screen.
		if (content.length() == 0)
			return;
		finish();
		global.mMain.showSearch(uyghurJoin.AylanA(content));
	}

	private void showCancel() {
		if (edit.getText().toString().equals("")) {
			findViewById(R.id.search_history_clear_btn)
					.setVisibility(View.GONE);
			findViewById(R.id.search_history_img).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.search_history_clear_btn).setVisibility(View.VISIBLE);
			findViewById(R.id.search_history_img).setVisibility(View.GONE);
		}
	}

	public void onBackPressed() {
		// A visible keyboard view is hidden first, so leaving the activity takes a second press.
		if (findViewById(R.id.keyboard_view).getVisibility() == View.VISIBLE)
			findViewById(R.id.keyboard_view).setVisibility(View.GONE);
		else
			super.onBackPressed();
	}
}
