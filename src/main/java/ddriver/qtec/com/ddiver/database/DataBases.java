package ddriver.qtec.com.ddiver.database;

import android.provider.BaseColumns;

/**
 * 즐겨찾기 구조체 데이터
 */

public final class DataBases {
    // 테이블 설정
    public static final class CreateDB implements BaseColumns{
        // 테이블명
        public static final String _TABLENAME = "tbQtecDaeguRiderFavoriteDepth";
        // 즐겨찾기 타입
        public static final String COLUMN_Favorites_type = "type";
        //위도
        public static final String COLUMN_Favorites_lat = "lat";
        //경도
        public static final String COLUMN_Favorites_lon = "lon";
        //사용횟수
        public static final String COLUMN_Favorites_count = "count";
        //즐겨찾기 제목
        public static final String COLUMN_Favorites_keyword = "keyword";
        // 전체주소
        public static final String COLUMN_Favorites_text = "address";
        //깊이1
        public static final String COLUMN_Favorites_depth1 = "depth1";
        //깊이2
        public static final String COLUMN_Favorites_depth2 = "depth2";
        //깊이3
        public static final String COLUMN_Favorites_depth3 = "depth3";

        //즐겨찾기 테이블 생성
        public static final String _CREATE =
                "create table " + _TABLENAME + "("
                        + CreateDB._ID + " integer primary key autoincrement, "
                        + COLUMN_Favorites_type + " Integer , "
                        + COLUMN_Favorites_lat + " text , "
                        + COLUMN_Favorites_lon + " text , "
                        + COLUMN_Favorites_count + " Integer , "
                        + COLUMN_Favorites_keyword + " text ,"
                        + COLUMN_Favorites_text + " text ,"
                        +COLUMN_Favorites_depth1+" text ,"
                        +COLUMN_Favorites_depth2+" text ,"
                        +COLUMN_Favorites_depth3+" text "
                        + ");";
    }
}
