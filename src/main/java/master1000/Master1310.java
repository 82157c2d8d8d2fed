/*
 * Shows a modal list of the memo records in memotbl that have an empty deldate, ordered by seq,
 * with five check boxes that narrow the list to memos whose matching flag column, flg02 to flg06,
 * is 1. Each reload in setInitial empties both table models and refills them row by row. The
 * display values go into the visible table, and the record id goes into a hidden one-column table
 * at the same row index, which is how a clicked row is turned back into an id. A row click or the
 * New button records a mode and an id, hides this dialog, opens Master1311 with them, and then
 * reloads and shows this dialog again. Leaving through the back button first rewrites seq to 1, 2,
 * 3… in one transaction.
 */
package master1000;

import connect.CnSQLite;

import dbaccess.DbAccess;
import dbaccess.DbMemo;

import java.awt.Color;
import java.awt.Component;
import java.sql.ResultSet;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

import subroutine.BtnCellRenderer;
import subroutine.LogWrite;

public class Master1310 extends JDialog {
	private static final long serialVersionUID = 1L;
	private final String programname = "Master1310";
	public JFrame frame = null;
	private JDialog jDialog = null;
	private JPanel jPanel = null;
	private String sqlQuery = "";

	private JButton btnend = null;
	private JButton btnnew = null;

	// ***** flg02-flg06 絞り込み用
	private JCheckBox chkmemoflg[] = new JCheckBox[5];
	/**
	 * Label at index i belongs to column flg(i+2), so index 0 filters flg02 and index 4 filters
	 * flg06; setInitial relies on this same order when it builds the WHERE clause.
	 */
	private String litmemoflg[] = { "訓練", "口腔", "活動", "相談", "看護" };

	private JScrollPane jScrollPane1 = null;
	private JTable jTable1 = null;
	private DefaultTableModel model1;
	/**
	 * Column 7 has an empty header and is drawn as a delete button; the mouse listener treats a
	 * click there as a delete request.
	 */
	private String cname1[] = { "no", "備考", "訓練", "口腔", "活動", "相談", "看護", "" };
	/**
	 * A single placeholder row that exists only until the first setInitial removes it.
	 */
	private String rowData1[][] = { { "", "", "", "", "", "", "", "" } };

	private JScrollPane jScrollPane2 = null;
	private JTable jTable2 = null;
	private DefaultTableModel model2;
	private String cname2[] = { "id" };
	/**
	 * The hidden id column, kept row for row in step with rowData1.
	 */
	private String rowData2[][] = { { "" } };

	private int rowNo = 0;
	private int colNo = 0;

	private JLabel lblmsg = null;
	/**
	 * Row index and target record for the next Master1311 call; tblmode is one of "add", "mdy" or
	 * "del", and tblid is 0 for "add".
	 */
	private int tblline = 0;
	private String tblmode = null;
	private int tblid = 0;

	private CnSQLite cnSQLite;
	private DbMemo dbMemo;
	private DbAccess dbAccess;
	private ResultSet rsMemo;

	private LogWrite logWrite = new LogWrite();
	/**
	 * Shows seq with exactly one decimal, for example 3 as "3.0", 2.5 as "2.5" and 12.34 as
	 * "12.3".
	 */
	private DecimalFormat fmt = new DecimalFormat("##0.0");

	/**
	 * setItem also performs the first load, so the list is filled before setVisible shows the
	 * dialog.
	 */
	public Master1310(JFrame f, String title, boolean modal) {
		super(f, title, modal);
		jDialog = this;
		setSize(780, 740);
		setLocationRelativeTo(null);
		add(getJPanel(), null);
		// When modal is true this call blocks until the dialog is hidden, so the constructor
		// returns only after the user leaves the screen.
		setItem();
		setVisible(true);
	}

	private JPanel getJPanel() {
		if (jPanel == null) {
			jPanel = new JPanel();
			jPanel.setBackground(new Color(255, 240, 240));
			jPanel.setPreferredSize(new java.awt.Dimension(440, 270));
			// With no layout manager, every child is placed only by the setBounds calls in its
			// getter.
			jPanel.setLayout(null);
		}
		return jPanel;
	}

	private JButton getBtnend() {
		if (btnend == null) {
			btnend = new JButton();
			btnend.setBounds(670, 10, 80, 30);
			btnend.setText("戻る");
			btnend.setFont(new java.awt.Font("Monospaced", java.awt.Font.BOLD, 12));
			// 「戻る」ボタンにフォーカスが当たらないように
			btnend.setFocusable(false);
			btnend.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// ***** 備考番号振り直し ******************
					renumber();
					setVisible(false);
				}
			});
		}
		return btnend;
	}

	private JButton getBtnnew() {
		if (btnnew == null) {
			btnnew = new JButton();
			btnnew.setBounds(20, 650, 60, 25);
			btnnew.setText("新規");
			btnnew.setFont(new java.awt.Font("Monospaced", java.awt.Font.BOLD, 12));
			btnnew.setFocusable(false);
			btnnew.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					dataNew();
					// Runs only after dataNew has returned from Master1311 and reloaded the list.
					jTable1.clearSelection();
				}
			});
		}
		return btnnew;
	}

	private JCheckBox getChkmemoflg(int ix) {
		// ***** flg02-flg06
		if (chkmemoflg[ix] == null) {
			chkmemoflg[ix] = new JCheckBox(litmemoflg[ix]);
			// Boxes sit 70 pixels apart from x = 20, so index 0 is at 20 and index 4 at 300; width
			// 69 leaves a 1-pixel gap.
			int posx = (70 * ix) + 20;
			chkmemoflg[ix].setBounds(posx, 20, 69, 24);
			chkmemoflg[ix].setOpaque(false);
			// 左寄せでアイコンとテキストの位置を指定
			chkmemoflg[ix].setHorizontalAlignment(SwingConstants.LEFT);
			chkmemoflg[ix].addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Each toggle re-queries with one AND clause per checked box, so checking two
					// boxes lists only memos with both flags set to 1.
					setInitial();
				}
			});
		}
		return chkmemoflg[ix];
	}

	private JScrollPane getJScrollPane1() {
		if (jScrollPane1 == null) {
			// Preferred column widths add up to 710, which fits the 730-wide pane, so no
			// horizontal scrolling is needed.
			jScrollPane1 = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			jScrollPane1.setBounds(20, 50, 730, 600);
			jScrollPane1.setViewportView(getJTable1());
		}
		return jScrollPane1;
	}

	/**
	 * This method initializes jTable
	 * 
	 * @return javax.swing.JTable
	 */
	private JTable getJTable1() {
		if (jTable1 == null) {
			model1 = new DefaultTableModel(rowData1, cname1) {
				private static final long serialVersionUID = 1L;
				// Cells are read-only; clicks go to the mouse listener below instead of an editor.
				public boolean isCellEditable(int row, int column) {
					return (false);
				}
			};
			jTable1 = new JTable(model1);
			JTableHeader jHeader = jTable1.getTableHeader();
			jHeader.setResizingAllowed(false);
			jHeader.setReorderingAllowed(false);
			jTable1.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			jTable1.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			//テーブルにフォーカスが当たらないように
			jTable1.setFocusable(false);
			jTable1.setRowHeight(25);
			jTable1.getColumnModel().getColumn(0).setPreferredWidth(50);
			jTable1.getColumnModel().getColumn(1).setPreferredWidth(400);
			jTable1.getColumnModel().getColumn(2).setPreferredWidth(40);
			jTable1.getColumnModel().getColumn(3).setPreferredWidth(40);
			jTable1.getColumnModel().getColumn(4).setPreferredWidth(40);
			jTable1.getColumnModel().getColumn(5).setPreferredWidth(40);
			jTable1.getColumnModel().getColumn(6).setPreferredWidth(40);
			jTable1.getColumnModel().getColumn(7).setPreferredWidth(60);
			jTable1.getColumnModel().getColumn(7).setCellRenderer(new BtnCellRenderer("del"));
			jTable1.addMouseListener(new java.awt.event.MouseAdapter() {
				public void mouseClicked(java.awt.event.MouseEvent e) {
					// No sorter is installed, so the view row equals the model row and also
					// indexes the hidden id table.
					int i = jTable1.getSelectedRow();
					if (i != -1) {
						rowNo = jTable1.getSelectedRow();
						colNo = jTable1.getSelectedColumn();
						// Any column except the button column opens the memo for editing; column 7
						// opens it for deletion.
						if (colNo != 7) {
							dataMdy();
						} else {
							dataDel();
						}
						jTable1.clearSelection();
					}
				}
			});
		}
		return jTable1;
	}

	/**
	 * id保持用の非表示テーブル
	 */
	private JScrollPane getJScrollPane2() {
		if (jScrollPane2 == null) {
			jScrollPane2 = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			jScrollPane2.setBounds(160, 50, 60, 280);
			jScrollPane2.setViewportView(getJTable2());
			// Never shown; it only keeps the id of each visible row at the same index.
			jScrollPane2.setVisible(false);
		}
		return jScrollPane2;
	}

	/**
	 * This method initializes jTable
	 * 
	 * @return javax.swing.JTable
	 */
	private JTable getJTable2() {
		if (jTable2 == null) {
			model2 = new DefaultTableModel(rowData2, cname2) {
				private static final long serialVersionUID = 1L;

				public boolean isCellEditable(int row, int column) {
					return (false);
				}
			};
			jTable2 = new JTable(model2);
			jTable2.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			jTable2.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			//テーブルにフォーカスが当たらないように
			jTable2.setFocusable(false);
			jTable2.setRowHeight(25);
			jTable2.getColumnModel().getColumn(0).setPreferredWidth(40);
			jTable2.addMouseListener(new java.awt.event.MouseAdapter() {
				public void mouseClicked(java.awt.event.MouseEvent e) {
				}
			});
		}
		return jTable2;
	}

	// ======================================================================================================

	private void setItem() {
		lblmsg = new JLabel();
		lblmsg.setBounds(20, 375, 250, 19);
		lblmsg.setForeground(Color.red);
		lblmsg.setText("");
		jPanel.add(lblmsg);

		jPanel.add(getBtnend(), null);
		jPanel.add(getBtnnew(), null);

		// *********************************************************
		// 番号を引き数にしてflg02-flg06チェックボックス取り出し
		// *********************************************************
		for (int i = 0; i < 5; i++) {
			jPanel.add(getChkmemoflg(i), null);
		}

		// Both scroll panes, and with them model1 and model2, must exist before setInitial runs,
		// because it clears the models and reads chkmemoflg.
		jPanel.add(getJScrollPane1(), null);
		jPanel.add(getJScrollPane2(), null);

		// *********************************************************
		// 当画面の初期設定を行う
		// *********************************************************
		setInitial();
	}

	// ======================================================================================================

	// *********************************************************
	// 当画面の初期設定を行う
	// *********************************************************
	private void setInitial() {

		// ***** メッセージクリア ****************
		lblmsg.setText("");

		/***** テーブルを消す **********************/
		for (int i = model1.getRowCount() - 1; i >= 0; i--) {
			model1.removeRow(i);
		}
		for (int i = model2.getRowCount() - 1; i >= 0; i--) {
			model2.removeRow(i);
		}

		try {
			// ***** database接続open
			cnSQLite = new CnSQLite();
			dbMemo = new DbMemo();
			rsMemo = null;
			sqlQuery = "";
			sqlQuery += " SELECT";
			sqlQuery += " id,seq,memo";
			sqlQuery += ",flg01,flg02,flg03,flg04,flg05";
			sqlQuery += ",flg06,flg07,flg08,flg09,flg10";
			sqlQuery += " FROM";
			sqlQuery += " memotbl AS memo";
			sqlQuery += " WHERE";
			// Only rows with an empty deldate are listed.
			sqlQuery += "     memo.deldate = ''";
			// Each checked box adds one AND condition, so an unchecked box applies no filter on
			// its flag.
			if (chkmemoflg[0].isSelected()) {
				sqlQuery += " AND flg02 = 1";
			}
			if (chkmemoflg[1].isSelected()) {
				sqlQuery += " AND flg03 = 1";
			}
			if (chkmemoflg[2].isSelected()) {
				sqlQuery += " AND flg04 = 1";
			}
			if (chkmemoflg[3].isSelected()) {
				sqlQuery += " AND flg05 = 1";
			}
			if (chkmemoflg[4].isSelected()) {
				sqlQuery += " AND flg06 = 1";
			}
			sqlQuery += " ORDER BY";
			sqlQuery += " seq";
			rsMemo = dbMemo.readSequential(sqlQuery, programname);
			// A null result set is treated as the end of rows, which also covers a query that
			// returns nothing or fails; a failure is told apart below by isError.
			while (rsMemo != null) {
				int id = rsMemo.getInt("id");
				// seq is read as a double, so fractional values such as 2.5 are kept and shown.
				String seq = fmt.format(rsMemo.getDouble("seq"));
				String memo = rsMemo.getString("memo");
				int flg02 = rsMemo.getInt("flg02");
				int flg03 = rsMemo.getInt("flg03");
				int flg04 = rsMemo.getInt("flg04");
				int flg05 = rsMemo.getInt("flg05");
				int flg06 = rsMemo.getInt("flg06");
				// The trailing empty string fills the button column, whose renderer draws the del
				// button.
				model1.addRow(new Object[] { seq, memo, flg02, flg03, flg04, flg05, flg06, "" });
				// The id is added in the same loop step as the visible row, which keeps both
				// tables index-aligned.
				model2.addRow(new Object[] { id });
				rsMemo = dbMemo.readNext(programname);
			}
			// 読めなかった時は、備考が無いのと見分けられるように知らせる
			if (dbMemo.isError()) {
				lblmsg.setText("備考を読み込めませんでした。");
			}
		} catch (Exception e) {
			lblmsg.setText("備考を読み込めませんでした。");
			StackTraceElement[] st = e.getStackTrace();
			// Records only the line of the topmost stack frame along with the exception class and
			// message.
			String strLog = programname + "=" + st[0].getLineNumber() + " " + e.getClass().getName() + ": " + e.getMessage();
			logWrite.logWrite(strLog);
			e.printStackTrace();
		} finally {
			// ***** database接続close
			dbMemo.closeDB(programname);
			cnSQLite.closeCN();
		}
		// DefaultTableModel reports Object for every column, so this renderer draws every column
		// that has no renderer of its own.
		jTable1.setDefaultRenderer(Object.class, new MyRenderer());
		// 複数行表示の行高さ自動調整用
		TableColumnModel tcm = jTable1.getColumnModel();
        // A new instance on each reload starts with an empty height cache, so row heights are
        // measured again for the new rows.
        tcm.getColumn(1).setCellRenderer(new TextAreaCellRenderer());
	}

	// =========================================================================================================

	private void dataNew() {
		lblmsg.setText("");
		// An id of 0 stands for no existing record when Master1311 is opened in add mode.
		tblmode = "add";
		tblid = 0;
		moveDialog();
	}

	private void dataMdy() {
		lblmsg.setText("");
		tblline = rowNo;
		tblmode = "mdy";
		// The id stored by setInitial is an Integer, so the cast unboxes it.
		tblid = (int) jTable2.getValueAt(tblline, 0);
		moveDialog();
	}

	private void dataDel() {
		lblmsg.setText("");
		tblline = rowNo;
		tblmode = "del";
		tblid = (int) jTable2.getValueAt(tblline, 0);
		moveDialog();
	}

	private void moveDialog() {
		// ***** 当画面を非表示にして備考画面を開く
		setVisible(false);
		new Master1311(jDialog, "備考(Master1311)", true, tblmode, tblid);
		// ***** 当画面の初期化 *********************************************
		setInitial();
		setVisible(true);
	}

	/****************************************************************************
	 * 削除されていない備考の表示順(seq)を1から振り直す
	 ****************************************************************************/
	private boolean renumber() {
		try {
			// ***** database接続open
			cnSQLite = new CnSQLite();
			dbMemo = new DbMemo();
			dbAccess = new DbAccess();
			rsMemo = null;

			String sqlString = "";
			// 作業開始
			cnSQLite.dataAutoCommit(false);

			sqlQuery = "";
			sqlQuery += " SELECT";
			sqlQuery += " id,seq";
			sqlQuery += " FROM";
			sqlQuery += " memotbl AS memo";
			sqlQuery += " WHERE";
			// Renumbers every memo with an empty deldate, ignoring the check-box filters, so
			// numbers stay unique across the whole table.
			sqlQuery += "     deldate = ''";
			sqlQuery += " ORDER BY";
			sqlQuery += " seq";
			rsMemo = dbMemo.readSequential(sqlQuery, programname);
			int idx = 0;
			while (rsMemo != null) {
				idx++;
				int memoid = rsMemo.getInt("id");
				double seqNo = rsMemo.getDouble("seq");

				// Rows whose seq already matches are left alone; with seqs 1.0, 2.5, 4.0, only the
				// second and third are updated, to 2 and 3.
				if (seqNo != idx) {
					sqlString = "";
					sqlString += " UPDATE";
					sqlString += " memotbl";
					sqlString += " SET";
					sqlString += " seq = " + idx;
					sqlString += " WHERE";
					sqlString += " id = " + memoid;
					boolean rtncode = dbAccess.dataUpdate(sqlString, programname);
					// One failed update rolls back every change made so far, so seq is never left
					// half renumbered.
					if (rtncode == false) {
						cnSQLite.dataRollback();
						return false;
					}
				}
				rsMemo = dbMemo.readNext(programname);
			}
			// ***** コミット
			cnSQLite.dataCommit();
			cnSQLite.dataAutoCommit(true);
		} catch (Exception e) {
			// Any exception also undoes all pending updates before the failure is logged.
			cnSQLite.dataRollback();
			StackTraceElement[] st = e.getStackTrace();
			String strLog = programname + "=" + st[0].getLineNumber() + " " + e.getClass().getName() + ": " + e.getMessage();
			logWrite.logWrite(strLog);
			e.printStackTrace();
			return false;
		} finally {
			// ***** database接続close
			dbMemo.closeDB(programname);
			dbAccess.closeDB(programname);
			cnSQLite.closeCN();
		}
		return true;
	}

	// =========================================================================================================
	// 列ごとの文字寄せと行ごとの背景色を設定する
	// DefaultTableCellRenderer を継承する
	// =========================================================================================================
	private static class MyRenderer extends DefaultTableCellRenderer {
		private static final long serialVersionUID = 1L;

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			// Numbers are right-aligned, text is left-aligned, and the flag columns are centered.
			switch (column) {
			case 0:
				// 文字寄せ
				setHorizontalAlignment(SwingConstants.RIGHT);
				break;
			case 1:
				// 文字寄せ
				setHorizontalAlignment(SwingConstants.LEFT);
				break;
			default:
				// 文字寄せ
				setHorizontalAlignment(SwingConstants.CENTER);
				break;
			}
			// Even rows get white and odd rows light gray; super then replaces this with the
			// table's selection colors when the cell is selected.
			if (row % 2 == 0) {
				setBackground(new Color(255, 255, 255));
			} else {
				setBackground(new Color(245, 245, 245));
			}
			return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		}
	}

	/**
	 * JTable上で行の高さを自動調整させるためのクラス
	 */
	private static class TextAreaCellRenderer extends JTextArea implements TableCellRenderer {
		private static final long serialVersionUID = 1L;
		// セルの高さを格納しておく入れ物
		private final List<List<Integer>> cellHeights = new ArrayList<>();

		@Override
		public void updateUI() {
		    // JTextArea calls updateUI while it is being constructed, so wrapping and the border
		    // are set from the start and set again after a look-and-feel change.
		    super.updateUI();
		    setLineWrap(true);
		    setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		    setName("Table.cellRenderer");
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
		        boolean hasFocus, int row, int column) {
			if (row % 2 == 0) {
				setBackground(new Color(255, 255, 255));
			} else {
				setBackground(new Color(240, 240, 240));
			}
			setFont(table.getFont());
		    // A null value is shown as empty text rather than "null".
		    setText(Objects.toString(value, ""));
		    // Measured during painting, so the row fits the wrapped text of the cell being drawn.
		    adjustRowHeight(table, row, column);
		    return this;
		}

		/**
		 * 行の高さをセット
		 * @param table テーブル
		 * @param row 行
		 * @param column 列
		 */
		private void adjustRowHeight(JTable table, int row, int column) {
			    // セルの幅・高さ・位置を取得
		    setBounds(table.getCellRect(row, column, false));
		    // このセルに必要な高さを取得
		    int preferredHeight = getPreferredSize().height;
		    // Grows the cache with empty lists until index row exists; the argument is only an
		    // initial capacity and adds no elements.
		    while (cellHeights.size() <= row) {
		        cellHeights.add(new ArrayList<>(column));
		    }
		    List<Integer> list = cellHeights.get(row);
		    // Missing columns are filled with 0 so they never raise the maximum.
		    while (list.size() <= column) {
		        list.add(0);
		    }
		    list.set(column, preferredHeight);
		    // この行に最大の高さに合わせる
		    int max = list.stream().max(Integer::compare).get();
		    // Setting a row height makes the table lay out and repaint again, which calls this
		    // renderer again; skipping equal heights ends that cycle.
		    if (table.getRowHeight(row) != max) {
		        table.setRowHeight(row, max);
		    }
		}

	}
}
