/*
 * Modal dialog for one memo row of memotbl, working in the mode passed in: add inserts a new row,
 * mdy rewrites the row with the given id, del stamps that row's deletion date. The constructor
 * stores mode and id before building the controls, because the register button's label and the
 * read-only state depend on the mode; setInitial then fills the fields in its own open-read-close
 * of the connection. The register button calls dataUpdate, which validates, writes in a second
 * open-write-close, and hides the dialog only when the write succeeded, leaving it open with a red
 * message otherwise.
 */
package master1000;

import connect.CnSQLite;

import dbaccess.DbAccess;
import dbaccess.DbMemo;

import java.awt.Color;
import java.sql.ResultSet;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import subroutine.LogWrite;

// 備考の登録・変更・削除
public class Master1311 extends JDialog {
	private static final long serialVersionUID = 1L;
	private final String programname = "Master1311";
	private JPanel jPanel = null;
	private String sqlQuery = "";

	private JButton btnend = null;
	private JButton btnupd = null;

	private JTextField txtseq = null;
	private JTextArea txtmemo = null;

	// ***** flg02-flg06
	private JCheckBox chkmemoflg[] = new JCheckBox[5];
	/**
	 * Box i maps to column flg0(i+2), so 訓練 is flg02 and 看護 is flg06; the read, insert and update
	 * all use this order.
	 */
	private String litmemoflg[] = { "訓練", "口腔", "活動", "相談", "看護" };

	private JLabel lblmsg = null;
	// add:新規 mdy:変更 del:削除
	private String tblmode = null;
	/**
	 * Row id read and written in mdy and del modes; add ignores it.
	 */
	private int tblid = 0;

	private CnSQLite cnSQLite;
	private DbMemo dbMemo;
	private DbAccess dbAccess;
	private ResultSet rsMemo;

	private LogWrite logWrite = new LogWrite();
	/**
	 * Shows seq with one decimal, e.g. 3 as 3.0 and 2.5 as 2.5.
	 */
	private DecimalFormat fmt = new DecimalFormat("##0.0");

	public Master1311(JDialog d, String title, boolean modal, String mode, int id) {
		super(d, title, modal);
		tblmode = mode;
		tblid = id;
		setSize(560, 420);
		setLocationRelativeTo(null);
		add(getJPanel(), null);
		setItem();
		// For a modal dialog this call blocks until setVisible(false), so the caller resumes only
		// after the dialog has closed.
		setVisible(true);
	}

	private JPanel getJPanel() {
		if (jPanel == null) {
			jPanel = new JPanel();
			jPanel.setBackground(new Color(255, 240, 240));
			jPanel.setLayout(null);
		}
		return jPanel;
	}

	private JButton getBtnend() {
		if (btnend == null) {
			btnend = new JButton();
			btnend.setBounds(450, 10, 80, 30);
			btnend.setText("戻る");
			btnend.setFont(new java.awt.Font("Monospaced", java.awt.Font.BOLD, 12));
			btnend.setFocusable(false);
			btnend.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					setVisible(false);
				}
			});
		}
		return btnend;
	}

	private JButton getBtnupd() {
		if (btnupd == null) {
			btnupd = new JButton();
			btnupd.setBounds(450, 330, 80, 30);
			// Delete mode only relabels the button; the same dataUpdate handles all three modes.
			btnupd.setText(tblmode.equals("del") ? "削除" : "登録");
			btnupd.setFont(new java.awt.Font("Monospaced", java.awt.Font.BOLD, 12));
			btnupd.setFocusable(false);
			btnupd.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					if (dataUpdate()) {
						setVisible(false);
					}
				}
			});
		}
		return btnupd;
	}

	// ======================================================================================================

	private void setItem() {
		lblmsg = new JLabel();
		lblmsg.setBounds(20, 335, 400, 19);
		lblmsg.setForeground(Color.red);
		lblmsg.setText("");
		jPanel.add(lblmsg);

		jPanel.add(getBtnend(), null);
		jPanel.add(getBtnupd(), null);

		JLabel lblseq = new JLabel("表示順");
		lblseq.setBounds(20, 20, 60, 24);
		jPanel.add(lblseq);
		txtseq = new JTextField();
		txtseq.setBounds(80, 20, 80, 24);
		txtseq.setHorizontalAlignment(JTextField.RIGHT);
		jPanel.add(txtseq);

		for (int i = 0; i < 5; i++) {
			chkmemoflg[i] = new JCheckBox(litmemoflg[i]);
			chkmemoflg[i].setBounds((70 * i) + 20, 60, 69, 24);
			chkmemoflg[i].setOpaque(false);
			chkmemoflg[i].setHorizontalAlignment(SwingConstants.LEFT);
			jPanel.add(chkmemoflg[i]);
		}

		JLabel lblmemo = new JLabel("備考");
		lblmemo.setBounds(20, 95, 60, 24);
		jPanel.add(lblmemo);
		txtmemo = new JTextArea();
		txtmemo.setLineWrap(true);
		JScrollPane jScrollPane1 = new JScrollPane(txtmemo);
		jScrollPane1.setBounds(20, 120, 510, 200);
		jPanel.add(jScrollPane1);

		// ***** 削除の時は変更させない
		if (tblmode.equals("del")) {
			txtseq.setEditable(false);
			txtmemo.setEditable(false);
			for (int i = 0; i < 5; i++) {
				chkmemoflg[i].setEnabled(false);
			}
		}

		// Called last so that every field it fills already exists.
		setInitial();
	}

	// *********************************************************
	// 当画面の初期設定を行う
	// *********************************************************
	private void setInitial() {
		try {
			// ***** database接続open
			cnSQLite = new CnSQLite();
			dbMemo = new DbMemo();
			rsMemo = null;
			if (tblmode.equals("add")) {
				// ***** 新規は最後の備考の次の表示順
				sqlQuery = "SELECT MAX(seq) AS seq FROM memotbl WHERE deldate = ''";
				rsMemo = dbMemo.readSequential(sqlQuery, programname);
				if (rsMemo != null) {
					// Deleted rows are left out of the maximum: with live seqs 1, 2.5 and 3 the
					// box shows 4.0. With no live row MAX gives NULL, getDouble reads it as 0, and
					// the box shows 1.0.
					txtseq.setText(fmt.format(rsMemo.getDouble("seq") + 1));
				}
			} else {
				sqlQuery = "SELECT id,seq,memo,flg02,flg03,flg04,flg05,flg06 FROM memotbl WHERE id = ?";
				// Read by id alone, so a deleted row still loads; when no row matches, the fields
				// stay blank.
				rsMemo = dbMemo.readSequential(sqlQuery, programname, tblid);
				if (rsMemo != null) {
					txtseq.setText(fmt.format(rsMemo.getDouble("seq")));
					txtmemo.setText(rsMemo.getString("memo"));
					for (int i = 0; i < 5; i++) {
						// Only the value 1 ticks a box.
						chkmemoflg[i].setSelected(rsMemo.getInt("flg0" + (i + 2)) == 1);
					}
				}
			}
		} catch (Exception e) {
			StackTraceElement[] st = e.getStackTrace();
			String strLog = programname + "=" + st[0].getLineNumber() + " " + e.getClass().getName() + ": " + e.getMessage();
			logWrite.logWrite(strLog);
			e.printStackTrace();
		} finally {
			// ***** database接続close
			dbMemo.closeDB(programname);
			// Runs on success and failure alike, so the read's connection is closed before the
			// user can press register.
			cnSQLite.closeCN();
		}
	}

	// *********************************************************
	// 登録・削除を行う。書けた時はtrue
	// *********************************************************
	private boolean dataUpdate() {
		lblmsg.setText("");
		String memo = txtmemo.getText();
		double seq = 0;
		// Delete mode skips validation and seq stays 0, which only the add and mdy statements
		// would use.
		if (!tblmode.equals("del")) {
			// A memo of only spaces or line breaks counts as empty.
			if (memo.trim().isEmpty()) {
				lblmsg.setText("備考を入力してください。");
				return false;
			}
			try {
				// Any decimal parses, e.g. 1.5 places the memo between seq 1 and 2.5; text such as
				// x is refused before the database is touched.
				seq = Double.parseDouble(txtseq.getText().trim());
			} catch (NumberFormatException e) {
				lblmsg.setText("表示順は数字で入力してください。");
				return false;
			}
		}
		int flg[] = new int[5];
		for (int i = 0; i < 5; i++) {
			flg[i] = chkmemoflg[i].isSelected() ? 1 : 0;
		}

		boolean rtncode = false;
		try {
			// ***** database接続open
			cnSQLite = new CnSQLite();
			dbAccess = new DbAccess();
			if (tblmode.equals("add")) {
				// The flags without a box (flg01 and flg07 to flg10) start at 0, and an empty
				// deldate makes the row live.
				sqlQuery = "INSERT INTO memotbl (seq,memo,flg01,flg02,flg03,flg04,flg05,flg06,flg07,flg08,flg09,flg10,deldate)"
						+ " VALUES (?,?,0,?,?,?,?,?,0,0,0,0,'')";
				rtncode = dbAccess.dataUpdate(sqlQuery, programname, seq, memo, flg[0], flg[1], flg[2], flg[3], flg[4]);
			} else if (tblmode.equals("mdy")) {
				// Leaves flg01, flg07 to flg10 and deldate as they were.
				sqlQuery = "UPDATE memotbl SET seq = ?,memo = ?,flg02 = ?,flg03 = ?,flg04 = ?,flg05 = ?,flg06 = ? WHERE id = ?";
				rtncode = dbAccess.dataUpdate(sqlQuery, programname, seq, memo, flg[0], flg[1], flg[2], flg[3], flg[4], tblid);
			} else {
				// ***** 削除は削除日を入れるだけで行は残す
				String deldate = new SimpleDateFormat("yyyyMMdd").format(new Date());
				sqlQuery = "UPDATE memotbl SET deldate = ? WHERE id = ?";
				rtncode = dbAccess.dataUpdate(sqlQuery, programname, deldate, tblid);
			}
		} catch (Exception e) {
			StackTraceElement[] st = e.getStackTrace();
			String strLog = programname + "=" + st[0].getLineNumber() + " " + e.getClass().getName() + ": " + e.getMessage();
			logWrite.logWrite(strLog);
			e.printStackTrace();
		} finally {
			// ***** database接続close
			dbAccess.closeDB(programname);
			cnSQLite.closeCN();
		}
		// False covers both a logged SQL error and an exception before the statement ran; the
		// dialog then stays open with this message.
		if (!rtncode) {
			lblmsg.setText("登録できませんでした。");
		}
		return rtncode;
	}
}
