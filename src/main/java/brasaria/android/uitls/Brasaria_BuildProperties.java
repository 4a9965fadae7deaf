/*
 * Reads /system/build.prop once, at construction, into a Properties table and answers every lookup
 * from that copy, so later changes to the file are not seen.
 */
package brasaria.android.uitls;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * The system properties of /system/build.prop.
 */
public class Brasaria_BuildProperties {

	private final Properties properties = new Properties();

	/**
	 * Throws IOException when the file cannot be opened or read; the stream is closed in finally
	 * even when load fails.
	 */
	private Brasaria_BuildProperties() throws IOException {
		FileInputStream in = new FileInputStream(new File("/system/build.prop"));
		try {
			properties.load(in);
		} finally {
			in.close();
		}
	}

	public static Brasaria_BuildProperties newInstance() throws IOException {
		return new Brasaria_BuildProperties();
	}

	public String getProperty(String key, String defaultValue) {
		return properties.getProperty(key, defaultValue);
	}
}
