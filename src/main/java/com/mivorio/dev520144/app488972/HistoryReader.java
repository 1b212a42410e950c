/*
 * Loads the saved share history off the main thread and folds it into ChooserHistoryModel on its
 * handler's thread, under the model's lock. One instance does both halves: the readRecords field
 * doubles as the state, where null means the file is still to be read and non-null means the merge
 * is due. HistoricalRecord's equals decides which records merge.
 */
package com.mivorio.dev520144.app488972;

import android.content.ComponentName;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Reads the model's history file (the format HistoryWriter writes) and merges it into the model.
 * It runs twice: first on the model's I/O executor, where it reads the file and posts itself to the
 * model's handler, then on the handler's thread, where it merges. A missing or unreadable file
 * leaves the model as it is.
 */
final class HistoryReader implements Runnable
{
	final ChooserHistoryModel model;
	/** Null until the file has been read. */
	private List readRecords;

	HistoryReader(ChooserHistoryModel model)
	{
		this.model = model;
	}

	public final void run()
	{
		// A failed read leaves readRecords null and posts nothing, so the model is never touched.
		// An empty but valid file still posts and merges.
		if (readRecords == null)
		{
			readRecords = readHistory();
			if (readRecords != null)
			{
				model.handler.post(this);
			}
		}
		else
		{
			mergeHistory();
		}
	}

	/**
	 * Returns the records of the file, oldest first, or null when there is no file or it is not a
	 * history file.
	 */
	private List readHistory()
	{
		FileInputStream in;
		try
		{
			in = model.context.openFileInput(model.historyFileName);
		}
		catch (FileNotFoundException exc)
		{
			// Nothing has been shared yet.
			return null;
		}
		try
		{
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			int type = parser.next();
			// Skips the prolog and whitespace to the first element. A document with no element
			// ends here with getName() null, which then fails the check below.
			while ((type != XmlPullParser.END_DOCUMENT) && (type != XmlPullParser.START_TAG))
			{
				type = parser.next();
			}
			if (!HistoryWriter.TAG_RECORDS.equals(parser.getName()))
			{
				throw new XmlPullParserException("History file does not start with " + HistoryWriter.TAG_RECORDS);
			}
			List records = new ArrayList();
			for (type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next())
			{
				// Other tags are passed over. A record whose activity does not unflatten is
				// skipped alone, while a bad time or weight throws and drops the whole file.
				if ((type == XmlPullParser.START_TAG) && HistoryWriter.TAG_RECORD.equals(parser.getName()))
				{
					ComponentName activity = ComponentName.unflattenFromString(parser.getAttributeValue(null, HistoryWriter.ATTRIBUTE_ACTIVITY));
					long time = Long.parseLong(parser.getAttributeValue(null, HistoryWriter.ATTRIBUTE_TIME));
					float weight = Float.parseFloat(parser.getAttributeValue(null, HistoryWriter.ATTRIBUTE_WEIGHT));
					if (activity != null)
					{
						records.add(new HistoricalRecord(activity, time, weight));
					}
				}
			}
			return records;
		}
		catch (XmlPullParserException exc)
		{
			exc.printStackTrace();
		}
		catch (IOException exc)
		{
			exc.printStackTrace();
		}
		catch (RuntimeException exc)
		{
			// A missing or malformed time or weight.
			exc.printStackTrace();
		}
		finally
		{
			try
			{
				// Runs on every path, including the successful return.
				in.close();
			}
			catch (IOException exc)
			{
				exc.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * The file's records are older than the ones added since the model was made, so they go first.
	 * A record already in the model (the file read again after a write) is kept once. Then the
	 * history is trimmed and the listener told.
	 */
	private void mergeHistory()
	{
		synchronized (model.lock)
		{
			// Example: file [A, B] and model [B, C] give [A, B, C]. LinkedHashSet keeps each
			// record at its first place, and records equal in activity, time and weight count
			// once.
			Set merged = new LinkedHashSet(readRecords);
			merged.addAll(model.historyRecords);
			model.historyRecords.clear();
			model.historyRecords.addAll(merged);
			model.trimHistory();
			model.notifyHistoryListener();
		}
	}

}
