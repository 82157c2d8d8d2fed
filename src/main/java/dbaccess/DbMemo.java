package dbaccess;

// 備考テーブルの読込（DbAccessと同じ）
public class DbMemo extends DbAccess {
}
