package testing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import connect.CnSQLite;
import subroutine.CommonArea;

/** Points the program at a temporary database, PDF and log folder, and drives its screens as a user would. */
public abstract class ScreenTest {
	static {
		// MouseEvent's class set-up takes the toolkit lock; done before any window shows, so that it cannot
		// deadlock with the toolkit thread building the first pointer-crossing event of a new window
		MouseEvent.getMouseModifiersText(0);
	}

	@TempDir
	protected Path tmp;

	@BeforeEach
	void useTemporaryFiles() {
		CommonArea.dbPath = tmp.resolve("data/test.db").toString();
		CommonArea.pdfPath = tmp.resolve("pdf").toString();
		CommonArea.logPath = tmp.resolve("log").toString();
		new CnSQLite().closeCN();
	}

	@AfterEach
	void closeScreens() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows()) {
				w.dispose();
			}
		});
	}

	protected static void sql(String... statements) throws Exception {
		try (Connection cn = DriverManager.getConnection("jdbc:sqlite:" + CommonArea.dbPath); Statement st = cn.createStatement()) {
			for (String s : statements) {
				st.executeUpdate(s);
			}
		}
	}

	/** Each row of the query as its columns joined by '|'. */
	protected static List<String> query(String sql) throws Exception {
		List<String> rows = new ArrayList<>();
		try (Connection cn = DriverManager.getConnection("jdbc:sqlite:" + CommonArea.dbPath);
				Statement st = cn.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			while (rs.next()) {
				List<String> row = new ArrayList<>();
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
					row.add(rs.getString(i));
				}
				rows.add(String.join("|", row));
			}
		}
		return rows;
	}

	protected static String log() throws Exception {
		Path file = Path.of(CommonArea.logPath, "log.txt");
		return Files.exists(file) ? Files.readString(file) : "";
	}

	/** Starts a modal screen on the event thread, where its constructor waits for 戻る, and returns it once shown. */
	protected static Window open(Runnable start, String title) throws Exception {
		SwingUtilities.invokeLater(start);
		return showing(title);
	}

	protected static Window showing(String title) throws Exception {
		return waitFor(() -> {
			for (Window w : Window.getWindows()) {
				String shown = w instanceof Dialog ? ((Dialog) w).getTitle() : w instanceof Frame ? ((Frame) w).getTitle() : null;
				if (w.isShowing() && title.equals(shown)) {
					return w;
				}
			}
			return null;
		});
	}

	protected static <T> T waitFor(Callable<T> probe) throws Exception {
		for (int i = 0; i < 200; i++) {
			T value = edt(probe);
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	protected static <T> T edt(Callable<T> task) throws Exception {
		List<T> result = new ArrayList<>();
		List<Exception> error = new ArrayList<>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.add(task.call());
			} catch (Exception e) {
				error.add(e);
			}
		});
		if (!error.isEmpty()) {
			throw error.get(0);
		}
		return result.get(0);
	}

	/** Clicks later and waits until the click is handled or has opened a modal screen. */
	protected static void click(AbstractButton button) throws Exception {
		SwingUtilities.invokeLater(button::doClick);
		edt(() -> null);
	}

	protected static void clickCell(JTable table, int row, int column) throws Exception {
		SwingUtilities.invokeLater(() -> {
			table.changeSelection(row, column, false, false);
			Rectangle r = table.getCellRect(row, column, true);
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, r.x + 1, r.y + 1, 1, false, MouseEvent.BUTTON1));
		});
		edt(() -> null);
	}

	protected static <T extends Component> List<T> all(Container parent, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component c : parent.getComponents()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			if (c instanceof Container) {
				found.addAll(all((Container) c, type));
			}
		}
		return found;
	}

	protected static AbstractButton button(Container parent, String text) {
		return all(parent, AbstractButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().orElseThrow();
	}

	/** The screen's tables in the order they were added: 0 is the first. */
	protected static JTable table(Container parent, int index) {
		return all(parent, JTable.class).get(index);
	}

	/** The table's rows, each as its cells' values joined by '|'. */
	protected static List<String> rows(JTable table) throws Exception {
		return edt(() -> {
			TableModel m = table.getModel();
			List<String> rows = new ArrayList<>();
			for (int r = 0; r < m.getRowCount(); r++) {
				List<String> cells = new ArrayList<>();
				for (int c = 0; c < m.getColumnCount(); c++) {
					cells.add(String.valueOf(m.getValueAt(r, c)));
				}
				rows.add(String.join("|", cells));
			}
			return rows;
		});
	}
}
