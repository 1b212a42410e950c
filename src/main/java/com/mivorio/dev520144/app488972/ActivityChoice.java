/*
 * Pairs a resolved activity with a float weight so a list of choices sorts by weight.
 */
package com.mivorio.dev520144.app488972;

import android.content.pm.ResolveInfo;

/**
 * An activity that can take the model's intent, with the weight the history gives it. Choices sort
 * by weight, the heaviest first.
 */
final class ActivityChoice implements Comparable
{
	/** The model this choice belongs to. */
	final ChooserHistoryModel model;
	final ResolveInfo resolveInfo;
	/** 0 until the model's history listener weighs the choice. */
	float weight;

	ActivityChoice(ChooserHistoryModel model, ResolveInfo resolveInfo)
	{
		this.model = model;
		this.resolveInfo = resolveInfo;
	}

	public final int compareTo(Object obj)
	{
		// The other's weight is compared with this one's, which reverses the order: for weights 3
		// and 1 the 3 compares as smaller, so it sorts first.
		return Float.compare(((ActivityChoice)obj).weight, weight);
	}

}
