/*
 * Shows, in a dialog, the users who have a pickup record of kind 11, 12 or 13 on the following
 * date (savdate advanced by one through SetDate.addDate) and who also have a pickup record on the
 * displayed date itself, and prints memos for the ticked users through Pickup2141. setItem builds
 * the screen once and sets the displayed date to today. setInitial reloads both tables after every
 * date change and after every successful print. The visible table and a hidden one-column id table
 * are filled together, row by row, so row i of each refers to the same user; printProc relies on
 * that pairing to turn ticks into user ids.
 */
package pickup2000;

import connect.CnSQLite;

import dbaccess.DbPickupBody;
import dbaccess.DbPickupJoin;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;

import subroutine.LogWrite;
import subroutine.SetDate;

public class Pickup2140 extends JDialog {
	private static final long serialVersionUID = 1L;
	private final String programname="Pickup2140"; //ログ表記用（プログラム名）

	public JFrame frame = null;
	private JPanel jPanel=null;
	private String sqlQuery;
	private JButton btnend=null;
	private JButton btnprev=null;
	private JButton btnnext=null;
	private JButton btnprt=null;
	private JButton btnset=null;
	private JButton btnres=null;
	private JTextField txtdate=null;
	private JTable jTable1=null;
	private JScrollPane jScrollPane1=null;
    private DefaultTableModel model1;
    private String[] cname1={"印刷","氏名","ｶﾅ氏名","日","月","火","水","木","金","土","介護度"};
	private JTable jTable2=null;
	private JScrollPane jScrollPane2=null;
	private DefaultTableModel model2;
	private String[] cname2={"id"};
	/**
	 * Single initial row, needed only to build the id table; setInitial removes it before any user
	 * row is added.
	 */
	private String rowData2[][]={{""}};

	private int row=0;
	private JLabel lblmsg=null;

	/**
	 * Displayed date as a yyyyMMdd integer as returned by SetDate; it picks the userstate period
	 * and drives the same-day pickup check.
	 */
	private int savdate=0;
	/**
	 * Date of the listed pickups and of the printed memos, recomputed from savdate on every
	 * setInitial.
	 */
	private int nextdate=0;
	/**
	 * Text shown in the date box, taken from SetDate.fmtymdw whenever savdate changes.
	 */
	private String fmtymd="";
	
	private CnSQLite cnSQLite;
	private DbPickupJoin dbPickupJoin=null;
	private DbPickupBody dbPickupBody=null;

	private ResultSet rsPickupJoin=null;
	private ResultSet rsPickupBody=null;

	private LogWrite logWrite=new LogWrite();
	private SetDate setDate=new SetDate();
	/**
	 * Produces the memo output; its print method returns false when the output could not be
	 * written.
	 */
	private Pickup2141 pickup2141=new Pickup2141();

    /**
     * setVisible is called last, after setItem has loaded the data; for a modal dialog this call
     * blocks the caller until 戻る hides the dialog.
     */
    public Pickup2140(JFrame f,String title,boolean modal) {
    	super(f,title,modal);

    	setSize(530,605);	// ワークスペース
    	setLocationRelativeTo(null);
		this.add(getJPanel(),null);	// パレット
	    setItem();
    	setVisible(true);
    }
	/**
	 * This method initializes jPanel
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel() {
		if (jPanel == null) {
			jPanel = new JPanel();
			jPanel.setBackground(new Color(240,255,255));
			jPanel.setPreferredSize(new Dimension(590,800));
			// With no layout manager, each child added to this panel must carry its own setBounds
			// rectangle, or it will not be placed.
			jPanel.setLayout(null);
		}
		return jPanel;
	}
	/**
	 * This method initializes btnend
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getBtnend() {
		if (btnend == null) {
			btnend = new JButton();
			btnend.setBounds(420,10,80,30);
			btnend.setText("戻る");
			btnend.setFont(new Font("Monospaced", Font.BOLD, 12));
			btnend.setFocusable(false);
			btnend.addActionListener(new ActionListener() { 
				public void actionPerformed(ActionEvent e) {
					// Only hides the dialog; no connection or component is closed here, because
					// setInitial already closes its database objects after each load.
					Pickup2140.this.setVisible(false);
				}
			});
		}
		return btnend;
	}
	/**
	 * This method initializes btnprev
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnprev() {
		if (btnprev == null) {
			btnprev = new JButton();
			btnprev.setBounds(20,15,49,24);
			btnprev.setText("<");
			btnprev.setFocusable(false);
			btnprev.addActionListener(new ActionListener() { 
				public void actionPerformed(ActionEvent e) {
										
					// SetDate returns its result through the static savdate and fmtymdw fields, so
					// they are copied straight after the call, before setInitial calls addDate
					// again and overwrites them.
					setDate.addDate(savdate,-1);
					savdate=SetDate.savdate;
					fmtymd=SetDate.fmtymdw;
					txtdate.setText(fmtymd);
					
					// Reloading moves both the userstate period date and the pickup date one step
					// back.
					setInitial();
				}
				
			});
		}
		return btnprev;
	}
	/**
	 * This method initializes btnnext
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnnext() {
		if (btnnext == null) {
			btnnext = new JButton();
			btnnext.setBounds(210,15,49,24);
			btnnext.setText(">");
			btnnext.setFocusable(false);
			btnnext.addActionListener(new ActionListener() { 
				public void actionPerformed(ActionEvent e) {
					
					setDate.addDate(savdate,1);
					savdate=SetDate.savdate;
					fmtymd=SetDate.fmtymdw;
					txtdate.setText(fmtymd);

					// Same reload as the < button, one step forward.
					setInitial();
				}
			});
		}
		return btnnext;
	}
	/**
	 * This method initializes btnprt
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getBtnprt() {
		if (btnprt == null) {
			btnprt = new JButton();
			btnprt.setBounds(420,525,80,30);
			btnprt.setText("印刷");
			btnprt.setFocusable(false);
			btnprt.addActionListener(new ActionListener() { 
				public void actionPerformed(ActionEvent e) {
					// On failure the list is left as it is, so the ticks and the message in lblmsg
					// remain; on success setInitial rebuilds the list, which clears every tick and
					// the message.
					if(!printProc()) {
						return;
					}
					setInitial();
				}
			});
		}
		return btnprt;
	}
	/**
	 * This method initializes btnset
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnset() {
		if (btnset == null) {
			btnset = new JButton();
			btnset.setBounds(20,500,79,24);
			btnset.setText("全選択");
			btnset.setFocusable(false);
			btnset.addActionListener(new ActionListener() { 
				public void actionPerformed(ActionEvent e) {
					// Sets column 0 of every row; rows are built with false, so only these buttons
					// and direct clicks change what printProc collects.
					for(int i=0;i<jTable1.getRowCount();i++) {
						jTable1.setValueAt(true, i, 0);
					}
				}
			});
		}
		return btnset;
	}
	/**
	 * This method initializes btnres
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnres() {
		if (btnres == null) {
			btnres = new JButton();
			btnres.setBounds(100,500,79,24);
			btnres.setText("全解除");
			btnres.setFocusable(false);
			btnres.addActionListener(new ActionListener() { 
				public void actionPerformed(ActionEvent e) {
					for(int i=0;i<jTable1.getRowCount();i++) {
						jTable1.setValueAt(false, i, 0);
					}
				}
			});
		}
		return btnres;
	}
	/**
	 * This method initializes jScrollPane1	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getJScrollPane1() {
		if (jScrollPane1 == null) {
			jScrollPane1 = new JScrollPane(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			jScrollPane1.setBounds(20,50,480,450);
			jScrollPane1.setViewportView(getJTable1());
		}
		return jScrollPane1;
	}
	/**
	 * This method initializes jTable1
	 * @return javax.swing.JTable
	 */
	private JTable getJTable1() {
		if (jTable1 == null) {
            // Column 0 is the only editable column, and MyTableModel types it Boolean, so JTable
            // shows and edits it as a check box.
            model1=new MyTableModel(cname1,0) {
				private static final long serialVersionUID = 1L;
				public boolean isCellEditable(int row, int column){
		            if(column == 0){
		                return true;
		            }else{
		                return false;
		            }
		        }
			};
			jTable1 = new JTable(model1);
			JTableHeader jHeader=jTable1.getTableHeader();
			jHeader.setResizingAllowed(false);
			jHeader.setReorderingAllowed(false);
			// Auto-resize is off so the preferred widths below are kept; they add up to
			// 40+100+120+7×20+60 = 460 pixels, inside the 480-pixel scroll pane.
			jTable1.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			jTable1.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			jTable1.setFocusable(false);
			jTable1.setRowHeight(25);
			jTable1.getColumnModel().getColumn(0).setPreferredWidth(40);
			jTable1.getColumnModel().getColumn(1).setPreferredWidth(100);
			jTable1.getColumnModel().getColumn(2).setPreferredWidth(120);
			jTable1.getColumnModel().getColumn(3).setPreferredWidth(20);
			jTable1.getColumnModel().getColumn(4).setPreferredWidth(20);
			jTable1.getColumnModel().getColumn(5).setPreferredWidth(20);
			jTable1.getColumnModel().getColumn(6).setPreferredWidth(20);
			jTable1.getColumnModel().getColumn(7).setPreferredWidth(20);
			jTable1.getColumnModel().getColumn(8).setPreferredWidth(20);
			jTable1.getColumnModel().getColumn(9).setPreferredWidth(20);
			jTable1.getColumnModel().getColumn(10).setPreferredWidth(60);

			jTable1.addMouseListener(new MouseAdapter(){
				public void mouseClicked(MouseEvent e){
					// Clearing the selection after each click keeps no row highlighted, so
					// MyRenderer's striped background stays visible; the tick edit in column 0
					// still happens.
					jTable1.clearSelection();
				}
			});
		}
		return jTable1;
	}
	/**
	 * This method initializes jScrollPane2	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getJScrollPane2() {
		if (jScrollPane2 == null) {
			jScrollPane2 = new JScrollPane(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			// Placed outside the 530-pixel-wide dialog and hidden; this table only carries user
			// ids parallel to the rows of jTable1.
			jScrollPane2.setBounds(730,50,50,650);
			jScrollPane2.setViewportView(getJTable2());
			jScrollPane2.setVisible(false);
		}
		return jScrollPane2;
	}
	/**
	 * This method initializes jTable2
	 * @return javax.swing.JTable
	 */
	private JTable getJTable2() {
		if (jTable2 == null) {
			model2=new DefaultTableModel(rowData2,cname2) {
				private static final long serialVersionUID = 1L;
				public boolean isCellEditable(int row, int column){
		            return false;
		        }
			};
			jTable2 = new JTable(model2);
			JTableHeader jHeader=jTable2.getTableHeader();
			jHeader.setResizingAllowed(false);
			jHeader.setReorderingAllowed(false);
			jTable2.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			jTable2.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			jTable2.setFocusable(false);
			jTable2.setRowHeight(25);
			jTable2.getColumnModel().getColumn(0).setPreferredWidth(30);

			jTable2.addMouseListener(new MouseAdapter(){
				public void mouseClicked(MouseEvent e){
				}
			});
		}
		return jTable2;
	}
	/**
	 * This method initializes txtdate	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getTxtdate() {
		if (txtdate == null) {
			txtdate = new JTextField();
			txtdate.setBounds(70,15,139,24);
			// Display only: the date changes only through the < and > buttons.
			txtdate.setFocusable(false);
			txtdate.setHorizontalAlignment(JTextField.CENTER);
		}
		return txtdate;
	}
	/**
	 * 各種項目の設定を行う
	 * 
	 *
	 */
	private void setItem() {

		lblmsg=new JLabel();
		// Red message line, used by printProc and cleared by every setInitial.
		lblmsg.setBounds(20,530,250,19);
		lblmsg.setForeground(Color.red);
		lblmsg.setText("");
		jPanel.add(lblmsg);
		
	    //ボタンなど操作系の設定
		jPanel.add(getBtnend(),null);
		jPanel.add(getBtnprev(),null);
		jPanel.add(getBtnnext(),null);
		jPanel.add(getBtnprt(),null);
		jPanel.add(getBtnset(),null);
		jPanel.add(getBtnres(),null);

		jPanel.add(getJScrollPane1(),null);
		jPanel.add(getJScrollPane2(),null);
		
		jPanel.add(getTxtdate(),null);
		
		//現在の日付を取得
		Date date=new Date();
		// Today is formatted as yyyyMMdd and parsed to an int; fmtDate then yields the value and
		// display text that are read back below.
		SimpleDateFormat fmt=new SimpleDateFormat("yyyyMMdd");
		savdate=Integer.parseInt(fmt.format(date));
		
		setDate.fmtDate(savdate);
		savdate=SetDate.savdate;
		fmtymd=SetDate.fmtymdw;
		txtdate.setText(fmtymd);
		
		setInitial();
	}
	/**
	 * 初期設定を行う
	 * 
	 *
	 */
	private void setInitial() {
		lblmsg.setText("");

		//画面の初期化
	    for (int i = model1.getRowCount() - 1; i >= 0; i--){
	      model1.removeRow(i);
	    }
	    for (int i = model2.getRowCount() - 1; i >= 0; i--){
		      model2.removeRow(i);
		    }
	
		//送迎日付を計算
		setDate.addDate(savdate, 1);
		nextdate=SetDate.savdate;
		
		// Counts the users actually listed during this load.
		row=0;
		
		int chkid;
		String chkname="";
		String chkkana="";
		String chksun="";
		String chkmon="";
		String chktue="";
		String chkwed="";
		String chkthu="";
		String chkfri="";
		String chksat="";
		String chklevelname="";

		try {
			// A new connection and new readers are made on every reload; the finally block closes
			// all three.
			cnSQLite=new CnSQLite();
			dbPickupJoin=new DbPickupJoin();
			dbPickupBody=new DbPickupBody();

			rsPickupJoin=null;
			rsPickupBody=null;

			//送迎データ読込
			sqlQuery="";
			sqlQuery+=" SELECT";
			sqlQuery+=" pickupbody.userid AS userid";
			sqlQuery+=",userfixed.name1 AS name1,userfixed.name2 AS name2,userfixed.kana1 AS kana1,userfixed.kana2 AS kana2";
			sqlQuery+=",userfixed.level AS level";
			sqlQuery+=",userstate.sun AS sun,userstate.mon AS mon,userstate.tue AS tue,userstate.wed AS wed,userstate.thu AS thu,userstate.fri AS fri,userstate.sat AS sat";
			sqlQuery+=",cntl.stritem02 AS levelmark";
			sqlQuery+=" FROM";
			sqlQuery+=" pickupbodytbl AS pickupbody";
			sqlQuery+=" LEFT JOIN pickupheadtbl AS pickuphead ON pickuphead.id = pickupbody.headid";
			sqlQuery+=" LEFT JOIN userfixedtbl AS userfixed ON userfixed.id = pickupbody.userid";
			// The userstate row used is the one whose sdate..edate period covers the displayed
			// date, not the pickup date; if none covers it, the day columns come back NULL.
			sqlQuery+=" LEFT JOIN userstatetbl AS userstate ON userstate.userid = userfixed.id AND userstate.sdate <= "+savdate+" AND userstate.edate >= "+savdate;
			// The care level mark comes from cntltbl rows coded CARELEVEL whose no equals the
			// user's level.
			sqlQuery+=" LEFT JOIN cntltbl AS cntl ON cntl.code = 'CARELEVEL' AND cntl.no = userfixed.level";
			sqlQuery+=" WHERE";
			// Only pickup records on nextdate of kind 11, 12 or 13 are read, sorted by kana so the
			// list appears in kana order.
			sqlQuery+="     pickuphead.date = "+nextdate;
			sqlQuery+=" AND (pickuphead.pickup = 11 OR pickuphead.pickup = 12 OR pickuphead.pickup = 13)";
			sqlQuery+=" ORDER BY";
			sqlQuery+=" userfixed.kana1,userfixed.kana2";
		
			rsPickupJoin=dbPickupJoin.readSequential(sqlQuery, programname);
			// The loop ends when readSequential or readNext returns null.
			while(rsPickupJoin!=null) {

				//利用者が実際に送迎利用しているかチェック
				sqlQuery="";
				// Second query: a user is listed only when a pickup record also exists for the
				// same user on the displayed date.
				sqlQuery+="SELECT";
				sqlQuery+=" userid";
				sqlQuery+=" FROM";
				sqlQuery+=" pickupbodytbl AS pickupbody";
				sqlQuery+=" LEFT JOIN pickupheadtbl AS pickuphead ON pickuphead.id = pickupbody.headid";
				sqlQuery+=" WHERE";
				sqlQuery+="     pickupbody.userid = "+rsPickupJoin.getInt("userid");
				sqlQuery+=" AND pickuphead.date = "+savdate;
				rsPickupBody=dbPickupBody.readSequential(sqlQuery, programname);
				// A null result set means no matching record, and the user is skipped.
				if(rsPickupBody!=null) {

					//送迎データ取り出し
					chkid=rsPickupJoin.getInt("userid");
					chkname=rsPickupJoin.getString("name1")+" "+rsPickupJoin.getString("name2");
					chkkana=rsPickupJoin.getString("kana1")+" "+rsPickupJoin.getString("kana2");
					chksun="";
					// getInt returns 0 for SQL NULL, so a flag of 1 shows ○, while 0, NULL or any
					// other value leaves the cell empty.
					if(rsPickupJoin.getInt("sun")==1) chksun="○";
					chkmon="";
					if(rsPickupJoin.getInt("mon")==1) chkmon="○";
					chktue="";
					if(rsPickupJoin.getInt("tue")==1) chktue="○";
					chkwed="";
					if(rsPickupJoin.getInt("wed")==1) chkwed="○";
					chkthu="";
					if(rsPickupJoin.getInt("thu")==1) chkthu="○";
					chkfri="";
					if(rsPickupJoin.getInt("fri")==1) chkfri="○";
					chksat="";
					if(rsPickupJoin.getInt("sat")==1) chksat="○";
					chklevelname=rsPickupJoin.getString("levelmark");

				    // Column 0 starts unticked; the order of values must match cname1.
				    model1.addRow(new Object[]{
				    	false
				    	,chkname
				    	,chkkana
				    	,chksun
				    	,chkmon
				    	,chktue
				    	,chkwed
				    	,chkthu
				    	,chkfri
				    	,chksat
				    	,chklevelname
				    });

					// Added at the same index as the row just added to model1; printProc maps row
					// i of jTable1 to this id.
					model2.addRow(new Object[]{ chkid });

			    	row++;
				}

				// The join cursor advances whether or not the user was listed.
				rsPickupJoin=dbPickupJoin.readNext(programname);
			}

		} 
		catch (Exception e) {
			// st[0] is the innermost frame, so the log records where the exception was raised.
			StackTraceElement[] st=e.getStackTrace();
			String strLog=programname+"="+st[0].getLineNumber()+" "+e.getClass().getName()+": "+e.getMessage();
			logWrite.logWrite(strLog);
			e.printStackTrace();
		} 
		finally {
			// Closed in finally so that the readers and the connection are released even after an
			// exception.
			dbPickupJoin.closeDB(programname);
			dbPickupBody.closeDB(programname);
			cnSQLite.closeCN();
		}

		//セルのレンダリング
		jTable1.setDefaultRenderer(Object.class, new MyRenderer());

	}
	/**
	 * Collects the user ids of ticked rows and passes them with nextdate to Pickup2141; returns
	 * false, with a message in lblmsg, when nothing is ticked or the print fails. Example: ticks
	 * on rows 0 and 2 of three send the ids from jTable2 rows 0 and 2, in that order.
	 */
	private boolean printProc() {

		ArrayList<Integer> lstuserid=new ArrayList<Integer>();
		boolean blnPrint=false;
	    for (int i = 0; i < jTable1.getRowCount(); i++){
	    	blnPrint=(Boolean)jTable1.getValueAt(i, 0);
	    	if(blnPrint) {
	    		lstuserid.add((Integer)jTable2.getValueAt(i,0));
	    	}
	    }
	    if(lstuserid.size()==0) {
	    	lblmsg.setText("利用者が選択されていません。");
			return false;
	    }
	    int[] userid=new int[lstuserid.size()];
	    for(int i=0;i<lstuserid.size();i++) {
	    	userid[i]=lstuserid.get(i);
		}

	    // The wait cursor covers the print call, which runs on the event thread, so the dialog
	    // does not respond until it returns.
	    this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		boolean printed=pickup2141.print(userid, nextdate);
	    this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	    // When the PDF cannot be written the ticks stay, so the same users can be printed again.
	    if(!printed) {
	    	lblmsg.setText("伝言メモを作成できませんでした。");
	    	return false;
	    }
		
	    return true;
	}
	/**
	 * One renderer component paints every cell, so the alignment and the background are set on
	 * every call; otherwise the previous cell's settings would carry over.
	 */
	private static class MyRenderer extends DefaultTableCellRenderer {
		private static final long serialVersionUID = 1L;

		public Component getTableCellRendererComponent(JTable table,
                                                   Object value, boolean isSelected,
                                                   boolean hasFocus, int row, int column) {
			switch(column) {
			case 0:
				setHorizontalAlignment(SwingConstants.CENTER);
			case 1:
			case 2:
				setHorizontalAlignment(SwingConstants.LEFT);
				break;
			default:
				setHorizontalAlignment(SwingConstants.CENTER);
				break;
			}

			// Even rows are white and odd rows light grey; the colour set here becomes the
			// unselected background that the superclass call applies.
			if(row%2==0) {
				setBackground(new Color(255,255,255));
			}
			else {
				setBackground(new Color(245,245,245));
			}

			return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		}
	}
	/**
	 * Gives JTable each column's class: Boolean for the tick column, so it renders and edits as a
	 * check box, and Object for the two name columns.
	 */
	public class MyTableModel extends DefaultTableModel {
		private static final long serialVersionUID = 1L;

        public MyTableModel(Object[] columnNames,int rowCount) {
            super(columnNames, rowCount);
        }

        public Class<?> getColumnClass(int columnIndex)
        {
          switch(columnIndex)
          {
          case 0: 
            return Boolean.class;
          case 1: 
        	return Object.class;
          case 2: 
            return Object.class;
          }
          // Columns after 2 take their class from the first row's value; a null care level counts as Object.
          Object value=getValueAt(0, columnIndex);
          return value==null ? Object.class : value.getClass();
        }
	}
}
