/*
 * Paths relative to the working directory; mutable statics, so they can be reassigned.
 */
package subroutine;

// 共通の設定（フォルダとファイルの場所）
public class CommonArea {
	public static String pdfPath = "pdf";				//pdfファイルの出力フォルダ
	public static String dbPath = "data/daycare.db";	//SQLiteデータベースファイル
	public static String logPath = "log";				//ログファイルのフォルダ
}
