package de.evbenia.model.history.process;

import de.evbenia.core.utils.DateUtil;
import de.evbenia.environment.Environment;
import de.evbenia.model.history.persistence.DataHistoryPersistor;

import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

/**
 * Archives the data history of a time range and loads archived history back for display.
 */
public class ArchiveHistoryHandler {

	/**
	 * Listener to changes of the time range.
	 */
	public interface UpdateListener {
		void timeUpdated();
	}

	private final DataHistoryPersistor dPers;
	private final List<UpdateListener> listeners = new ArrayList<UpdateListener>();

	private Long start, end;

	public ArchiveHistoryHandler(Environment env) {
		dPers = ((ModelHistoryManager) env.getComponent("HistoryManager")).getDataHistoryPersistor();
	}

	public void addListener(UpdateListener listener) {
		listeners.add(listener);
	}

	/**
	 * Sets the time range from the oldest modification up to the end of yesterday (today's
	 * modifications stay in the log).
	 */
	public void initialize() {
		long oldest = dPers.getOldestModifierTime();
		start = oldest > 0 ? oldest : null;
		end = DateUtil.today() - 1;
		fireUpdated();
	}

	/**
	 * @return the start of the time range, or null
	 */
	public Long getStartDate() {
		return start;
	}

	/**
	 * @return the end of the time range, or null
	 */
	public Long getEndDate() {
		return end;
	}

	/** Sets the start; an end before it is moved to the end of the start's day. */
	public void setStartDate(Long time) {
		start = time;
		if (start != null && end != null && end < start)
			end = endOfDay(start);
		fireUpdated();
	}

	/**
	 * Sets the end; an end before the start is moved to the end of the start's day, so the
	 * range covers the day that the dialog then shows as its end.
	 */
	public void setEndDate(Long time) {
		end = time != null && start != null && time < start ? endOfDay(start) : time;
		fireUpdated();
	}

	private static long endOfDay(long time) {
		ZoneId zone = ZoneId.systemDefault();
		return Instant.ofEpochMilli(time).atZone(zone).toLocalDate().plusDays(1).atStartOfDay(zone).toInstant()
				.toEpochMilli() - 1;
	}

	/**
	 * Moves the history of the time range into the archive.
	 */
	public void archiveHistory() {
		dPers.archive(start, end);
		initialize();
	}

	public boolean hasArchives() {
		return dPers.hasArchives();
	}

	/**
	 * Adds the archived history of the time range to the history shown.
	 * 
	 * @param start the start, or a value &lt;= 0 for none
	 * @param end   the end, or a value &lt;= 0 for none
	 */
	public void loadArchivedHistory(long start, long end) {
		dPers.loadArchive(start, end);
	}

	private void fireUpdated() {
		for (UpdateListener l : listeners)
			l.timeUpdated();
	}
}
