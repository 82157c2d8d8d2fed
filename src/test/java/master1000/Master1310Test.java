/*
 * Drives the memo list screen Master1310 and its edit dialog Master1311 against the database the
 * sql and query helpers reach: listing, category filtering, adding, changing, deleting, and the
 * renumbering and rollback done when the list is closed with 戻る. Every test starts from the four
 * rows inserted by memos(). Rows read from the list table join seq, memo, the five flags flg02 to
 * flg06 and the empty delete-button column with |, so 1.0|A|1|0|0|0|1| is memo A with 訓練 and 看護
 * ticked.
 */
package master1000;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import testing.ScreenTest;

class Master1310Test extends ScreenTest {
	private static final String TITLE = "備考(Master1310)";
	private static final String EDIT = "備考(Master1311)";

	@BeforeEach
	void memos() throws Exception {
		// id, seq, memo, flg01..flg10, deldate: A and B are 訓練, B and C are 口腔, X is deleted
		sql("INSERT INTO memotbl VALUES (1, 3, 'C', 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, '')",
				"INSERT INTO memotbl VALUES (2, 1, 'A', 0, 1, 0, 0, 0, 1, 0, 0, 0, 0, '')",
				"INSERT INTO memotbl VALUES (3, 2.5, 'B', 0, 1, 1, 1, 0, 0, 0, 0, 0, 0, '')",
				"INSERT INTO memotbl VALUES (4, 0.5, 'X', 0, 1, 1, 0, 0, 0, 0, 0, 0, 0, '20260101')");
	}

	private static Window openMaster() throws Exception {
		return open(() -> new Master1310(null, TITLE, true), TITLE);
	}

	@Test
	void listsLiveMemosInSeqOrderWithTheirFlags() throws Exception {
		Window w = openMaster();
		// Sorted by seq rather than id, and X is missing because its deldate is set.
		assertEquals(List.of("1.0|A|1|0|0|0|1|", "2.5|B|1|1|1|0|0|", "3.0|C|0|1|0|0|0|"), rows(table(w, 0)));
	}

	@Test
	void categoryBoxesNarrowTheList() throws Exception {
		Window w = openMaster();
		click(button(w, "訓練"));
		assertEquals(List.of("1.0|A|1|0|0|0|1|", "2.5|B|1|1|1|0|0|"), rows(table(w, 0)));
		// Boxes combine: with 訓練 and 口腔 both ticked, only B, which has flg02 and flg03 set,
		// remains.
		click(button(w, "口腔"));
		assertEquals(List.of("2.5|B|1|1|1|0|0|"), rows(table(w, 0)));
	}

	@Test
	void backRenumbersLiveMemosAndRollsBackAFailedPass() throws Exception {
		sql("UPDATE memotbl SET seq = 1.5 WHERE id = 3");
		// Live memos are renumbered 1, 2, 3 in seq order: A 1 to 1, B 1.5 to 2, C 3 to 3, while
		// deleted X keeps 0.5.
		click(button(openMaster(), "戻る"));
		assertEquals(List.of("1|3.0", "2|1.0", "3|2.0", "4|0.5"), query("SELECT id, seq FROM memotbl ORDER BY id"));

		// seq 0.5, 1.5, 3: the first update is written, the second fails, so neither is kept
		sql("UPDATE memotbl SET seq = 0.5 WHERE id = 2", "UPDATE memotbl SET seq = 1.5 WHERE id = 3",
				"CREATE TRIGGER refuse BEFORE UPDATE ON memotbl WHEN OLD.id = 3 BEGIN SELECT RAISE(ABORT, 'refused'); END");
		// The trigger aborts only updates of id 3, which is B, the second memo in seq order.
		Window w = openMaster();
		click(button(w, "戻る"));
		// The screen closes even though the renumbering failed.
		assertFalse(edt(w::isShowing));
		assertEquals(List.of("1|3.0", "2|0.5", "3|1.5", "4|0.5"), query("SELECT id, seq FROM memotbl ORDER BY id"));
		assertTrue(log().contains("Master1310=") && log().contains("refused"), log());
	}

	@Test
	void failingQueryIsLoggedAndTheScreenStillOpens() throws Exception {
		sql("DROP TABLE memotbl");
		Window w = openMaster();
		// SQLite's error text reaches the log under the list's program name, and the table is left
		// empty rather than the screen failing to open.
		assertEquals(List.of(), rows(table(w, 0)));
		assertTrue(log().contains("Master1310=") && log().contains("no such table: memotbl"), log());
	}

	@Test
	void newMemoIsAddedInSeqOrderAndAnEmptyOneIsRefused() throws Exception {
		Window list = openMaster();
		click(button(list, "新規"));
		Window edit = showing(EDIT);
		JTextField seq = all(edit, JTextField.class).get(0);
		JTextArea memo = all(edit, JTextArea.class).get(0);
		JLabel msg = all(edit, JLabel.class).get(0);
		// Largest live seq 3 plus 1, in Master1311's one-decimal format.
		assertEquals("4.0", edt(seq::getText));

		click(button(edit, "登録"));
		assertEquals("備考を入力してください。", edt(msg::getText));
		edt(() -> { memo.setText("D"); seq.setText("x"); return null; });
		click(button(edit, "登録"));
		assertEquals("表示順は数字で入力してください。", edt(msg::getText));
		// Neither refused attempt reached the database: the count is still the four rows from
		// memos().
		assertEquals(List.of("4"), query("SELECT COUNT(*) FROM memotbl"));

		edt(() -> { memo.setText("D\nsecond line"); seq.setText("1.5"); return null; });
		click(button(edit, "相談"));
		click(button(edit, "登録"));
		assertFalse(edt(edit::isShowing));
		// Seq 1.5 places D between A and B, the line break survives, and 相談 sets flg05, the fourth
		// flag.
		assertEquals(List.of("1.0|A|1|0|0|0|1|", "1.5|D\nsecond line|0|0|0|1|0|", "2.5|B|1|1|1|0|0|", "3.0|C|0|1|0|0|0|"),
				rows(table(list, 0)));
	}

	@Test
	void clickOnARowChangesTheMemo() throws Exception {
		Window list = openMaster();
		clickCell(table(list, 0), 1, 1);
		Window edit = showing(EDIT);
		assertEquals("B", edt(all(edit, JTextArea.class).get(0)::getText));
		edt(() -> { all(edit, JTextArea.class).get(0).setText("B2"); return null; });
		click(button(edit, "訓練"));
		click(button(edit, "登録"));
		// B had 訓練 ticked, so clicking it clears flg02 while flg03 and flg04 stay.
		assertEquals("2.5|B2|0|1|1|0|0|", rows(table(list, 0)).get(1));
	}

	@Test
	void delColumnMarksTheMemoDeleted() throws Exception {
		Window list = openMaster();
		JTable table = table(list, 0);
		// Column 7 of row 0 is the delete column of memo A.
		clickCell(table, 0, 7);
		Window edit = showing(EDIT);
		assertFalse(edt(all(edit, JTextArea.class).get(0)::isEditable));
		click(button(edit, "削除"));
		assertEquals(List.of("2.5|B|1|1|1|0|0|", "3.0|C|0|1|0|0|0|"), rows(table));
		// The row stays with its memo; only deldate is set, to today.
		assertEquals(List.of("A|" + new SimpleDateFormat("yyyyMMdd").format(new Date())), query("SELECT memo, deldate FROM memotbl WHERE id = 2"));
	}

	@Test
	void changeThenDeleteInOneVisitThenBackClosesTheScreen() throws Exception {
		Window list = openMaster();
		JTable table = table(list, 0);
		clickCell(table, 1, 1);
		click(button(showing(EDIT), "登録"));
		clickCell(table, 0, 7);
		click(button(showing(EDIT), "削除"));
		click(button(list, "戻る"));
		// the change's click must not also delete once its nested screen returns
		assertFalse(edt(() -> java.util.Arrays.stream(Window.getWindows()).anyMatch(Window::isShowing)));
		// Renumbering after the visit counts only live B and C, as 1 and 2; A, now deleted, keeps
		// 1.0 and X keeps 0.5.
		assertEquals(List.of("1|2.0", "2|1.0", "3|1.0", "4|0.5"), query("SELECT id, seq FROM memotbl ORDER BY id"));
	}
}
