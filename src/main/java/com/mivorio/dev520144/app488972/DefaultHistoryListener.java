/*
 * Called with the model's activity list and its history records. It rebuilds a name index, clears
 * every weight, adds the decayed record weights and sorts the list in place.
 */
package com.mivorio.dev520144.app488972;

import android.content.ComponentName;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Orders the activities by the share history: each record adds its weight to its activity, the
 * newest record fully and each older one 5% less than the one after it, and the heaviest activity
 * comes first.
 */
final class DefaultHistoryListener implements HistoryListener
{
	private static final float DECAY = 0.95F;

	/** The model whose activities this listener orders; it calls in with its lock held. */
	final ChooserHistoryModel model;
	/**
	 * Maps a ComponentName to its ActivityChoice. It is cleared and refilled on each call, so
	 * activities that are no longer listed drop out.
	 */
	private final Map activitiesByName = new HashMap();

	DefaultHistoryListener(ChooserHistoryModel model)
	{
		this.model = model;
	}

	public final void onHistoryChanged(List activities, List historicalRecords)
	{
		activitiesByName.clear();
		int count = activities.size();
		for (int i = 0; i < count; i++)
		{
			ActivityChoice act = (ActivityChoice)activities.get(i);
			// Weights are cleared on every call, so the result depends only on the records passed
			// in this time.
			act.weight = 0.0F;
			// If two choices share a component name, the later one replaces the earlier in the map
			// and only it gets weight.
			activitiesByName.put(new ComponentName(act.resolveInfo.activityInfo.packageName, act.resolveInfo.activityInfo.name), act);
		}
		// Example: records for A, B, A (oldest first) give A 1 + 0.9025 and B 0.95.
		float recordWeight = 1.0F;
		// Walks from the end because the last record is the newest.
		for (int i = historicalRecords.size() - 1; i >= 0; i--)
		{
			HistoricalRecord record = (HistoricalRecord)historicalRecords.get(i);
			ActivityChoice act = (ActivityChoice)activitiesByName.get(record.activity);
			// A record for an activity that is not listed is skipped and does not advance the
			// decay, so the next matching record keeps the current factor.
			if (act != null)
			{
				act.weight += record.weight * recordWeight;
				recordWeight *= DECAY;
			}
		}
		// Sorts by ActivityChoice's own ordering, in place, so the caller's list itself is
		// reordered.
		Collections.sort(activities);
	}

}
