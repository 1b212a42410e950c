/*
 * Saves the whole share history in one pass, replacing the file each time. It takes a snapshot
 * under the model's lock and writes without holding it, so the model stays usable while the file
 * is written.
 */
package com.mivorio.dev520144.app488972;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes the model's share history to its history file in the app's private files, on the model's
 * I/O executor:
 * <pre>
 * &lt;historical-records&gt;
 *   &lt;historical-record activity="package/.Activity" time="1300000000000" weight="1.0"/&gt;
 * &lt;/historical-records&gt;
 * </pre>
 * Records are written oldest first. HistoryReader reads the same format.
 */
final class HistoryWriter implements Runnable
{
	static final String TAG_RECORDS = "historical-records";
	static final String TAG_RECORD = "historical-record";
	static final String ATTRIBUTE_ACTIVITY = "activity";
	static final String ATTRIBUTE_TIME = "time";
	static final String ATTRIBUTE_WEIGHT = "weight";

	final ChooserHistoryModel model;

	HistoryWriter(ChooserHistoryModel model)
	{
		this.model = model;
	}

	public final void run()
	{
		// A copy is written, so adds made meanwhile wait for the next write.
		List records;
		synchronized (model.lock)
		{
			records = new ArrayList(model.historyRecords);
		}
		FileOutputStream out = null;
		try
		{
			// MODE_PRIVATE replaces any earlier content, so the file holds the full list rather
			// than an appended tail.
			out = model.context.openFileOutput(model.historyFileName, Context.MODE_PRIVATE);
			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(out, "UTF-8");
			// The declaration names UTF-8, the same encoding HistoryReader gives its parser.
			serializer.startDocument("UTF-8", Boolean.TRUE);
			serializer.startTag(null, TAG_RECORDS);
			int count = records.size();
			for (int i = 0; i < count; i++)
			{
				HistoricalRecord record = (HistoricalRecord)records.get(i);
				serializer.startTag(null, TAG_RECORD);
				serializer.attribute(null, ATTRIBUTE_ACTIVITY, record.activity.flattenToString());
				serializer.attribute(null, ATTRIBUTE_TIME, String.valueOf(record.time));
				// String.valueOf gives decimal text that Long.parseLong and Float.parseFloat in
				// HistoryReader read back to the same values.
				serializer.attribute(null, ATTRIBUTE_WEIGHT, String.valueOf(record.weight));
				serializer.endTag(null, TAG_RECORD);
			}
			serializer.endTag(null, TAG_RECORDS);
			serializer.endDocument();
		}
		catch (IOException exc)
		{
			// A failed write is only logged; the history in memory is not touched.
			exc.printStackTrace();
		}
		finally
		{
			if (out != null)
			{
				try
				{
					out.close();
				}
				catch (IOException exc)
				{
					exc.printStackTrace();
				}
			}
		}
	}

}
