package dbaccess;

// 送迎ヘッダーの読込（DbAccessと同じ）
public class DbPickupHeadJoin extends DbAccess {
}
