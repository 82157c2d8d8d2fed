/*
 * Starts the program through main and, from its menu, opens each of the three screens and closes
 * it with 戻る, then checks that a seven-digit date is refused with no dialog shown.
 */
package menu1000;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.Window;

import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import testing.ScreenTest;

class Menu1000Test extends ScreenTest {

	@Test
	void opensEachScreenAndRefusesADateThatIsNotEightDigits() throws Exception {
		Menu1000.main(new String[0]);
		Window menu = showing("メニュー(Menu1000)");
		for (String[] screen : new String[][] { { "備考マスタ", "備考(Master1310)" }, { "送迎表", "送迎表(Pickup1210)" }, { "伝言メモ", "伝言メモ(Pickup2140)" } }) {
			click(button(menu, screen[0]));
			Window w = showing(screen[1]);
			click(button(w, "戻る"));
			assertFalse(edt(w::isShowing));
		}

		JTextField date = all(menu, JTextField.class).get(0);
		edt(() -> { date.setText("2026121"); return null; });
		click(button(menu, "送迎表"));
		// Label 1 is the message label; label 0 is the 日付 caption, which is added first.
		assertEquals("日付は8桁(yyyymmdd)で入力してください。", edt(all(menu, JLabel.class).get(1)::getText));
		// Only the menu is showing, so no pickup dialog opened.
		assertEquals(1, edt(() -> java.util.Arrays.stream(Window.getWindows()).filter(Window::isShowing).count()));
	}
}
