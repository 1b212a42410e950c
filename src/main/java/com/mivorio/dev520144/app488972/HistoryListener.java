/*
 * Callback from the share-history model; raw List types are used, hence the suppressed warnings.
 */
package com.mivorio.dev520144.app488972;

import java.util.List;

/**
 * Told when the share history or the resolved activities change. It may reorder the activities
 * (a List of ActivityChoice); the history (a List of HistoricalRecord, oldest first) is read only.
 */
@SuppressWarnings("rawtypes")
public interface HistoryListener {

	void onHistoryChanged(List activities, List historicalRecords);
}
