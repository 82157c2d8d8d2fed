package dbaccess;

// 送迎明細の読込（DbAccessと同じ）
public class DbPickupBody extends DbAccess {
}
