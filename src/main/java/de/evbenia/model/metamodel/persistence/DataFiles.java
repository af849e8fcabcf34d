package de.evbenia.model.metamodel.persistence;

import de.evbenia.core.logging.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The files of the kernel data in the data folder (system property {@code evbenia.data},
 * default {@code ./data}), written and read with data streams.
 */
public class DataFiles {

	/** Writes the content of a file. */
	public interface Writer {
		void write(DataOutputStream out) throws IOException;
	}

	/** Reads the content of a file. */
	public interface Reader {
		void read(DataInputStream in) throws IOException;
	}

	/**
	 * @return the data folder
	 */
	public static File folder() {
		return new File(System.getProperty("evbenia.data", "./data"));
	}

	/**
	 * Writes (or appends to) the file in the folder; nothing is written if the folder is null.
	 * A failure is logged.
	 */
	public static void write(File dir, String name, boolean append, Writer writer) {
		if (dir == null)
			return;
		dir.mkdirs();
		try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(
				new FileOutputStream(new File(dir, name), append)))) {
			writer.write(out);
		} catch (IOException e) {
			Logger.logInternalError(DataFiles.class, "Could not write " + name, e);
		}
	}

	/**
	 * Reads the file in the folder if it exists. A failure is logged.
	 * 
	 * @return whether the file was read
	 */
	public static boolean read(File dir, String name, Reader reader) {
		if (dir == null || !new File(dir, name).isFile())
			return false;
		try (DataInputStream in = new DataInputStream(new BufferedInputStream(
				new FileInputStream(new File(dir, name))))) {
			reader.read(in);
			return true;
		} catch (IOException e) {
			Logger.logInternalError(DataFiles.class, "Could not read " + name, e);
			return false;
		}
	}

	/** Writes a text that may be null. */
	public static void writeString(DataOutputStream out, String s) throws IOException {
		out.writeBoolean(s != null);
		if (s != null)
			out.writeUTF(s);
	}

	/** Reads a text written by {@link #writeString(DataOutputStream, String)}. */
	public static String readString(DataInputStream in) throws IOException {
		return in.readBoolean() ? in.readUTF() : null;
	}
}
