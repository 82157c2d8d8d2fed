package dbaccess;

// 送迎明細と利用者の読込（DbAccessと同じ）
public class DbPickupJoin extends DbAccess {
}
