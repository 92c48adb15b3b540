/*
 * Keeps favourite locations in a local SQLite table whose schema comes from DataBases.CreateDB.
 * open() builds the helper and stores a writable handle in the static m_db, which every other
 * method uses, so open() must run before any of them. insertColumn first deletes rows with the
 * same address and keyword, then inserts a fresh row with count 1. getItems turns the 20 newest
 * rows (highest _id) into DataManager.ObjFavoritesLocation objects. The other methods delete rows,
 * change the count, look up a row by address or count the rows.
 */
package ddriver.qtec.com.ddiver.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import ddriver.qtec.com.ddiver.database.DataBases.CreateDB;
import ddriver.qtec.com.ddiver.manager.DataManager;

import java.util.Vector;

/**
 * 즐겨찾기 척도(Depth1, 2, 3) 데이터베이스
 */

public class DbOpenHelper {
    private static final String DATABASE_NAME = "dbo_ddriver_qtec_com_ddiver_db";
    /**
     * Raising this number makes onUpgrade run on the next open(), which drops the table and every
     * saved favourite.
     */
    private static final int DATABASE_VERSION = 3;
    /**
     * Static, so every DbOpenHelper instance shares one handle: a later open() replaces it, and
     * close() on any instance closes the shared handle.
     */
    public static SQLiteDatabase m_db;

    private DatabaseHelper m_db_helper;
    private Context mContext;

    public class DatabaseHelper extends SQLiteOpenHelper{

        // 생성자
        public DatabaseHelper(Context _context, String _name,
                              SQLiteDatabase.CursorFactory _factory, int _version) {
            super(_context, _name, _factory, _version);
        }

        // 최초 DB를 만들때 한번만 호출된다.
        @Override
        public void onCreate(SQLiteDatabase _db) {
            _db.execSQL(DataBases.CreateDB._CREATE);

        }

        // 버전이 업데이트 되었을경우 DB를 다시 만들어 준다.
        @Override
        public void onUpgrade(SQLiteDatabase _db, int _oldVersion, int _newVersion) {
            // Nothing is migrated: the old rows are dropped, then the table is rebuilt empty.
            _db.execSQL("DROP TABLE IF EXISTS " + DataBases.CreateDB._TABLENAME);
            onCreate(_db);
        }
    }

    // 생성자
    public DbOpenHelper(Context context) { this.mContext = context; }

    // 디비 오픈
    public DbOpenHelper open() {
        m_db_helper = new DatabaseHelper(mContext, DATABASE_NAME, null, DATABASE_VERSION);
        // On first use this creates the database file and calls onCreate; when the stored version
        // is lower than DATABASE_VERSION it calls onUpgrade instead.
        m_db = m_db_helper.getWritableDatabase();
        return this;
    }

    // 디비 닫기
    public void close(){
        m_db.close();
    }

    // 디비 작업 메소드
    // 입력
    public void insertColumn(String lat, String lon, String address, String keyword, String depth1, String depth2, String depth3){

        { // 데이터 중복 체크 : 같은 주소와 제목의 기존 항목은 삭제
            Cursor m_Cursor = null;
            try {
                String[] strColumn = new String[]{CreateDB._ID,
                        CreateDB.COLUMN_Favorites_text,
                        CreateDB.COLUMN_Favorites_lat,
                        CreateDB.COLUMN_Favorites_lon,
                        CreateDB.COLUMN_Favorites_keyword,
                        CreateDB.COLUMN_Favorites_depth1,
                        CreateDB.COLUMN_Favorites_depth2,
                        CreateDB.COLUMN_Favorites_depth3
                };
                m_Cursor = m_db.query(CreateDB._TABLENAME, strColumn, null, null, null, null, null);
                // The projection asks for exactly 8 columns, so index 1 is the address and index 4
                // is the keyword, in strColumn order.
                if (m_Cursor.getColumnCount() == 8) {
                    while (m_Cursor.moveToNext()) {
                        // For example, saving keyword "Home" for an address already saved as
                        // "Home" deletes the old row, so the new row replaces it and its count
                        // starts again at 1.
                        if( ( address.equals( m_Cursor.getString(1) ) ) && (keyword.equals( m_Cursor.getString(4) ) ))
                        {
                            // The _id is read as a string and parsed back to an int so that it can
                            // go into the %d slot of the DELETE statement.
                            m_db.execSQL(String.format("DELETE FROM %s WHERE %s = %d", CreateDB._TABLENAME ,  CreateDB._ID ,  Integer.parseInt(m_Cursor.getString(0) )  ) );
                        }
                    }
                }
            } catch ( Exception e ) {Log.e("Get Items Exception!", e.getMessage() );
            } finally {
                if(m_Cursor != null && !m_Cursor.isClosed())
                    m_Cursor.close();
            }
        } // end 데이터 중복 체크

        // The insert runs whether or not a duplicate was found or the duplicate check failed.
        ContentValues values = new ContentValues();
        values.put(DataBases.CreateDB.COLUMN_Favorites_lat, lat);
        values.put(DataBases.CreateDB.COLUMN_Favorites_lon, lon);
        values.put(DataBases.CreateDB.COLUMN_Favorites_text, address);
        values.put(DataBases.CreateDB.COLUMN_Favorites_keyword, keyword);
        values.put(DataBases.CreateDB.COLUMN_Favorites_count, 1);
        values.put(DataBases.CreateDB.COLUMN_Favorites_depth1, depth1);
        values.put(DataBases.CreateDB.COLUMN_Favorites_depth2, depth2);
        values.put(DataBases.CreateDB.COLUMN_Favorites_depth3, depth3);
        m_db.insert(DataBases.CreateDB._TABLENAME, null, values);
    }
    // 삭제
    public boolean deleteColumn(long rowId){
        // The id is concatenated into the where clause; the result is true when at least one row
        // was removed.
        return  m_db.delete(DataBases.CreateDB._TABLENAME, DataBases.CreateDB._ID + "=" + rowId, null) > 0;
    }

    public boolean deleteColumn(String addr){
        // NULL 비교는 어떤 행과도 일치하지 않는다
        if (addr == null) return false;
        // The address is passed as a bound argument, and every row with that address is removed
        // whatever its keyword.
        return m_db.delete(DataBases.CreateDB._TABLENAME, DataBases.CreateDB.COLUMN_Favorites_text + "=?", new String[]{addr}) > 0;
    }
    // 수정
    public boolean updateCountColumn(long rowId, int count){
        ContentValues values = new ContentValues();
        values.put(DataBases.CreateDB.COLUMN_Favorites_count, count);
        return m_db.update(DataBases.CreateDB._TABLENAME, values, DataBases.CreateDB._ID + "=" + rowId, null) > 0;
    }
    // 검색
    public String getFindColumn(String addr){
        Cursor m_Cursor = null;
        String resultStr = "";

        try {
            // With a null projection the cursor has every table column in creation order: _id,
            // type, lat, lon, count, keyword, address and so on.
            m_Cursor = m_db.query(DataBases.CreateDB._TABLENAME, null, DataBases.CreateDB.COLUMN_Favorites_text + "=?", new String[]{String.valueOf(addr)}, null, null, null);
            if(m_Cursor.moveToFirst())
            {
                // Index 5 is the keyword column in that order, so the method returns the keyword
                // of the first row with that address, or "" when no row matches.
                resultStr = m_Cursor.getString(5);

            }
        } catch(Exception e) {
            Log.e("Get Items Exception!", e.getMessage());
        } finally {
            if(m_Cursor != null && !m_Cursor.isClosed())
                m_Cursor.close();
        }

        return resultStr;
    }

    // 가져오기
    public Vector<DataManager.ObjFavoritesLocation> getItems(){
        Cursor m_Cursor = null;
        // The vector is only created after the query succeeds, so if the query throws, the method
        // returns null instead of an empty vector.
        Vector<DataManager.ObjFavoritesLocation> objItems = null;
        try{
            String[] strColumn = new String[]{CreateDB._ID,
                    CreateDB.COLUMN_Favorites_text,
                    CreateDB.COLUMN_Favorites_keyword,
                    CreateDB.COLUMN_Favorites_lat,
                    CreateDB.COLUMN_Favorites_lon,
                    CreateDB.COLUMN_Favorites_count,
                    CreateDB.COLUMN_Favorites_depth1,
                    CreateDB.COLUMN_Favorites_depth2,
                    CreateDB.COLUMN_Favorites_depth3
            };

            // strColumn 불러올 컬럼 테이블 명.
            // 정렬 순서에서 ASC => 오름차순, DESC => 내림차순
            m_Cursor = m_db.query(CreateDB._TABLENAME, strColumn, null, null, null, null, "_id DESC", "20");
            objItems = new Vector< DataManager.ObjFavoritesLocation >();

            DataManager.ObjFavoritesLocation item = null;

            // All 9 requested columns must be present for the fixed indexes below to hold;
            // otherwise an empty vector is returned.
            if(m_Cursor.getColumnCount() != 9) return objItems;

            while (m_Cursor.moveToNext()) {
                item = new DataManager.ObjFavoritesLocation();
                item.m_id = m_Cursor.getInt(0);
                item.m_favorites_address = m_Cursor.getString(1);
                item.m_favorites_keyword = m_Cursor.getString(2);
                item.m_favorites_lat = m_Cursor.getString(3);
                item.m_favorites_lon = m_Cursor.getString(4);
                item.m_favorites_count = m_Cursor.getInt(5);
                item.m_favorites_depth1 = m_Cursor.getString(6);
                item.m_favorites_depth2 = m_Cursor.getString(7);
                item.m_favorites_depth3 = m_Cursor.getString(8);

                objItems.add(item);
            }
        } catch(Exception e) {
            Log.e("Get Items Exception!", e.getMessage());
        } finally {
            if(m_Cursor != null && !m_Cursor.isClosed())
                m_Cursor.close();
        }

        return objItems;
    }

    public int getCount() {

        // A full query is run only to count its rows, and this method closes the cursor itself.
        Cursor pCursor = getAllColumns();
        int nCount = pCursor.getCount();
        pCursor.close();

        return nCount;
    }


    public Cursor getAllColumns(){
        // The caller owns the returned cursor and must close it.
        return m_db.query(DataBases.CreateDB._TABLENAME, null, null, null, null, null, null);
    }
}
