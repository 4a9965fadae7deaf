package brasaria.android.c;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import brasaria.tools.android.logs.Logs;

/**
 * Zips crash files before Brasaria_CrashHandler uploads them.
 */
public class Brasaria_ZipUtil {

	private static final String TAG = "CrashHandler";
	private static final int BUFFER = 8192;

	/**
	 * Writes the given files into zipFile, each as an entry named folderPrefix + file name. A file
	 * that does not exist (e.g. a logcat dump that could not be made) is left out.
	 */
	public static void ZipFiles(File zipFile, String folderPrefix, File... files) throws IOException {
		// FileOutputStream truncates an existing zipFile, so any earlier archive at that path is
		// replaced.
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile));
		try {
			for (File file : files) {
				// Null entries and directories are skipped as well as missing files.
				if (file == null || !file.isFile()) {
					Logs.i(TAG, "ZipFiles skip " + file);
					continue;
				}
				// ZipOutputStream rejects a second entry with the same name, so two files with one
				// name make this throw and leave zipFile partly written.
				addEntry(zos, folderPrefix + file.getName(), file);
			}
		} finally {
			zos.close();
		}
	}

	/**
	 * Writes src into zipFile as one entry named after src.
	 */
	public static void compress(File src, File zipFile) throws IOException {
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile));
		try {
			addEntry(zos, src.getName(), src);
		} finally {
			zos.close();
		}
	}

	private static void addEntry(ZipOutputStream zos, String entryName, File file) throws IOException {
		// The file is opened before the entry is started, so an unreadable file throws without
		// leaving an empty entry behind.
		InputStream in = new FileInputStream(file);
		try {
			zos.putNextEntry(new ZipEntry(entryName));
			byte[] buffer = new byte[BUFFER];
			int len;
			while ((len = in.read(buffer)) != -1) {
				zos.write(buffer, 0, len);
			}
			// If a read fails the entry is not closed and the exception reaches the caller.
			zos.closeEntry();
		} finally {
			in.close();
		}
	}
}
