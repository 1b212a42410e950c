/*
 * Registers two share targets for a text/plain SEND intent with the package manager, then asks the
 * history model for its activities. It makes the second one the default and expects that very
 * ResolveInfo object back as the default activity.
 */
package com.mivorio.dev520144.app488972;

import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The share chooser's rule: the activity set as default (weighed by the history listener) is
 * offered first.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareHistoryTest {

	@Test
	public void activitySetAsDefaultComesFirst() {
		Context context = RuntimeEnvironment.getApplication();
		Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain");
		shadowOf(context.getPackageManager()).addResolveInfoForIntent(share, resolveInfo("test.mail"));
		shadowOf(context.getPackageManager()).addResolveInfoForIntent(share, resolveInfo("test.chat"));

		ChooserHistoryModel model = ChooserHistoryModel.getInstance(context, "share_history_test");
		model.setIntent(share);
		// Taken before setDefaultActivity, so assertSame checks that the moved entry is the same
		// object, not just an equal one.
		ResolveInfo second = model.getActivity(1);
		model.setDefaultActivity(1);

		assertSame(second, model.getDefaultActivity());
	}

	private static ResolveInfo resolveInfo(String packageName) {
		// Fills in only the package name and a class name made from it, e.g. test.mail.Share.
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = packageName;
		info.activityInfo.name = packageName + ".Share";
		return info;
	}
}
