/*
 * Fills cars, users, care levels and one day's route heads and bodies, then checks the pickup
 * table for that day: with this data table 0 holds trips 11 and 12 and table 1 trips 21 and 20.
 */
package pickup1000;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Window;
import java.util.List;

import org.junit.jupiter.api.Test;

import testing.ScreenTest;

class Pickup1210Test extends ScreenTest {

	@Test
	void showsTheDaysTripsPerCarAndTrip() throws Exception {
		// Cars are ordered by their second column, so car id 2, 1号車, is listed first.
		sql("INSERT INTO carstbl VALUES (1, 2, '2号車'), (2, 1, '1号車')",
				"INSERT INTO userfixedtbl VALUES (1, '山田', '花子', 'ﾔﾏﾀﾞ', 'ﾊﾅｺ', '中央町1', 2), (2, '佐藤', '一郎', 'ｻﾄｳ', 'ｲﾁﾛｳ', '本町2', 3)",
				"INSERT INTO cntltbl VALUES ('CARELEVEL', 2, '', '要介2', ''), ('CARELEVEL', 3, '', '要介3', '')",
				// id, date, carid, pickup, stime, etime
				"INSERT INTO pickupheadtbl VALUES (1, 20261201, 2, 11, 500, 560), (2, 20261201, 2, 12, 600, 650), (3, 20261201, 1, 11, 510, 570),"
						+ " (4, 20261201, 2, 21, 960, 1000), (5, 20261201, 1, 20, 780, 840), (6, 20261202, 2, 11, 490, 530)",
				// id, headid, userid, time
				"INSERT INTO pickupbodytbl VALUES (1, 1, 1, 530), (2, 1, 2, 515), (3, 2, 1, 620), (4, 3, 2, 545),"
						+ " (5, 4, 1, 975), (6, 5, 2, 800), (7, 6, 1, 505)");
		String title = "送迎表(Pickup1210)";
		Window w = open(() -> new Pickup1210(null, title, true, 20261201), title);
		// Minutes print as H:mm (500 is 8:20); each trip shows its start time, its riders by time
		// (515 before 530), then its end time, the car name appears only on a car's first trip,
		// and the next day's head 6 is absent.
		assertEquals(List.of("1号車|１便|8:20|||", "||8:35|佐藤一郎|要介3|本町2", "||8:50|山田花子|要介2|中央町1", "||9:20|||",
				"|２便|10:00|||", "||10:20|山田花子|要介2|中央町1", "||10:50|||",
				"2号車|１便|8:30|||", "||9:05|佐藤一郎|要介3|本町2", "||9:30|||"), rows(table(w, 0)));
		assertEquals(List.of("1号車|１便|16:00|||", "||16:15|山田花子|要介2|中央町1", "||16:40|||",
				"2号車|支援|13:00|||", "||13:20|佐藤一郎|要介3|本町2", "||14:00|||"), rows(table(w, 1)));
	}
}
