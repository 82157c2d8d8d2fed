/*
 * Builds an absolute PDF path after creating the folder; the date is zero-padded to four, two and
 * two digits, so month 3 becomes 03.
 */
package subroutine;

import java.io.File;

// pdfファイル名設定
public class SetPdf {
	// フォルダが無ければ作り、表題と日付から付けたpdfファイルのフルパス名を返す
	public String createPdf(String folder, String title, int yy, int mm, int dd) {
		File dir = new File(folder);
		dir.mkdirs();
		return new File(dir, title + String.format("_%04d%02d%02d.pdf", yy, mm, dd)).getAbsolutePath();
	}
}
