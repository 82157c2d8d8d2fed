/*
 * Runs parameterised SQL on the connection CnSQLite holds, keeping at most one open statement and
 * its result set per object: readSequential and dataUpdate first close the previous statement, and
 * readNext continues the result set readSequential opened. Errors are logged with the caller's
 * program name and the SQL, and they set a flag that no code here clears, so isError reports
 * whether any call on this object has failed.
 */
package dbaccess;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import connect.CnSQLite;

import subroutine.LogWrite;

// CnSQLiteで開いた接続でSQLを実行する（読込と更新）
public class DbAccess {
	private PreparedStatement stmt = null;
	private ResultSet rs = null;
	private boolean error = false;		// エラーを記録した時にtrue（nullが行無しかエラーかを見分ける）

	private LogWrite logWrite = new LogWrite();

	// 先頭行に位置したResultSetを返す。行が無い時とSQLエラーの時はnull
	public ResultSet readSequential(String sql, String programname, Object... params) {
		closeDB(programname);
		try {
			prepare(sql, params);
			rs = stmt.executeQuery();
			if (rs.next()) {
				return rs;
			}
		} catch (Exception e) {
			logError(programname, e, sql);
		}
		return null;
	}

	// 次の行に位置したResultSetを返す。最終行の後はnull
	public ResultSet readNext(String programname) {
		try {
			if (rs != null && rs.next()) {
				return rs;
			}
		} catch (Exception e) {
			logError(programname, e, "");
		}
		return null;
	}

	// 実行できた時はtrue、SQLエラーの時はfalse
	public boolean dataUpdate(String sql, String programname, Object... params) {
		closeDB(programname);
		try {
			prepare(sql, params);
			stmt.executeUpdate();
			return true;
		} catch (Exception e) {
			logError(programname, e, sql);
			return false;
		}
	}

	public void closeDB(String programname) {
		try {
			if (stmt != null) {
				stmt.close();
			}
		} catch (Exception e) {
			logError(programname, e, "");
		} finally {
			// Cleared even when close fails, so a later readNext returns null instead of reading a
			// closed result set.
			stmt = null;
			rs = null;
		}
	}

	public boolean isError() {
		return error;
	}

	// stmtに置いてから値を入れるので、値でエラーになってもcloseDBで閉じられる
	private void prepare(String sql, Object... params) throws Exception {
		stmt = CnSQLite.getCN().prepareStatement(sql);
		for (int i = 0; i < params.length; i++) {
			// JDBC parameters count from 1, so params[0] fills the first ?.
			stmt.setObject(i + 1, params[i]);
		}
	}

	private void logError(String programname, Exception e, String sql) {
		error = true;
		StackTraceElement[] st = e.getStackTrace();
		String strLog = programname + "=" + st[0].getLineNumber() + " " + e.getClass().getName() + ": " + e.getMessage() + " " + sql;
		logWrite.logWrite(strLog);
		e.printStackTrace();
	}
}
