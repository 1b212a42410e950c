package com.mivorio.dev520144.app488972;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;

import com.actionbarsherlock.view.ActionProvider;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

/**
 * Share item of the options menu: a submenu of the activities that take the share intent, the ones
 * chosen most (by the share history ChooserHistoryModel keeps in the history file) first. Choosing
 * one records the choice and starts that activity with the share intent.
 */
public class ShareActionProvider extends ActionProvider implements MenuItem.OnMenuItemClickListener {
	private final Context context;
	private String shareHistoryFileName;

	public ShareActionProvider(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Names the file the share history is kept in (".xml" is added when missing). Call it before
	 * setShareIntent.
	 */
	public void setShareHistoryFileName(String shareHistoryFileName) {
		this.shareHistoryFileName = shareHistoryFileName;
	}

	/**
	 * The intent to share; the activities offered are the ones that take it.
	 */
	public void setShareIntent(Intent shareIntent) {
		ChooserHistoryModel.getInstance(context, shareHistoryFileName).setIntent(shareIntent);
	}

	/**
	 * The item has no view of its own: the bar shows its icon and title, and a tap opens the submenu.
	 */
	@Override
	public View onCreateActionView() {
		return null;
	}

	@Override
	public boolean hasSubMenu() {
		return true;
	}

	/**
	 * One item per activity, in the model's order; the item id is the activity's index.
	 */
	@Override
	public void onPrepareSubMenu(SubMenu subMenu) {
		subMenu.clear();
		ChooserHistoryModel model = ChooserHistoryModel.getInstance(context, shareHistoryFileName);
		PackageManager packageManager = context.getPackageManager();
		int count = model.getActivityCount();
		for (int i = 0; i < count; i++) {
			ResolveInfo activity = model.getActivity(i);
			subMenu.add(0, i, i, activity.loadLabel(packageManager))
					.setIcon(activity.loadIcon(packageManager))
					.setOnMenuItemClickListener(this);
		}
	}

	public boolean onMenuItemClick(MenuItem item) {
		Intent intent = ChooserHistoryModel.getInstance(context, shareHistoryFileName)
				.chooseActivity(item.getItemId());
		// Null when a launch interceptor took the launch over.
		if (intent != null) {
			context.startActivity(intent);
		}
		return true;
	}

}
