/*
 * Prints what the launcher screen shows instead of asserting: it starts the list screen through
 * Host, prints the action bar title, then prints one numbered line per list row. texts walks each
 * row's views depth first and joins the non-empty TextView texts with " | ", so a row with a title
 * and a description prints as one line.
 */
package com.mivorio.dev520144.app488972;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): opens the screen of the manifest's launcher intent under Robolectric,
 * lets the host deliver the services' work, and prints what the list screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		Host host = new Host();
		Activity screen = host.start().get();
		// The cast assumes the launcher screen is a SherlockListActivity; any other screen type
		// fails here with a ClassCastException.
		System.out.println("== " + ((SherlockListActivity) screen).getSupportActionBar().getTitle());
		ListView list = ((SherlockListActivity) screen).getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			System.out.println((i + 1) + ". " + texts(list.getAdapter().getView(i, null, list)));
		}
	}

	private static String texts(View view) {
		// A TextView yields its own text; a view that is neither a TextView nor a group yields an
		// empty string, which the parent loop skips.
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		StringBuilder line = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				String text = texts(((ViewGroup) view).getChildAt(i));
				if (text.length() > 0) {
					line.append(line.length() > 0 ? " | " : "").append(text);
				}
			}
		}
		return line.toString();
	}
}
