/*
 * Builds an A4 PDF of pickup-time notes for the selected user IDs on one date, with four notes per
 * page, then opens it in the desktop's default viewer. print stores the IDs and date in fields and
 * calls readCntl, dataSet and fileClose in that order. readCntl loads the two names printed at the
 * foot of every note. dataSet opens the document through fileOpen, reads one pickup record per
 * user into four shared name and time slots, and calls printData whenever the slots are full and
 * once more at the end.
 */
package pickup2000;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.PageSize;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.CMYKColor;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;

import connect.CnSQLite;

import dbaccess.DbCntl;
import dbaccess.DbPickupJoin;

import java.awt.Desktop;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.ResultSet;
import java.util.Calendar;

import subroutine.CommonArea;
import subroutine.LogWrite;
import subroutine.SetDate;
import subroutine.SetPdf;

// 伝言メモを作成する処理
public class Pickup2141 {
	/**
	 * Passed to every database read and close call, and put at the start of every log line.
	 */
	private final String programname = "Pickup2141";			//このプログラムのプログラム名

	private String sqlQuery;

	/**
	 * Holds the caller's array itself; each element yields at most one note.
	 */
	private int savuserid[] = null;								//選択されたユーザーID
	private int savdate = 0;									//日付（年月日の８桁）

	private String tblname[] = new String[4];					//ユーザー名の配列
	/**
	 * Times are in minutes, and a time of 0 marks the slot as empty, so printData skips it.
	 */
	private int    tbltime[] = new int[4];						//お迎え時間の配列

	private String copname = null;								//事業所名

	private String cntname = null;								//CNT名

	/**
	 * Left null when fileOpen cannot create the writer; print checks this to decide whether to
	 * open the file.
	 */
	private String filename = "";								//pdfファイルのフルパス名

	private CnSQLite cnSQLite;									//SQLiteデータベース
	private DbCntl dbCntl;										//制御テーブル
	private DbPickupJoin dbPickupJoin;							//お迎え情報

	private ResultSet rsCntl;									//制御テーブル
	private ResultSet rsPickupJoin;								//お迎え情報

	private Document doc;										//PDFドキュメント
	private PdfWriter writer;									//PdfWriter

	private LogWrite logWrite = new LogWrite();					//ログ出力
	private SetDate setDate = new SetDate();					//日付変換
	private SetPdf setPdf = new SetPdf();						//PDFファイル名設定

	//*****************************************************************************************************
	//	印刷処理（pdfファイルを作成できない時はfalse）
	//*****************************************************************************************************
	public boolean print(int[] puserid, int pdate) {
		//選択されたユーザーIDと日付を保存する
		this.savuserid = puserid;
		// readCntl must run before dataSet, because printData prints copname and cntname.
		this.savdate   = pdate;

		readCntl();			//CNTLテーブルを読む

		dataSet();			//データセット

		// Closing the document completes the PDF, so the file is only opened after this.
		fileClose();		// pdfファイルをクローズする

		//pdfファイルを作成できない時は、開かずに呼出し元に知らせる
		if (this.filename == null) {
			// A failed file creation returns false and skips the viewer.
			return false;
		}

		//作成したpdfファイルを開く
    	try {
    		// Desktop.open hands the file to the system's default application; an IOException is
    		// only logged, and true is still returned.
    		Desktop desktop = Desktop.getDesktop();
    	    File file = new File(this.filename);
    	    desktop.open(file);
    	} catch (IOException e) {
    		//詳細なエラー情報を出力する
    		StackTraceElement[] st = e.getStackTrace();
    	    // The log line holds the program name, the line number of the top stack frame, the
    	    // exception class and its message.
    	    String strLog = this.programname + "=" + st[0].getLineNumber() + " " + e.getClass().getName() + ": " + e.getMessage();
    	    this.logWrite.logWrite(strLog);
    		e.printStackTrace();
    	}
		return true;
	}

	//*****************************************************************************************************
	//	CNTLテーブルを読む
	//*****************************************************************************************************
	private void readCntl() {
		try {
			//Sqliteへの接続
        	this.cnSQLite = new CnSQLite();
    		//制御テーブル接続
    		this.dbCntl = new DbCntl();

    		// Reset so that an earlier result set is never read if the query fails.
    		this.rsCntl = null;				//制御テーブル

    		//制御情報を読む
    		//sql文の作成
        	sqlQuery = "";
    		sqlQuery += " SELECT";
    		sqlQuery += " *";
    		sqlQuery += " FROM";
    		sqlQuery += " cntltbl AS cntl";
    		sqlQuery += " WHERE";
    		// Only the control row with code 'COP' is read.
    		sqlQuery += " code = 'COP'";

			//sql文実行
			this.rsCntl = this.dbCntl.readSequential(sqlQuery, this.programname);
			//レコード有りの場合
			if (this.rsCntl != null) {
				// The code treats a non-null result as a found record and reads its stritem01 and
				// stritem09 columns.
				this.copname = this.rsCntl.getString("stritem01");
				this.cntname = this.rsCntl.getString("stritem09");
			} else {
				// Empty strings let printData print nothing in place of these names when no row
				// exists.
				this.copname = "";
				this.cntname = "";
			}
		} catch (Exception e) {
    		//詳細なエラー情報を出力する
    		StackTraceElement[] st = e.getStackTrace();
    	    String strLog = this.programname + "=" + st[0].getLineNumber() + " " + e.getClass().getName() + ": " + e.getMessage();
    	    this.logWrite.logWrite(strLog);
			e.printStackTrace();
		} finally {
			// Runs whether or not the read succeeded, so the connection is always released.
			dbCntl.closeDB(this.programname);
			cnSQLite.closeCN();
		}
	}

	//*****************************************************************************************************
	//	pdfファイルをオープンする（作成できない時はnull）
	//*****************************************************************************************************
	private String fileOpen(int pdate) {
		//カレンダ設定
		Calendar cal = Calendar.getInstance();

		//年、月、日に分解する
		int savyy = pdate / 10000;
		// The eight-digit value is split by arithmetic; for example 12345678 gives 1234, 56 and
		// 78.
		int savmm = (pdate % 10000) / 100;
		int savdd = pdate % 100;

	    //年、月をカレンダに設ける
	    cal.set(savyy, savmm - 1, savdd);

	    //作成するpdfファイル名を作成する
	    String wrkfolder = CommonArea.pdfPath;
	    // createPdf builds the output path from the PDF folder, the title and the split date
	    // parts.
	    String filename = this.setPdf.createPdf(wrkfolder, "伝言メモ", savyy, savmm, savdd);

	    //pdfドキュメントを作成して、ファイルオープンを実行する
	    this.doc = new Document(PageSize.A4);
	    try {
			// getInstance binds the writer to the document and the file stream; on failure the
			// document is left unopened and null is returned.
			this.writer = PdfWriter.getInstance(doc, new FileOutputStream(filename));
		} catch (FileNotFoundException | DocumentException e) {
    		//詳細なエラー情報を出力する
    		StackTraceElement[] st = e.getStackTrace();
    	    String strLog = this.programname + "=" + st[0].getLineNumber() + " " + e.getClass().getName() + ": " + e.getMessage();
    	    this.logWrite.logWrite(strLog);
			e.printStackTrace();
			return null;
		}

	    // The document must be open before printData writes to the writer's direct content.
	    doc.open();

	    return filename;
	}

	//*****************************************************************************************************
	//	pdfファイルをクローズする
	//*****************************************************************************************************
	private void fileClose() {
		this.doc.close();
	}

	//*****************************************************************************************************
	//	データセット処理
	//*****************************************************************************************************
	private void dataSet() {
		// ix counts the filled slots on the current page (0 to 4), and swdata records whether any
		// user had a record.
		int ix,i;
		boolean swdata;

		//変数の初期化
		clearTable();

		try {
			//sqliteへの接続
			this.cnSQLite = new CnSQLite();
			//お迎えテーブルを定義
			this.dbPickupJoin = new DbPickupJoin();
			this.rsPickupJoin  = null;						//お迎えテーブル

			//pdfファイルをオープンする
			this.filename = fileOpen(savdate);
			if (this.filename == null) {
				return;
			}

			ix = 0;
			swdata = false;
			for (i = 0; i < savuserid.length; i++) {
				//1ページ目以降はページ作成する
				if (ix == 4) {
					// A full page is flushed before the next user is read; for example, nine users
					// with records give pages of 4, 4 and 1.
					printData();
					clearTable();
					ix = 0;
					this.doc.newPage();
				}

				//sql文の作成
				sqlQuery = "";
				sqlQuery += "WITH";
				sqlQuery += " pickupbody AS";
				sqlQuery += " (";
				sqlQuery += " SELECT";
				sqlQuery += " *";
				sqlQuery += " FROM";
				sqlQuery += " pickupbodytbl";
				sqlQuery += " WHERE";
				// The user ID and date are integers joined directly into the SQL text.
				sqlQuery += "     userid = " + savuserid[i];
				sqlQuery += " AND headid IN";
				sqlQuery += " (";
				sqlQuery += " SELECT";
				sqlQuery += " id";
				sqlQuery += " FROM";
				sqlQuery += " pickupheadtbl AS pickuphead";
				sqlQuery += " WHERE";
				sqlQuery += "     date = " + savdate;
				// Only headers on the saved date with pickup 11, 12 or 13 count.
				sqlQuery += " AND (pickup = 11 OR pickup = 12 OR pickup = 13)";		// pickup区分が11～13の分を取得する
				sqlQuery += " )";
				sqlQuery += " )";
				sqlQuery += " SELECT";
				sqlQuery += " pickupbody.*";
				sqlQuery += ",userfixed.name1 AS name1,userfixed.name2 AS name2";
				sqlQuery += ",userfixed.kana1 AS kana1,userfixed.kana2 AS kana2";
				sqlQuery += " FROM";
				sqlQuery += " pickupbody";
				sqlQuery += " LEFT JOIN userfixedtbl AS userfixed ON userfixed.id = pickupbody.userid";
				sqlQuery += " ORDER BY";
				// Only the row the result set is positioned on is read, so each user fills at most
				// one slot.
				sqlQuery += " kana1,kana2";

				//sql文実行
				this.rsPickupJoin = this.dbPickupJoin.readSequential(sqlQuery, this.programname);
				//レコード有りの場合
				if (this.rsPickupJoin != null) {
					//ユーザー名を格納する
					this.tblname[ix] = (this.rsPickupJoin.getString("name1") + " " +
										this.rsPickupJoin.getString("name2")) + " 様";
					this.tbltime[ix] = this.rsPickupJoin.getInt   ("time");			//お迎え時間
					swdata = true;
					// A user without a record uses no slot.
					ix++;
				}
			}

			//残りのデータを印刷
			if (swdata == true) {
				//印刷（pdf)の処理
				printData();
			}

		} catch (Exception e) {
    		//詳細なエラー情報を出力する
    		StackTraceElement[] st = e.getStackTrace();
    	    String strLog = this.programname + "=" + st[0].getLineNumber() + " " + e.getClass().getName() + ": " + e.getMessage();
    	    this.logWrite.logWrite(strLog);
			e.printStackTrace();
		} finally {
			dbPickupJoin.closeDB(this.programname);
			cnSQLite.closeCN();
		}
	}

	//*****************************************************************************************************
	//	ユーザー名と時刻のテーブルを初期化する
	//*****************************************************************************************************
	private void clearTable() {
		int i;

		for (i = 0; i < 4; i++) {
			// Empty name and zero time make printData skip the slot.
			this.tblname[i] = "";		//ユーザー名
			this.tbltime[i] = 0;		//時刻
		}
	}

	//*****************************************************************************************************
	//	印刷の処理
	//*****************************************************************************************************
	private void printData() {
		//日本語のフォントを指定する
		//本文のパラメーターを設定する
		BaseFont fnt = null;
		try {
			// HeiseiMin-W3 with the UniJIS-UCS2-H encoding is a Japanese CID font, created here
			// without embedding.
			fnt = BaseFont.createFont("HeiseiMin-W3", "UniJIS-UCS2-H", false);
		} catch (DocumentException | IOException e) {
    		//詳細なエラー情報を出力する
    		StackTraceElement[] st = e.getStackTrace();
    	    String strLog = this.programname + "=" + st[0].getLineNumber() + " " + e.getClass().getName() + ": " + e.getMessage();
    	    this.logWrite.logWrite(strLog);
			e.printStackTrace();
		}

		// The direct content draws at absolute coordinates in points, where A4 is about 595 by 842
		// with the origin at the bottom left.
		PdfContentByte cb = this.writer.getDirectContent();
		//テキスト書き込みの準備ステップ
		cb.beginText();

		//パラメーター設定
		//フォントと色の設定をする
		cb.setColorFill(CMYKColor.BLACK);
		cb.setFontAndSize(fnt, 11);

    	//点線の設定をする
    	cb.setLineWidth(.5f);
    	cb.setLineDash(1.0f);

		String smsg = "";
		int linex = 0;
		int liney = 0;
		int posx = 0;
		int posy = 0;

		// データと施設情報を出力する
		// i = 0/1/2/3で４段階の繰り返し
		for (int i = 0; i < 4; i++) {
			// i = 0にて、左上
			// i = 1にて、右上
			// i = 2にて、左下
			// i = 3にて、右下
			switch (i) {
			case 0:
				// Each slot is a 240 by 345 box with its top-left corner at (linex, liney); for
				// example, slot 3 runs from (338, 374) down to (578, 29).
				linex =  40;
				liney = 795;
				break;
			case 1:
				linex = 338;
				liney = 795;
				break;
			case 2:
				linex =  40;
				liney = 374;
				break;
			case 3:
				linex = 338;
				liney = 374;
				break;
			default:
				break;
			}

			// Slots with time 0 are left blank, including ones cleared after a page flush.
			if (this.tbltime[i] != 0) {
				//利用者氏名
				cb.setColorFill(CMYKColor.BLACK);
				cb.setFontAndSize(fnt, 20);
				posx = linex;
				// Text offsets below are measured down from this point, 5 above the box's top
				// line.
				posy = liney + 5;			//少し上に

				smsg = this.tblname[i];
		    	cb.showTextAligned(Element.ALIGN_LEFT, smsg, posx + 10, posy - 50, 0);

				//文字設定
    			cb.setFontAndSize(fnt, 16);

				//お迎え日
				this.setDate.fmtDate(savdate);

				// fmtDate fills the fmtmdw field that is read here.
				smsg = this.setDate.fmtmdw + "のお迎えの時間は";
		    	cb.showTextAligned(Element.ALIGN_LEFT, smsg, posx + 10, posy - 90, 0);

    			//文字設定
    			cb.setFontAndSize(fnt, 24);

    			//時刻を表示
    			//時
    			int hour   = tbltime[i] / 60;
    			//分
    			int minute = tbltime[i] % 60;

    			//２桁右寄せにするため先頭に空白を付加する
    			String strhour   = "  " + Integer.toString(hour);
    			// Two spaces are added in front, and the last two characters are kept to
    			// right-align the number; for example, 570 minutes gives " 9" and "30", printed as
    			// " 9 時 30 分頃".
    			String strminute = "  " + Integer.toString(minute);

    			smsg = strhour.substring(strhour.length() - 2) + " 時 " +
    			       strminute.substring(strminute.length() - 2) + " 分頃";

		    	cb.showTextAligned(Element.ALIGN_LEFT, smsg, posx + 30, posy - 150, 0);

    			//文字設定
    			cb.setFontAndSize(fnt, 16);

    			smsg = "になります。";
		    	cb.showTextAligned(Element.ALIGN_LEFT, smsg, posx + 100, posy - 200, 0);

		    	smsg = "宜しくお願いいたします。";
		    	cb.showTextAligned(Element.ALIGN_LEFT, smsg, posx + 30, posy - 230, 0);

    			//文字設定
    			cb.setFontAndSize(fnt, 14);

    			//事業所名
    			smsg = this.copname;
		    	cb.showTextAligned(Element.ALIGN_LEFT, smsg, posx + 20, posy - 320, 0);

		    	//職員名
    			smsg = this.cntname;
		    	// Right-aligned, so the name ends at 220 points from the box's left edge.
		    	cb.showTextAligned(Element.ALIGN_RIGHT, smsg, posx + 220, posy - 340, 0);


		    	//罫線を記入する
    			cb.moveTo(linex, liney);
    			// The four segments outline the slot's box and are drawn by the stroke below.
    			cb.lineTo(linex + 240, liney);				// 横長一本線
    			cb.moveTo(linex, liney);
    			cb.lineTo(linex, liney - 345);				// 左縦線
    			cb.moveTo(linex + 240, liney);
    			cb.lineTo(linex + 240, liney - 345);		// 右縦線
    			cb.moveTo(linex, liney - 345);
    			cb.lineTo(linex + 240, liney - 345);		// 横長二本線
    			cb.stroke();
    			//文字をもとに戻す
				cb.setFontAndSize(fnt, 11);

			}
		}

		//点線の設定をする
    	cb.setLineWidth(.5f);
		//色の設定をする
		cb.setColorFill(CMYKColor.BLACK);
		// A dash of 2 on and 2 off, starting at phase 0, marks the fold lines.
		cb.setLineDash(2.0f, 2.0f, 0.0f);
		// 折り方線の表示（点線）
		// 上
		cb.moveTo(298, 842);
		// The marks sit at x 298 and y 421, about half the page width and height, as short ticks
		// at each edge plus a cross at the centre.
		cb.lineTo(298, 822);
		// 下
		cb.moveTo(298, 20);
		cb.lineTo(298, 0);
		// 左
		cb.moveTo(0, 421);
		cb.lineTo(20, 421);
		// 右
		cb.moveTo(576, 421);
		cb.lineTo(596, 421);
		// 中央（横）
		cb.moveTo(278, 421);
		cb.lineTo(318, 421);
		// 中央（縦）
		cb.moveTo(298, 441);
		cb.lineTo(298, 401);
		cb.stroke();

		//書き込み終了
		cb.endText();
	}
}
