package dbaccess;

// 制御テーブルの読込（DbAccessと同じ）
public class DbCntl extends DbAccess {
}
