/*
 * Parses an eight-digit yyyyMMdd int, shifts it by a day count and publishes the result in three
 * static fields, so the last call from any instance wins and callers read them straight after.
 */
package subroutine;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

// 日付変換：結果は static 項目に置き、呼出し側が直後に読む
public class SetDate {
	public static int savdate = 0;			//日付（年月日の８桁）
	public static String fmtymdw = "";		//2026/12/17(木)
	public static String fmtmdw = "";		//12月18日(金)

	public void fmtDate(int pdate) {
		addDate(pdate, 0);
	}

	/**
	 * Month and year roll over, e.g. adding 1 to the last day of December gives January 1 of the
	 * next year; an int that is not a valid yyyyMMdd date makes LocalDate.parse throw.
	 */
	public void addDate(int pdate, int days) {
		setItem(LocalDate.parse(String.valueOf(pdate), DateTimeFormatter.BASIC_ISO_DATE).plusDays(days));
	}

	private void setItem(LocalDate date) {
		savdate = Integer.parseInt(date.format(DateTimeFormatter.BASIC_ISO_DATE));
		fmtymdw = date.format(DateTimeFormatter.ofPattern("yyyy/MM/dd(E)", Locale.JAPANESE));
		fmtmdw = date.format(DateTimeFormatter.ofPattern("M月d日(E)", Locale.JAPANESE));
	}
}
