package subroutine;

// 時刻変換
public class SetTime {
	// 0時からの分数を H:mm にする（545 は 9:05）
	public String minutetotime(int minute) {
		return (minute / 60) + ":" + String.format("%02d", minute % 60);
	}
}
