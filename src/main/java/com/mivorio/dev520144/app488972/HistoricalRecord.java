/*
 * Value type for one share-history entry, compared by content so that sets merge duplicate
 * records.
 */
package com.mivorio.dev520144.app488972;

import android.content.ComponentName;

/**
 * One choice in the share history: the activity chosen, when (milliseconds since the epoch) and
 * how much it counts. Two records are equal when all three are.
 */
final class HistoricalRecord
{
	final ComponentName activity;
	final long time;
	final float weight;

	HistoricalRecord(ComponentName activity, long time, float weight)
	{
		this.activity = activity;
		this.time = time;
		this.weight = weight;
	}

	@Override
	public final boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (!(obj instanceof HistoricalRecord))
			return false;
		HistoricalRecord other = (HistoricalRecord)obj;
		// Weights compare by their bit patterns, as Float.equals does, so two NaN weights are
		// equal while 0.0 and -0.0 are not.
		return activity.equals(other.activity) && (time == other.time)
				&& (Float.floatToIntBits(weight) == Float.floatToIntBits(other.weight));
	}

	@Override
	public final int hashCode()
	{
		// Built from the same three fields as equals, so equal records always share a hash, as the
		// LinkedHashSet used in merging needs.
		int result = 31 + activity.hashCode();
		result = 31 * result + (int)(time ^ (time >>> 32));
		return 31 * result + Float.floatToIntBits(weight);
	}

}
