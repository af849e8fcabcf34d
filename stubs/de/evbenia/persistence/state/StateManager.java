/* Stand-in for the platform library's StateManager: remembers UI state between runs. */
package de.evbenia.persistence.state;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.Properties;

/**
 * Remembers small pieces of UI state (by chapter and key) between runs, in the file
 * "state.properties" of the data folder (system property "evbenia.data", default "./data").
 */
public class StateManager {

	private static StateManager instance;

	private final File file = new File(System.getProperty("evbenia.data", "./data"), "state.properties");
	private final Properties values = new Properties();

	private StateManager() {
		if (file.isFile()) {
			try (Reader r = new FileReader(file)) {
				values.load(r);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static synchronized StateManager getDefault() {
		if (instance == null)
			instance = new StateManager();
		return instance;
	}

	/** @return the stored number, or -1 if there is none */
	public synchronized int getInt(String chapter, String key) {
		try {
			return Integer.parseInt(values.getProperty(chapter + "." + key));
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** Stores the value and writes the file. */
	public synchronized void add(String chapter, String key, String value) {
		values.setProperty(chapter + "." + key, value);
		file.getParentFile().mkdirs();
		try (Writer w = new FileWriter(file)) {
			values.store(w, null);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
