/*
 * Starting frame: main builds it on the Swing event thread, and its three buttons open the memo
 * master, the pickup table for the typed date and the message memo screen, each as a modal dialog,
 * so a button's listener returns only after that dialog closes. Closing this frame ends the
 * program.
 */
package menu1000;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import master1000.Master1310;
import pickup1000.Pickup1210;
import pickup2000.Pickup2140;

// メニュー：各画面を開く
public class Menu1000 extends JFrame {
	private static final long serialVersionUID = 1L;

	private JFrame frame = null;
	private JPanel jPanel = null;
	private JTextField txtdate = null;
	private JLabel lblmsg = null;

	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				new Menu1000().setVisible(true);
			}
		});
	}

	public Menu1000() {
		super("メニュー(Menu1000)");
		frame = this;
		setSize(320, 280);
		setLocationRelativeTo(null);
		// 画面を閉じるとプログラムを終える
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		jPanel = new JPanel();
		jPanel.setBackground(new Color(240, 240, 255));
		jPanel.setLayout(null);
		add(jPanel, null);

		JLabel lbldate = new JLabel("日付");
		lbldate.setBounds(20, 20, 60, 24);
		jPanel.add(lbldate);

		// Defaults to today in yyyyMMdd form, the shape the pickup button checks.
		txtdate = new JTextField(new SimpleDateFormat("yyyyMMdd").format(new Date()));
		txtdate.setBounds(80, 20, 100, 24);
		jPanel.add(txtdate);

		jPanel.add(getButton("備考マスタ", 60, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new Master1310(frame, "備考(Master1310)", true);
			}
		}));
		jPanel.add(getButton("送迎表", 100, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				lblmsg.setText("");
				String date = txtdate.getText().trim();
				// Only exactly eight digits pass, so a seven-digit entry such as 2026121 shows the
				// message and no dialog opens; eight digits always fit in an int for parseInt.
				if (!date.matches("[0-9]{8}")) {
					lblmsg.setText("日付は8桁(yyyymmdd)で入力してください。");
					return;
				}
				// Opened with no owner window, unlike the other two screens, which get this frame.
				new Pickup1210(null, "送迎表(Pickup1210)", true, Integer.parseInt(date));
			}
		}));
		jPanel.add(getButton("伝言メモ", 140, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new Pickup2140(frame, "伝言メモ(Pickup2140)", true);
			}
		}));

		lblmsg = new JLabel();
		lblmsg.setBounds(20, 190, 280, 19);
		lblmsg.setForeground(Color.red);
		jPanel.add(lblmsg);
	}

	/**
	 * All buttons share x, width and height; only posy differs (60, 100, 140), placing them 40 px
	 * apart above the message label at y 190.
	 */
	private JButton getButton(String text, int posy, ActionListener listener) {
		JButton button = new JButton(text);
		button.setBounds(20, posy, 160, 30);
		button.setFont(new Font("Monospaced", Font.BOLD, 12));
		button.setFocusable(false);
		button.addActionListener(listener);
		return button;
	}
}
