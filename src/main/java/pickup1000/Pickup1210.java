/*
 * Shows a read-only dialog listing one day's vehicle routes in two side-by-side tables: pick-up
 * routes (trip codes 11 to 13) on the left, and drop-off routes (21 to 23) followed by support
 * runs (20) on the right. The constructor builds the panel, labels, button and scroll panes, and
 * then setInitial fills both tables. setInitial runs one header query per section and, for each
 * header row, a nested body query for that route. The car column appears only when the car
 * changes, and the trip name only when the trip changes. It finishes by installing a renderer that
 * aligns columns and stripes rows.
 */
package pickup1000;

import connect.CnSQLite;

import dbaccess.DbPickupHeadJoin;
import dbaccess.DbPickupJoin;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;

import subroutine.LogWrite;
import subroutine.SetTime;

/**
 * Modal or modeless child of another dialog, depending on the flag passed in; all data is loaded
 * once, during construction.
 */
public class Pickup1210 extends JDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * Passed to every DbPickupHeadJoin and DbPickupJoin call and used as the prefix of the error
	 * log line, so the calls and log entries carry this screen's name.
	 */
	private final String programname = "Pickup1210";

	private JPanel jPanel = null;

	private String sqlQuery;

	private JButton btnend = null;

	private JTable jTable1 = null;
	private JScrollPane jScrollPane1 = null;
	private DefaultTableModel model1;
	/**
	 * Both tables share this six-column layout; the renderer's alignment switch and the preferred
	 * widths depend on these column positions.
	 */
	private String[] cname1 = {"車輌" ,"便" ,"時間" ,"利用者" ,"介護" ,"住所" };
	/**
	 * Seeds the model with one blank row so the table has its columns before any data is read;
	 * setInitial removes this row before filling the table.
	 */
	private String[][] rowData1 = {{"" ,"" ,"" ,"" ,"" ,"" }};

	private JTable jTable2 = null;
	private JScrollPane jScrollPane2 = null;
	private DefaultTableModel model2;
	private String[] cname2 = {"車輌" ,"便" ,"時間" ,"利用者" ,"介護" ,"住所" };
	private String[][] rowData2 = {{"" ,"" ,"" ,"" ,"" ,"" }};

	/**
	 * Date value taken from the caller and compared directly with pickupheadtbl.date in all three
	 * header queries; it is concatenated as an integer, so it must use the same encoding as that
	 * column.
	 */
	private int savdate = 0;

	private JLabel lblmeet = null;
	private JLabel lblsend = null;

	private CnSQLite cnSQLite;
	private DbPickupHeadJoin dbPickupHeadJoin;
	private DbPickupJoin dbPickupJoin;

	/**
	 * Used as forward-only cursors: readSequential returns the first row, readNext advances, and a
	 * null return ends each while loop.
	 */
	private ResultSet rsPickupHeadJoin;
	private ResultSet rsPickupJoin;

	private LogWrite logWrite = new LogWrite();
	private SetTime setTime = new SetTime();

	/* **************************************** */
	/* コンストラクタ */
	/* **************************************** */
	public Pickup1210(JDialog d, String title, boolean modal, int lnkdate) {
		// The owner dialog, title and modality come straight from the caller.
		super(d, title, modal);

		this.savdate = lnkdate;

		//画面サイズ
		setSize(1090 ,830);
		// A null argument centres the dialog on the screen rather than over its owner.
		setLocationRelativeTo(null);

		// getJPanel must run before setItem, because setItem adds components through the jPanel
		// field directly rather than through the getter.
		add(getJPanel(), null);
		setItem();

		// When the dialog is modal, this call blocks until the 戻る button hides it, so the
		// constructor returns only after the user closes the screen.
		setVisible(true);
	}

	/* **************************************** */
	/* 画面構築 */
	/* **************************************** */
	private JPanel getJPanel() {
		// Lazy creation keeps the panel a single instance if the getter is called more than once.
		if (jPanel == null) {
			jPanel = new JPanel();
			jPanel.setBackground(new Color(240 ,255 ,240));
			jPanel.setPreferredSize(new Dimension(870 ,730));
			// With no layout manager, every child must be placed with setBounds; a component added
			// without bounds would stay at zero size and be invisible.
			jPanel.setLayout(null);
		}
		return jPanel;
	}

	/* **************************************** */
	/* <<ボタン>>戻る */
	/* **************************************** */
	private JButton getBtnend() {
		if (btnend == null) {
			btnend = new JButton();

			btnend.setBounds(980 ,10 ,80 ,30 );

			btnend.setText("戻る");
			btnend.setFont(new Font("Monospaced" ,Font.BOLD ,12));
			btnend.setFocusable(false);

			btnend.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {

					// Only hides the dialog. For a modal dialog this releases the blocked caller,
					// and the dialog object remains until the caller drops it.
					setVisible(false);

				}
			});
		}

		return btnend;
	}

	/* **************************************** */
	/* 迎え */
	/* **************************************** */
	private JScrollPane getJScrollPane1() {
		if (jScrollPane1 == null) {
			// Horizontal scrolling is disabled, so the column widths set below have to fit inside
			// the pane's 510-pixel width.
			jScrollPane1 = new JScrollPane(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

			jScrollPane1.setBounds(20 ,50 ,510 ,700 );

			jScrollPane1.setViewportView(getJTable1());

		}
		return jScrollPane1;
	}

	private JTable getJTable1() {
		if (jTable1 == null) {
			// The anonymous model makes every cell read-only; rows are added only by setInitial.
			model1 = new DefaultTableModel(rowData1, cname1){
				//編集不可
				private static final long serialVersionUID = 1L;
				public boolean isCellEditable(int row ,int column){
					return false;
				}
			};
			jTable1 = new JTable(model1);

			JTableHeader jHeader = jTable1.getTableHeader();
			jHeader.setResizingAllowed(false);		//列幅変更不可
			jHeader.setReorderingAllowed(false);		//列移動不可

			// With auto-resize off, the preferred widths are used as given: 110+60+50+80+40+150 =
			// 490 pixels, inside the 510-pixel pane, with room left for the vertical scrollbar.
			jTable1.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			jTable1.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			jTable1.setFocusable(false);
			//行の高さ
			jTable1.setRowHeight(25);
			//カラム幅
			jTable1.getColumnModel().getColumn(0).setPreferredWidth(110);
			jTable1.getColumnModel().getColumn(1).setPreferredWidth(60);
			jTable1.getColumnModel().getColumn(2).setPreferredWidth(50);
			jTable1.getColumnModel().getColumn(3).setPreferredWidth(80);
			jTable1.getColumnModel().getColumn(4).setPreferredWidth(40);
			jTable1.getColumnModel().getColumn(5).setPreferredWidth(150);
			// This mouse listener has an empty body, so clicks only change the single-row
			// selection.
			jTable1.addMouseListener(new MouseAdapter() {
				public void mousePressed(MouseEvent e) {
				}
			});
		}
		return jTable1;
	}

	/* **************************************** */
	/* 送り */
	/* **************************************** */
	private JScrollPane getJScrollPane2() {
		if (jScrollPane2 == null) {
			jScrollPane2 = new JScrollPane(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

			// Placed to the right of the pick-up table (x 20 + width 510 + 20-pixel gap = 550),
			// and lined up with the 送り label.
			jScrollPane2.setBounds(550 ,50 ,510 ,700 );

			jScrollPane2.setViewportView(getJTable2());

		}
		return jScrollPane2;
	}

	private JTable getJTable2() {
		if (jTable2 == null) {
			// Same read-only model as table 1; it receives rows from both the drop-off and the
			// support sections.
			model2 = new DefaultTableModel(rowData2, cname2){
				//編集不可
				private static final long serialVersionUID = 1L;
				public boolean isCellEditable(int row ,int column){
					return false;
				}
			};
			jTable2 = new JTable(model2);

			JTableHeader jHeader = jTable2.getTableHeader();
			jHeader.setResizingAllowed(false);		//列幅変更不可
			jHeader.setReorderingAllowed(false);		//列移動不可

			jTable2.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			jTable2.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			jTable2.setFocusable(false);
			//行の高さ
			jTable2.setRowHeight(25);
			//カラム幅
			jTable2.getColumnModel().getColumn(0).setPreferredWidth(110);
			jTable2.getColumnModel().getColumn(1).setPreferredWidth(60);
			jTable2.getColumnModel().getColumn(2).setPreferredWidth(50);
			jTable2.getColumnModel().getColumn(3).setPreferredWidth(80);
			jTable2.getColumnModel().getColumn(4).setPreferredWidth(40);
			jTable2.getColumnModel().getColumn(5).setPreferredWidth(150);
			jTable2.addMouseListener(new MouseAdapter() {
				public void mousePressed(MouseEvent e) {
				}
			});
		}
		return jTable2;
	}

	/* **************************************** */
	/* コンポーネント */
	/* **************************************** */
	private void setItem() {

		lblmeet = new JLabel();
		lblmeet.setBounds(20 ,25 ,80 ,24 );
		lblmeet.setHorizontalAlignment(SwingConstants.CENTER);
		lblmeet.setBackground(new Color(240 ,240 ,240 ));
		lblmeet.setOpaque(true);
		lblmeet.setBorder(new LineBorder(new Color(100 ,100 ,100 )));
		lblmeet.setText("迎え");

		// The labels sit at y 25 with height 24, directly above the scroll panes that start at y
		// 50.
		jPanel.add(lblmeet);

		lblsend = new JLabel();
		lblsend.setBounds(550 ,25 ,80 ,24 );
		lblsend.setHorizontalAlignment(SwingConstants.CENTER);
		lblsend.setBackground(new Color(240 ,240 ,240 ));
		lblsend.setOpaque(true);
		lblsend.setBorder(new LineBorder(new Color(100 ,100 ,100 )));
		lblsend.setText("送り");

		jPanel.add(lblsend);

		// The scroll panes are created here, and creating them creates model1 and model2. This is
		// why setInitial, which uses both models, is called only after these adds.
		jPanel.add(getBtnend(), null);
		jPanel.add(getJScrollPane1(), null);
		jPanel.add(getJScrollPane2(), null);

		/*==============================*/
		setInitial();
		/*==============================*/
	}

	/* ******************************************************************************** */
	/* Initialization */
	/* ******************************************************************************** */
	private void setInitial() {
		/*==============================*/
		//JTABLE初期化 1
		for(int i = model1.getRowCount()-1; i >= 0; i--){
			//行削除
			model1.removeRow(i);
		}
		//JTABLE初期化 2
		for(int i = model2.getRowCount()-1; i >= 0; i--){
			//行削除
			model2.removeRow(i);
		}
		/*==============================*/

		/* ***************************************************** */
		/* 配送車ヘッダー読込 */
		/* ***************************************************** */
		int oldcarno = 0;
		// Car number and trip code of the previous header row. They start at 0 so that the first
		// header row always counts as a new car.
		int oldpickup = 0;
		try{
			// New connection and access objects are created for each load; the finally block
			// closes them.
			cnSQLite = new CnSQLite();
			dbPickupHeadJoin = new DbPickupHeadJoin();
			dbPickupJoin = new DbPickupJoin();

			rsPickupHeadJoin = null;
			rsPickupJoin = null;

			//変数初期化
			oldcarno = 0;
			oldpickup = 0;

			sqlQuery = "";
			sqlQuery = sqlQuery + "SELECT";
			sqlQuery = sqlQuery + " pickuphead.id AS id";
			sqlQuery = sqlQuery + ",pickuphead.date AS date,pickuphead.carid AS carid,pickuphead.pickup AS pickup,pickuphead.stime AS stime,pickuphead.etime AS etime";
			// Translates trip codes 11, 12 and 13 into display names; any other code gives an
			// empty name, though the WHERE clause admits only these three.
			sqlQuery = sqlQuery + ",CASE pickuphead.pickup WHEN 11 THEN '１便' WHEN 12 THEN '２便' WHEN 13 THEN '３便' ELSE '' END AS pickupname";
			sqlQuery = sqlQuery + ",cars.no AS carno,cars.name AS carname";
			sqlQuery = sqlQuery + " FROM";
			sqlQuery = sqlQuery + " pickupheadtbl AS pickuphead";
			sqlQuery = sqlQuery + " LEFT JOIN carstbl AS cars ON cars.id = pickuphead.carid";
			sqlQuery = sqlQuery + " WHERE";
			// Restricts the pick-up section to the chosen date.
			sqlQuery = sqlQuery + "     date = " +savdate;
			sqlQuery = sqlQuery + " AND pickup IN(11,12,13)";
			sqlQuery = sqlQuery + " ORDER BY";
			// Sorting by car number and then trip code is what makes the car and trip grouping
			// below work: rows for one car arrive together, in trip order.
			sqlQuery = sqlQuery + " cars.no,pickuphead.pickup";

			//Call Exec
			rsPickupHeadJoin = dbPickupHeadJoin.readSequential(sqlQuery ,programname);

			// Each header row adds an optional heading row, then one row per user on the route,
			// then a closing row with the end time.
			while( rsPickupHeadJoin != null){
				String tblcarname = "";
				String tblpickupname = "";
				String tbltime = "";
				String tblusername = "";
				String tbllevelname = "";
				String tbladdress = "";

				//車名表示
				if(rsPickupHeadJoin.getInt("carno") != oldcarno){
					// New car: the heading row shows the car name, the trip name and the start
					// time. For example, heads (car 1, trip 11), (car 1, trip 12), (car 2, trip
					// 11) give a car-1 heading, then a trip-only heading for trip 12, then a car-2
					// heading. Under JDBC, a head with no matching car reads carno as 0, which
					// equals the starting oldcarno and so falls through to the else branch.
					tblcarname = rsPickupHeadJoin.getString("carname");
					tblpickupname = rsPickupHeadJoin.getString("pickupname");
					tbltime = setTime.minutetotime(rsPickupHeadJoin.getInt("stime"));

					//行追加
					model1.addRow(new Object [] {
							tblcarname, tblpickupname, tbltime, "" ,"" ,"" });

				}else{
					//便表示
					if(rsPickupHeadJoin.getInt("pickup") != oldpickup){
						// Same car, different trip: tblcarname is still empty, so the heading row
						// shows only the trip name and start time. If both car and trip repeat, no
						// heading row is added, but the users and the closing row still are.
						tblpickupname = rsPickupHeadJoin.getString("pickupname");
						tbltime = setTime.minutetotime(rsPickupHeadJoin.getInt("stime"));

						//行追加
						model1.addRow(new Object [] {
								tblcarname, tblpickupname, tbltime, "" ,"" ,"" });

					}
				}

				/* ***************************************************** */
				/* 迎え時間ルート読込 */
				/* ***************************************************** */
				sqlQuery = "";
				sqlQuery = sqlQuery + "SELECT";
				sqlQuery = sqlQuery + " pickupbody.userid AS userid,pickupbody.time AS time";
				sqlQuery = sqlQuery + ",userfixed.name1 AS name1,userfixed.name2 AS name2";
				sqlQuery = sqlQuery + ",userfixed.address AS address";
				sqlQuery = sqlQuery + ",cntl.stritem02 AS levelname";
				sqlQuery = sqlQuery + " FROM";
				sqlQuery = sqlQuery + " pickupbodytbl AS pickupbody";
				sqlQuery = sqlQuery + " LEFT JOIN userfixedtbl AS userfixed ON userfixed.id = pickupbody.userid";
				// The care-level name comes from the control table rows with code CARELEVEL.
				// Through the LEFT JOIN, a user with no matching level still appears, with a null
				// level name.
				sqlQuery = sqlQuery + " LEFT JOIN cntltbl AS cntl ON cntl.no = userfixed.level AND cntl.code = 'CARELEVEL'";
				sqlQuery = sqlQuery + " WHERE";
				// Fetches the stops that belong to this route header; headid links body rows to
				// pickupheadtbl.id.
				sqlQuery = sqlQuery + "     headid = " +rsPickupHeadJoin.getInt("id");
				sqlQuery = sqlQuery + " ORDER BY";
				// Orders stops by scheduled time, with the body id breaking ties so that equal
				// times keep a stable order.
				sqlQuery = sqlQuery + " pickupbody.time,pickupbody.id";

				//Call Exec
				rsPickupJoin = dbPickupJoin.readSequential(sqlQuery ,programname);

				// A route with no stops skips this loop, but its heading and end-time rows are
				// still added.
				while( rsPickupJoin != null){

					tbltime = setTime.minutetotime(rsPickupJoin.getInt("time"));
					// Family and given name are joined with no separator; under Java string
					// concatenation, a SQL NULL in either part appears as the text "null".
					tblusername = rsPickupJoin.getString("name1") +rsPickupJoin.getString("name2");
					tbllevelname = rsPickupJoin.getString("levelname");
					tbladdress = rsPickupJoin.getString("address");

					//行追加
					model1.addRow(new Object [] {
							"", "", tbltime, tblusername ,tbllevelname ,tbladdress });

					rsPickupJoin = dbPickupJoin.readNext(programname);
				}

				// Closing row for the route: only the time column is filled, with the header's end
				// time.
				tbltime = setTime.minutetotime(rsPickupHeadJoin.getInt("etime"));

				//行追加
				model1.addRow(new Object [] {
						"", "", tbltime, "" ,"" ,"" });


				// Saved after the route's rows are written, so the next header row is compared
				// against this one.
				oldcarno = rsPickupHeadJoin.getInt("carno");
				oldpickup = rsPickupHeadJoin.getInt("pickup");

				// Advancing here moves the header cursor even though the body cursor was reopened
				// several times inside the loop.
				rsPickupHeadJoin = dbPickupHeadJoin.readNext(programname);
			}
			/* ***************************************************** */
			/* 迎え時間ルート読込以上 */
			/* ***************************************************** */

			/* ***************************************************** */
			/* 配送車ヘッダー読込 */
			/* ***************************************************** */
			//変数初期化
			oldcarno = 0;
			// Reset so the first drop-off header always gets a full car heading, whatever car
			// ended the pick-up section.
			oldpickup = 0;

			sqlQuery = "";
			sqlQuery = sqlQuery + "SELECT";
			sqlQuery = sqlQuery + " pickuphead.id AS id";
			sqlQuery = sqlQuery + ",pickuphead.date AS date,pickuphead.carid AS carid,pickuphead.pickup AS pickup,pickuphead.stime AS stime,pickuphead.etime AS etime";
			// Drop-off trips use codes 21 to 23 but show the same trip names as pick-up.
			sqlQuery = sqlQuery + ",CASE pickuphead.pickup WHEN 21 THEN '１便' WHEN 22 THEN '２便' WHEN 23 THEN '３便' ELSE '' END AS pickupname";
			sqlQuery = sqlQuery + ",cars.no AS carno,cars.name AS carname";
			sqlQuery = sqlQuery + " FROM";
			sqlQuery = sqlQuery + " pickupheadtbl AS pickuphead";
			sqlQuery = sqlQuery + " LEFT JOIN carstbl AS cars ON cars.id = pickuphead.carid";
			sqlQuery = sqlQuery + " WHERE";
			sqlQuery = sqlQuery + "     date = " +savdate;
			sqlQuery = sqlQuery + " AND pickup IN(21,22,23)";
			sqlQuery = sqlQuery + " ORDER BY";
			sqlQuery = sqlQuery + " cars.no,pickuphead.pickup";

			//Call Exec
			rsPickupHeadJoin = dbPickupHeadJoin.readSequential(sqlQuery ,programname);

			// Same grouping as the pick-up loop, but rows go to model2.
			while( rsPickupHeadJoin != null){
				String tblcarname = "";
				String tblpickupname = "";
				String tbltime = "";
				String tblusername = "";
				String tbllevelname = "";
				String tbladdress = "";

				//車名表示
				if(rsPickupHeadJoin.getInt("carno") != oldcarno){
					tblcarname = rsPickupHeadJoin.getString("carname");
					tblpickupname = rsPickupHeadJoin.getString("pickupname");
					tbltime = setTime.minutetotime(rsPickupHeadJoin.getInt("stime"));

					//行追加
					model2.addRow(new Object [] {
						tblcarname ,tblpickupname ,tbltime ,"" ,"" ,"" });

				}else{
					//便表示
					if(rsPickupHeadJoin.getInt("pickup") != oldpickup){
						tblpickupname = rsPickupHeadJoin.getString("pickupname");
						tbltime = setTime.minutetotime(rsPickupHeadJoin.getInt("stime"));

						//行追加
						model2.addRow(new Object [] {
							tblcarname ,tblpickupname ,tbltime ,"" ,"" ,"" });

					}
				}

				/* ***************************************************** */
				/* 送り時間ルート読込 */
				/* ***************************************************** */
				sqlQuery = "";
				sqlQuery = sqlQuery + "SELECT";
				sqlQuery = sqlQuery + " pickupbody.userid AS userid,pickupbody.time AS time";
				sqlQuery = sqlQuery + ",userfixed.name1 AS name1,userfixed.name2 AS name2";
				sqlQuery = sqlQuery + ",userfixed.address AS address";
				sqlQuery = sqlQuery + ",cntl.stritem02 AS levelname";
				sqlQuery = sqlQuery + " FROM";
				sqlQuery = sqlQuery + " pickupbodytbl AS pickupbody";
				sqlQuery = sqlQuery + " LEFT JOIN userfixedtbl AS userfixed ON userfixed.id = pickupbody.userid";
				sqlQuery = sqlQuery + " LEFT JOIN cntltbl AS cntl ON cntl.no = userfixed.level AND cntl.code = 'CARELEVEL'";
				sqlQuery = sqlQuery + " WHERE";
				sqlQuery = sqlQuery + "     headid = " +rsPickupHeadJoin.getInt("id");
				sqlQuery = sqlQuery + " ORDER BY";
				sqlQuery = sqlQuery + " pickupbody.time,pickupbody.id";

				rsPickupJoin = dbPickupJoin.readSequential(sqlQuery ,programname);

				while( rsPickupJoin != null){

					tbltime = setTime.minutetotime(rsPickupJoin.getInt("time"));
					tblusername = rsPickupJoin.getString("name1") +rsPickupJoin.getString("name2");
					tbllevelname = rsPickupJoin.getString("levelname");
					tbladdress = rsPickupJoin.getString("address");

					//行追加
					model2.addRow(new Object [] {
						"" ,"" ,tbltime ,tblusername ,tbllevelname ,tbladdress });

					rsPickupJoin = dbPickupJoin.readNext(programname);
				}

				tbltime = setTime.minutetotime(rsPickupHeadJoin.getInt("etime"));

				//行追加
				model2.addRow(new Object [] {
					"" ,"" ,tbltime ,"" ,"" ,"" });


				oldcarno = rsPickupHeadJoin.getInt("carno");
				oldpickup = rsPickupHeadJoin.getInt("pickup");

				rsPickupHeadJoin = dbPickupHeadJoin.readNext(programname);
			}
			/* ***************************************************** */
			/* 送り時間ルート読込以上 */
			/* ***************************************************** */

			/* ***************************************************** */
			/* 配送車ヘッダー読込 */
			/* ***************************************************** */
			//変数初期化
			oldcarno = 0;
			// Reset again, so the support section starts with its own car heading in model2, even
			// when its first car matches the last drop-off car.
			oldpickup = 0;

			sqlQuery = "";
			sqlQuery = sqlQuery + "SELECT";
			sqlQuery = sqlQuery + " pickuphead.id AS id";
			sqlQuery = sqlQuery + ",pickuphead.date AS date,pickuphead.carid AS carid,pickuphead.pickup AS pickup,pickuphead.stime AS stime,pickuphead.etime AS etime";
			// The support section has a single code, 20; it can therefore add a trip-only heading
			// only if that code changes, which it cannot within this query.
			sqlQuery = sqlQuery + ",CASE pickuphead.pickup WHEN 20 THEN '支援' ELSE '' END AS pickupname";
			sqlQuery = sqlQuery + ",cars.no AS carno,cars.name AS carname";
			sqlQuery = sqlQuery + " FROM";
			sqlQuery = sqlQuery + " pickupheadtbl AS pickuphead";
			sqlQuery = sqlQuery + " LEFT JOIN carstbl AS cars ON cars.id = pickuphead.carid";
			sqlQuery = sqlQuery + " WHERE";
			sqlQuery = sqlQuery + "     date = " +savdate;
			// Support rows are appended after all drop-off rows in the same right-hand table.
			sqlQuery = sqlQuery + " AND pickup IN(20)";
			sqlQuery = sqlQuery + " ORDER BY";
			sqlQuery = sqlQuery + " cars.no,pickuphead.pickup";

			//Call Exec
			rsPickupHeadJoin = dbPickupHeadJoin.readSequential(sqlQuery ,programname);

			while( rsPickupHeadJoin != null){
				String tblcarname = "";
				String tblpickupname = "";
				String tbltime = "";
				String tblusername = "";
				String tbllevelname = "";
				String tbladdress = "";

				//車名表示
				if(rsPickupHeadJoin.getInt("carno") != oldcarno){
					tblcarname = rsPickupHeadJoin.getString("carname");
					tblpickupname = rsPickupHeadJoin.getString("pickupname");
					tbltime = setTime.minutetotime(rsPickupHeadJoin.getInt("stime"));

					//行追加
					model2.addRow(new Object [] {
						tblcarname ,tblpickupname ,tbltime ,"" ,"" ,"" });

				}else{
					//便表示
					if(rsPickupHeadJoin.getInt("pickup") != oldpickup){
						tblpickupname = rsPickupHeadJoin.getString("pickupname");
						tbltime = setTime.minutetotime(rsPickupHeadJoin.getInt("stime"));

						//行追加
						model2.addRow(new Object [] {
							tblcarname ,tblpickupname ,tbltime ,"" ,"" ,"" });

					}
				}

				/* ***************************************************** */
				/* 支援時間ルート読込 */
				/* ***************************************************** */
				sqlQuery = "";
				sqlQuery = sqlQuery + "SELECT";
				sqlQuery = sqlQuery + " pickupbody.userid AS userid,pickupbody.time AS time";
				sqlQuery = sqlQuery + ",userfixed.name1 AS name1,userfixed.name2 AS name2";
				sqlQuery = sqlQuery + ",userfixed.address AS address";
				sqlQuery = sqlQuery + ",cntl.stritem02 AS levelname";
				sqlQuery = sqlQuery + " FROM";
				sqlQuery = sqlQuery + " pickupbodytbl AS pickupbody";
				sqlQuery = sqlQuery + " LEFT JOIN userfixedtbl AS userfixed ON userfixed.id = pickupbody.userid";
				sqlQuery = sqlQuery + " LEFT JOIN cntltbl AS cntl ON cntl.no = userfixed.level AND cntl.code = 'CARELEVEL'";
				sqlQuery = sqlQuery + " WHERE";
				sqlQuery = sqlQuery + "     headid = " +rsPickupHeadJoin.getInt("id");
				sqlQuery = sqlQuery + " ORDER BY";
				sqlQuery = sqlQuery + " pickupbody.time,pickupbody.id";

				rsPickupJoin = dbPickupJoin.readSequential(sqlQuery ,programname);

				// Each support stop adds a row to model2 in the same form as a drop-off stop.
				while( rsPickupJoin != null){

					tbltime = setTime.minutetotime(rsPickupJoin.getInt("time"));
					tblusername = rsPickupJoin.getString("name1") +rsPickupJoin.getString("name2");
					tbllevelname = rsPickupJoin.getString("levelname");
					tbladdress = rsPickupJoin.getString("address");

					//行追加
					model2.addRow(new Object [] {
						"" ,"" ,tbltime ,tblusername ,tbllevelname ,tbladdress });

					rsPickupJoin = dbPickupJoin.readNext(programname);
				}

				tbltime = setTime.minutetotime(rsPickupHeadJoin.getInt("etime"));

				//行追加
				model2.addRow(new Object [] {
					"" ,"" ,tbltime ,"" ,"" ,"" });


				oldcarno = rsPickupHeadJoin.getInt("carno");
				oldpickup = rsPickupHeadJoin.getInt("pickup");

				rsPickupHeadJoin = dbPickupHeadJoin.readNext(programname);
			}
			/* ***************************************************** */
			/* 支援時間ルート読込以上 */
			/* ***************************************************** */

			//行フォーマット
			jTable1.setDefaultRenderer(Object.class, new MyRenderer());
			// The renderer is installed after the rows are loaded, and each table gets its own
			// instance. Because it is registered for Object.class, it covers every column, since
			// DefaultTableModel reports all columns as Object.
			jTable2.setDefaultRenderer(Object.class, new MyRenderer());

		}catch(Exception e){
			// Logs the exception class, its message and the source position of the top stack
			// frame, prefixed with the program name. Rows added before the failure stay in the
			// tables.
			StackTraceElement[] st = e.getStackTrace();
			String strLog = programname +"=" +st[0].getLineNumber() +" " +e.getClass().getName() +": " +e.getMessage();
			logWrite.logWrite(strLog);
			e.printStackTrace();
		}finally{
			// Runs on success and on failure, closing the body access object and then the
			// connection.
			dbPickupJoin.closeDB(programname);
			cnSQLite.closeCN();
		}

	}

	/**
	 * A single instance is reused to paint every cell of a table, so each call must set every
	 * property it changes.
	 */
	private static class MyRenderer extends DefaultTableCellRenderer {
		private static final long serialVersionUID = 1L;

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

			// Alignment is set again on each call; otherwise a cell would inherit the alignment of
			// the cell painted before it. Car, trip, user and address are left-aligned, and time
			// and care level are centred.
			switch(column){
				case(0):
				case(1):
				case(3):
				case(5):
					setHorizontalAlignment(SwingConstants.LEFT);
					break;
				default:
					setHorizontalAlignment(SwingConstants.CENTER);
					break;
			}

			// Striping by view row index: row 0 is white, row 1 light grey, and so on.
			if (row % 2 == 0){
				setBackground(new Color(255 ,255 ,255 ));
			}else{
				setBackground(new Color(245 ,245 ,245 ));
			}

			// DefaultTableCellRenderer keeps the colour set above as its unselected background, so
			// a selected row still shows the table's selection colour.
			return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		}
	}


}
