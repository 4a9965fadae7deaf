package brasaria.android.c;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.List;

import brasaria.tools.android.logs.Logs;

/**
 * Runs shell commands for Brasaria_CrashHandler (e.g. dumping logcat into a file).
 */
public class Brasaria_ShellUtils {

	private static final String TAG = "CrashHandler";

	/**
	 * Runs the commands one after another in one "sh" (or "su" when isRoot) process and waits for
	 * it to end.
	 * @return the exit code of the shell, or -1 when it could not be run
	 */
	public static int execCommand(List<String> commands, boolean isRoot) {
		int result = -1;
		Process process = null;
		try {
			// Merging stderr into stdout lets the single drain loop below empty both, so the shell
			// cannot stall writing errors. All commands share one shell, so a cd or variable
			// carries over to later commands.
			process = new ProcessBuilder(isRoot ? "su" : "sh").redirectErrorStream(true).start();
			DataOutputStream os = new DataOutputStream(process.getOutputStream());
			for (String command : commands) {
				os.write(command.getBytes("UTF-8"));
				os.writeBytes("\n");
				os.flush();
			}
			// Without "exit" the shell would wait for more input and waitFor would never return.
			// The shell's exit status is that of the last command it ran.
			os.writeBytes("exit\n");
			os.flush();
			os.close();

			// the output is not used; read it so the shell never blocks on a full pipe
			InputStream in = process.getInputStream();
			byte[] buffer = new byte[1024];
			while (in.read(buffer) != -1) {
			}
			in.close();
			result = process.waitFor();
		} catch (Exception e) {
			Logs.i(TAG, "execCommand e=" + e);
		} finally {
			// Also runs when writing or reading failed, so no shell process is left behind.
			if (process != null) {
				process.destroy();
			}
		}
		return result;
	}
}
