/*
 * Opens the SQLite file named by CommonArea.dbPath, creating its folder and, for a new file, its
 * tables from the schema.sql resource, and parks the connection in a static field that the
 * dbaccess classes read through getCN. Screens construct one per unit of work and call closeCN
 * when done; the commit, rollback and auto-commit wrappers act on that same connection. Failures
 * are logged and printed rather than thrown.
 */
package connect;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import subroutine.CommonArea;
import subroutine.LogWrite;

// SQLiteデータベースへの接続
public class CnSQLite {
	private final String programname = "CnSQLite";

	// dbaccess の各クラスは接続を渡されないので、開いている接続はここに置く
	private static Connection cn = null;

	private LogWrite logWrite = new LogWrite();

	public CnSQLite() {
		try {
			File file = new File(CommonArea.dbPath).getAbsoluteFile();
			// Checked before connecting, because opening a SQLite connection creates an empty file
			// and the check would then always find one.
			boolean newfile = !file.exists();
			file.getParentFile().mkdirs();
			cn = DriverManager.getConnection("jdbc:sqlite:" + file.getPath());
			// ファイルが無かった時は同梱のschema.sqlでテーブルを作る
			if (newfile) {
				try (InputStream in = CnSQLite.class.getResourceAsStream("/schema.sql"); Statement stmt = cn.createStatement()) {
					for (String sql : new String(in.readAllBytes(), StandardCharsets.UTF_8).split(";")) {
						if (!sql.isBlank()) {
							stmt.executeUpdate(sql);
						}
					}
				}
			}
		} catch (Exception e) {
			logError(e);
		}
	}

	public static Connection getCN() {
		return cn;
	}

	public void closeCN() {
		try {
			cn.close();
		} catch (Exception e) {
			logError(e);
		}
	}

	public void dataAutoCommit(boolean autocommit) {
		try {
			cn.setAutoCommit(autocommit);
		} catch (Exception e) {
			logError(e);
		}
	}

	public void dataCommit() {
		try {
			cn.commit();
		} catch (Exception e) {
			logError(e);
		}
	}

	public void dataRollback() {
		try {
			cn.rollback();
		} catch (Exception e) {
			logError(e);
		}
	}

	private void logError(Exception e) {
		StackTraceElement[] st = e.getStackTrace();
		String strLog = programname + "=" + st[0].getLineNumber() + " " + e.getClass().getName() + ": " + e.getMessage();
		logWrite.logWrite(strLog);
		e.printStackTrace();
	}
}
