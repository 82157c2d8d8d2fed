/*
 * Appends one timestamped line to log.txt inside CommonArea.logPath, creating the folder and file
 * on first use; a write failure is only printed to standard error, not passed to the caller.
 */
package subroutine;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.Date;

// ログファイルに日時付きで１行追記する
public class LogWrite {
	public void logWrite(String strLog) {
		File folder = new File(CommonArea.logPath);
		folder.mkdirs();
		// The platform line separator ends each entry, so one call adds one line.
		String line = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()) + " " + strLog + System.lineSeparator();
		try {
			Files.writeString(new File(folder, "log.txt").toPath(), line, StandardCharsets.UTF_8,
					StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
