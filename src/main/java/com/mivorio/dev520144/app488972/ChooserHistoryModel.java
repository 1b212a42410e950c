/*
 * Keeps one shared model per history file name, holding the activities that can handle an intent
 * and a bounded list of choice records, and notifies observers when either changes. getInstance
 * creates or reuses a model and queues a background read of its file. Choosing an activity or
 * setting a default adds a weighted record, trims the list and queues a write on the same
 * single-thread executor, so reads and writes run in submission order. The lock object guards the
 * activity and record lists; cacheLock guards the instance map.
 */
package com.mivorio.dev520144.app488972;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.DataSetObservable;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

class ChooserHistoryModel extends DataSetObservable
{
	static final String tag = ChooserHistoryModel.class.getSimpleName();
	final Object lock = new Object();
	final Context context;
	/**
	 * Models are keyed by the file name as the caller passed it, before any .xml suffix is added.
	 */
	private static final Map instances = new HashMap();
	private static final Object cacheLock = new Object();
	final String historyFileName;
	final Handler handler;
	/**
	 * One thread is shared by every model, so history files are read and written one task at a
	 * time.
	 */
	private static final Executor ioExecutor = Executors.newSingleThreadExecutor();
	private final List activities = new ArrayList();
	final List historyRecords = new ArrayList();
	private HistoryListener listener;
	/**
	 * Maximum number of records kept; trimHistory drops the oldest records beyond this.
	 */
	private int historySize = 50;	
	private LaunchInterceptor launchInterceptor;
	private Intent baseIntent;
	/**
	 * needsRead and historyDirty together gate the background read in getInstance; historyRead
	 * must be true before any write can be queued.
	 */
	private boolean needsRead = true, historyRead = false;
	boolean historyDirty = true;

	public static ChooserHistoryModel getInstance(Context context, String historyFileName)
	{
		ChooserHistoryModel model;
		synchronized (cacheLock)
		{
			model = (ChooserHistoryModel)ChooserHistoryModel.instances.get(historyFileName);
			if (model == null)
			{
				model = new ChooserHistoryModel(context, historyFileName);
				ChooserHistoryModel.instances.put(historyFileName, model);
			}
			synchronized (model.lock)
			{
				// A read is queued only while both flags are set. A new model starts with both
				// true, so its first getInstance reads the file, and queuing the read clears
				// needsRead.
				if (model.needsRead && model.historyDirty)
				{
					model.needsRead = false;
					model.historyRead = true;
					// An empty file name still marks history as read but queues no file access.
					if (!TextUtils.isEmpty(model.historyFileName))
					{
						ioExecutor.execute(new HistoryReader(model));
					}
				}
			}
		}
		return model;
	}

	private ChooserHistoryModel(Context context, String historyFileName)
	{
		listener = new DefaultHistoryListener(this);
		handler = new Handler();
		this.context = context.getApplicationContext();
		// A non-empty name gets .xml appended unless it already ends with it, so "recent" becomes
		// "recent.xml"; a null or empty name is kept unchanged.
		if (!TextUtils.isEmpty(historyFileName) && !historyFileName.endsWith(".xml"))
		{
			this.historyFileName = historyFileName + ".xml";
		}
		else
		{
			this.historyFileName = historyFileName;
		}
	}

	/**
	 * Appends a record, trims to historySize, queues a write of the history and notifies the
	 * listener. Throws IllegalStateException if getInstance never marked this model's history as
	 * read.
	 */
	private boolean addHistoricalRecord(HistoricalRecord historicalRecord)
	{
		synchronized (lock)
		{
			boolean result = false;
			result = historyRecords.add(historicalRecord);
			if (result)
			{
				historyDirty = true;
				trimHistory();
				synchronized (lock)
				{
					if (!historyRead)
					{
						throw new IllegalStateException("No preceding call to #readHistoricalData");
					}
					if (historyDirty)
					{
						// Clearing historyDirty lets the next getInstance skip rereading until
						// history changes again.
						historyDirty = false;
						needsRead = true;
						if (!TextUtils.isEmpty(historyFileName))
						{
							ioExecutor.execute(new HistoryWriter(this));
						}
					}
				}
				notifyHistoryListener();
			}
			return result;
		}
	}

	final void notifyHistoryListener()
	{
		synchronized (lock)
		{
			// Nothing is reported while no activities are resolved, and the listener receives a
			// read-only view of the records.
			if (listener != null && !activities.isEmpty())
			{
				listener.onHistoryChanged(activities, Collections.unmodifiableList(historyRecords));
				notifyChanged();
				return;
			}
		}
	}

	final void trimHistory()
	{
		List records = historyRecords;
		// Called under lock by addHistoricalRecord. With historySize 50 and 53 records, i is 3 and
		// the three oldest records at the front are removed.
		int i = records.size() - historySize;
		if (i > 0)
		{
			historyDirty = true;
			for (int j = 0; j < i; j++)
			{
				records.remove(0);
			}
		}
	}
	
	public final int getActivityCount()
	{
		int result = 0;
		synchronized (lock)
		{
			result = activities.size();
		}
		return result;
	}
	
	public final int findActivityIndex(ResolveInfo resolveInfo)
	{
		List list = activities;
		int j = list.size();
		for (int i = 0; i < j; i++)
		{
			// Matches by reference, so only the ResolveInfo objects built in setIntent are found;
			// -1 means none.
			if (((ActivityChoice)list.get(i)).resolveInfo == resolveInfo)
				return i;
		}
		return -1;
	}
	
	public final ResolveInfo getActivity(int index)
	{
		ResolveInfo result = null;
		synchronized (lock)
		{
			result = ((ActivityChoice)activities.get(index)).resolveInfo;
		}
		return result;
	}
	
	public final void setIntent(Intent intent)
	{
		synchronized (lock)
		{
			// Passing the same intent again does nothing. A new intent rebuilds the activity list
			// in the package manager's order, and null empties the list and notifies observers
			// directly.
			if (baseIntent != intent)
			{
				baseIntent = intent;
				activities.clear();
				if (baseIntent != null)
				{
					List list = context.getPackageManager().queryIntentActivities(baseIntent, 0);
					int i = list.size();
					for (int j = 0; j < i; j++)
					{
						ResolveInfo resolveInfo = (ResolveInfo)list.get(j);
						activities.add(new ActivityChoice(this, resolveInfo));
					}
					notifyHistoryListener();
				}
				else
				{
					notifyChanged();
				}
			}
		}
	}
	
	public final void setInterceptor(LaunchInterceptor launchInterceptor)
	{
		this.launchInterceptor = launchInterceptor;
	}
	
	public final Intent chooseActivity(int index)
	{
		ActivityChoice act = ((ActivityChoice)activities.get(index));
		ComponentName name = new ComponentName(act.resolveInfo.activityInfo.packageName, act.resolveInfo.activityInfo.name);
		Intent result = new Intent(baseIntent);
		result.setComponent(name);
		// If the interceptor handles the choice, null is returned and no history record is added.
		if (launchInterceptor != null)
		{
			if (launchInterceptor.onChooseActivity())
				return null;
		}
		// Each launch is recorded with weight 1.0 at the current time.
		HistoricalRecord historicalrecord = new HistoricalRecord(name, System.currentTimeMillis(), 1.0F);
		addHistoricalRecord(historicalrecord);
		return result;
	}
	
	public final ResolveInfo getDefaultActivity()
	{
		ResolveInfo result = null;
		synchronized (lock)
		{
			if (activities.isEmpty() == false)
			{
				// The first resolved activity is the default; null is returned when none are
				// resolved.
				result = ((ActivityChoice)activities.get(0)).resolveInfo;
			}
		}
		return result;
	}
	
	public final void setDefaultActivity(int index)
	{
		ActivityChoice act, defact;
		act = (ActivityChoice)activities.get(index);
		defact = (ActivityChoice)activities.get(0);

		float weight = 1.0F;
		if (defact != null)
			weight = (defact.weight - act.weight) + 5F;
		ComponentName name = new ComponentName(act.resolveInfo.activityInfo.packageName, act.resolveInfo.activityInfo.name);
		HistoricalRecord historicalrecord = new HistoricalRecord(name, System.currentTimeMillis(), weight);
		addHistoricalRecord(historicalrecord);
	}

}
