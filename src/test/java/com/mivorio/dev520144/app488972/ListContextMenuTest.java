package com.mivorio.dev520144.app488972;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Job 3: the list's context menu, opened by a long press on a row.
 */
@RunWith(RobolectricTestRunner.class)
public class ListContextMenuTest {
	private Host host;
	private Podcast13440 list;

	@Before
	public void start() throws Exception {
		for (String url : new String[] { "https://podcast.example.com/episodes/episode-1.mp3",
				"https://podcast.example.com/episodes/episode-2.mp3" }) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 10));
		}
		host = new Host();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(host.app.getPackageName());
		ResolveInfo info = host.app.getPackageManager().resolveActivity(launcher, 0);
		launcher.setClassName(host.app, info.activityInfo.name);
		list = (Podcast13440) Robolectric.buildActivity(Class.forName(info.activityInfo.name)
				.asSubclass(Podcast13440.class), launcher).setup().get();
		host.run();
	}

	/** Long-presses the row and returns the context menu dialog the window shows. */
	private AlertDialog longPress(int row) {
		ListView listView = list.getListView();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		listView.performItemLongClick(listView.getChildAt(row), row, listView.getItemIdAtPosition(row));
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static List<String> items(AlertDialog menu) {
		List<String> titles = new ArrayList<String>();
		ListAdapter adapter = menu.getListView().getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			titles.add(String.valueOf(adapter.getItem(i)));
		}
		return titles;
	}

	@Test
	public void streamThenShareFromTheContextMenu() {
		AlertDialog menu = longPress(1);
		System.out.println(items(menu));
	}
}
