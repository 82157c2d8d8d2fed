/*
 * Tests the message memo screen Pickup2140: a tick list of users with a ride on the shown date who
 * also ride the next day, moved by a day with < and >, and printing of the ticked users' next-day
 * pickup times to a PDF in CommonArea.pdfPath, four memos to a page. Rows read from its table join
 * the tick, name, kana, seven weekday marks and the care level with |.
 */
package pickup2000;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import com.lowagie.text.pdf.PRTokeniser;
import com.lowagie.text.pdf.PdfEncodings;
import com.lowagie.text.pdf.PdfReader;

import subroutine.CommonArea;
import testing.ScreenTest;

class Pickup2140Test extends ScreenTest {
	private static final String TITLE = "伝言メモ(Pickup2140)";
	private static final LocalDate TODAY = LocalDate.now();
	/**
	 * Shared by head and body ids, so each ride() gets its own pair; JUnit makes a new test object
	 * per test, so numbering restarts at 1.
	 */
	private int nextid = 1;

	private static int ymd(LocalDate date) {
		return Integer.parseInt(date.format(DateTimeFormatter.BASIC_ISO_DATE));
	}

	/** A route head of that date and trip with the user on it at that time. */
	private void ride(int userid, LocalDate date, int pickup, int time) throws Exception {
		int id = nextid++;
		// Every head is car 1 from 480 to 600; only the body's time, in minutes, varies per rider.
		sql("INSERT INTO pickupheadtbl VALUES (" + id + ", " + ymd(date) + ", 1, " + pickup + ", 480, 600)",
				"INSERT INTO pickupbodytbl VALUES (" + id + ", " + id + ", " + userid + ", " + time + ")");
	}

	private void user(int id, String name, String kana) throws Exception {
		// The id doubles as given name and ｲ as given kana, with care level 3, which is why rows
		// read 伊藤 1 and ｲﾄｳ ｲ.
		sql("INSERT INTO userfixedtbl VALUES (" + id + ", '" + name + "', '" + id + "', '" + kana + "', 'ｲ', '', 3)");
	}

	private static Window openScreen() throws Exception {
		// Care level 3 gets its label 要介3 here, before the screen reads it.
		sql("INSERT INTO cntltbl VALUES ('CARELEVEL', 3, '', '要介3', '')");
		return open(() -> new Pickup2140(null, TITLE, true), TITLE);
	}

	@Test
	void listsTomorrowsPickupsOfTodaysUsersAndMovesByADay() throws Exception {
		LocalDate tomorrow = TODAY.plusDays(1);
		user(1, "伊藤", "ｲﾄｳ");
		user(2, "阿部", "ｱﾍﾞ");
		user(3, "上田", "ｳｴﾀﾞ");
		user(4, "江藤", "ｴﾄｳ");
		user(5, "小野", "ｵﾉ");
		ride(1, TODAY, 21, 960);
		ride(2, TODAY, 21, 960);
		ride(4, TODAY, 21, 960);
		ride(1, tomorrow, 11, 540);
		ride(2, tomorrow, 13, 700);
		ride(3, tomorrow, 12, 560);
		// the weekdays come from the row that covers the shown date
		sql("INSERT INTO userstatetbl VALUES (1, 20200101, 20991231, 1, 0, 0, 1, 0, 0, 0)",
				"INSERT INTO userstatetbl VALUES (2, 20200101, " + ymd(TODAY.minusDays(1)) + ", 1, 1, 1, 1, 1, 1, 1)",
				"INSERT INTO userstatetbl VALUES (2, " + ymd(TODAY) + ", 20991231, 0, 0, 0, 0, 0, 0, 1)");
		// across the end of next month
		LocalDate last = TODAY.plusMonths(1).withDayOfMonth(TODAY.plusMonths(1).lengthOfMonth());
		ride(5, last, 21, 960);
		ride(5, last.plusDays(1), 11, 540);

		Window w = openScreen();
		JTextField date = all(w, JTextField.class).get(0);
		assertEquals(TODAY.format(DateTimeFormatter.ofPattern("yyyy/MM/dd(E)", Locale.JAPANESE)), edt(date::getText));
		// User 3 rides only tomorrow and user 4 only today, so neither is listed; rows sort by
		// kana, ｱﾍﾞ before ｲﾄｳ; user 2's marks come from the row starting today, with only the
		// seventh set.
		assertEquals(List.of("false|阿部 2|ｱﾍﾞ ｲ|||||||○|要介3", "false|伊藤 1|ｲﾄｳ ｲ|○|||○||||要介3"), rows(table(w, 0)));

		// The days from today to the last day of next month, plus one more click, land on the day
		// after it, across the month end.
		for (long i = ChronoUnit.DAYS.between(TODAY, last); i >= 0; i--) {
			click(button(w, ">"));
		}
		assertEquals(last.plusDays(1).format(DateTimeFormatter.ofPattern("yyyy/MM/dd(E)", Locale.JAPANESE)), edt(date::getText));
		// User 5's only ride that day is a morning trip and no ride follows, so nobody is listed.
		assertEquals(List.of(), rows(table(w, 0)));
		click(button(w, "<"));
		assertEquals(last.format(DateTimeFormatter.ofPattern("yyyy/MM/dd(E)", Locale.JAPANESE)), edt(date::getText));
		// With no userstatetbl row, all seven marks are blank.
		assertEquals(List.of("false|小野 5|ｵﾉ ｲ||||||||要介3"), rows(table(w, 0)));
	}

	@Test
	void selectsAllAndPrintsTheTickedMemosFourToAPage() throws Exception {
		// The COP row's third and fifth columns print as each memo's last two lines.
		sql("INSERT INTO cntltbl VALUES ('COP', 0, 'ひまわり苑', '', '担当 鈴木')");
		String[] kana = { "ｱ", "ｲ", "ｳ", "ｴ", "ｵ" };
		for (int i = 1; i <= 5; i++) {
			user(i, "利用者", kana[i - 1]);
			ride(i, TODAY, 21, 960);
			// Pickup times of 541 to 545 minutes, that is 9:01 to 9:05.
			ride(i, TODAY.plusDays(1), 11, 540 + i);
		}
		Window w = openScreen();
		click(button(w, "全選択"));
		assertEquals(5, rows(table(w, 0)).stream().filter(r -> r.startsWith("true|")).count());
		click(button(w, "全解除"));
		assertEquals(5, rows(table(w, 0)).stream().filter(r -> r.startsWith("false|")).count());

		click(button(w, "印刷"));
		JLabel msg = all(w, JLabel.class).get(0);
		assertEquals("利用者が選択されていません。", edt(msg::getText));
		// The message label must lie fully inside its panel.
		assertTrue(edt(() -> msg.getY() + msg.getHeight() <= msg.getParent().getHeight()));
		// An empty selection stops before the PDF folder is created.
		assertFalse(new File(CommonArea.pdfPath).exists());

		click(button(w, "全選択"));
		click(button(w, "印刷"));
		File[] pdfs = new File(CommonArea.pdfPath).listFiles();
		assertEquals(1, pdfs.length);
		PdfReader pdf = new PdfReader(pdfs[0].getPath());
		assertEquals(2, pdf.getNumberOfPages());
		String day = TODAY.plusDays(1).format(DateTimeFormatter.ofPattern("M月d日(E)", Locale.JAPANESE));
		// 541 minutes prints as hours and minutes, each padded to two places.
		assertEquals(List.of("利用者 1 様", day + "のお迎えの時間は", " 9 時  1 分頃", "になります。", "宜しくお願いいたします。", "ひまわり苑", "担当 鈴木"),
				texts(pdf, 1).subList(0, 7));
		// Seven strings per memo, four memos on page 1 and the fifth alone on page 2.
		assertEquals(4 * 7, texts(pdf, 1).size());
		assertEquals(List.of("利用者 5 様", day + "のお迎えの時間は", " 9 時  5 分頃"), texts(pdf, 2).subList(0, 3));
		assertEquals(7, texts(pdf, 2).size());
		// A successful print clears every tick.
		assertEquals(5, rows(table(w, 0)).stream().filter(r -> r.startsWith("false|")).count());
		assertTrue(log().contains("Pickup2141=") && log().contains("IOException"), log());
	}

	@Test
	void aPdfThatCannotBeWrittenIsReportedAndTheTicksStay() throws Exception {
		user(1, "伊藤", "ｲﾄｳ");
		ride(1, TODAY, 21, 960);
		ride(1, TODAY.plusDays(1), 11, 540);
		// A plain file at the PDF folder's path stops the folder from being made, so writing
		// fails.
		new File(CommonArea.pdfPath).createNewFile();
		Window w = openScreen();
		click(button(w, "全選択"));
		click(button(w, "印刷"));
		assertEquals("伝言メモを作成できませんでした。", edt(all(w, JLabel.class).get(0)::getText));
		// After the failure the tick is kept.
		assertEquals(List.of("true|伊藤 1|ｲﾄｳ ｲ||||||||要介3"), rows(table(w, 0)));
		assertTrue(log().contains("Pickup2141=") && log().contains("FileNotFoundException"), log());
	}

	@Test
	void aFirstUserWithoutACareLevelIsListedAndDrawn() throws Exception {
		sql("INSERT INTO userfixedtbl VALUES (1, '阿部', '1', 'ｱﾍﾞ', 'ｲ', '', 9)");
		user(2, "伊藤", "ｲﾄｳ");
		for (int i = 1; i <= 2; i++) {
			ride(i, TODAY, 21, 960);
			ride(i, TODAY.plusDays(1), 11, 540);
		}
		JTable table = table(openScreen(), 0);
		// Care level 9 has no CARELEVEL row, so that cell holds null, and painting the table with
		// it must not throw.
		assertEquals(List.of("false|阿部 1|ｱﾍﾞ ｲ||||||||null", "false|伊藤 2|ｲﾄｳ ｲ||||||||要介3"), rows(table));
		edt(() -> { table.paint(new BufferedImage(table.getWidth(), table.getHeight(), BufferedImage.TYPE_INT_RGB).getGraphics()); return null; });
	}

	/** The strings a page shows; the CJK font writes them as UTF-16. */
	private static List<String> texts(PdfReader pdf, int page) throws Exception {
		List<String> texts = new ArrayList<>();
		PRTokeniser tokens = new PRTokeniser(pdf.getPageContent(page));
		while (tokens.nextToken()) {
			if (tokens.getTokenType() == PRTokeniser.TK_STRING) {
				// convertToBytes with no encoding turns each char of the raw string back into one
				// byte, so the byte pairs decode as UTF-16BE.
				texts.add(new String(PdfEncodings.convertToBytes(tokens.getStringValue(), null), StandardCharsets.UTF_16BE));
			}
		}
		return texts;
	}
}
