/*
 * SQLite store behind UserConfig with three tables. user_data holds key/value string rows,
 * article_subject holds subject rows per user and subject type, and article_history holds viewed
 * content ids per user. Each method opens the database on demand through SQLiteOpenHelper, so
 * onCreate builds the tables on first access. The generic insert, update and queryValue methods
 * serve UserConfig's key/value storage, while the subject and history methods filter by the user
 * id passed in.
 */
package app.userconfig;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import app.model.SubjectInfo;

import java.util.ArrayList;
import java.util.List;

public class UserDatabase extends SQLiteOpenHelper {
    private static final String DB_NAME = "zenvator_user.db";
    /**
     * Raising this triggers onUpgrade, which only re-runs the create statements.
     */
    private static final int DB_VERSION = 1;

    public static final String TABLE_USER_DATA = "user_data";
    public static final String COLUMN_KEY = "user_key";
    public static final String COLUMN_VALUE = "user_value";

    /**
     * 文章栏目表
     */
    public static final String TABLE_ARTICLE_SUBJECT = "article_subject";
    public static final String COLUMN_SUBJECT_ID = "subject_id";
    public static final String COLUMN_SUBJECT_NAME = "subject_name";
    public static final String COLUMN_SUBJECT_TYPE = "subject_type";
    public static final String COLUMN_USER_ID = "user_id";//每个用户对应不同的栏目
    /**
     * Rows are scoped by user id and subject type; _id only gives each row its own key.
     */
    private static final String DB_CREATE_ARTICLESUBJECT = "CREATE TABLE IF NOT EXISTS " + TABLE_ARTICLE_SUBJECT + "("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + COLUMN_USER_ID + " TEXT NOT NULL,"
            + COLUMN_SUBJECT_ID + " TEXT,"
            + COLUMN_SUBJECT_NAME + " TEXT,"
            + COLUMN_SUBJECT_TYPE + " INTEGER)";

    /**
     * 文章查看历史记录
     */
    public static final String TABLE_ARTICLE_HISTORY = "article_history";
    public static final String COLUMN_HISTORY_ID = "history_id";
    private static final String DB_CREATE_ARTICLEHISTORY = "CREATE TABLE IF NOT EXISTS " + TABLE_ARTICLE_HISTORY + "("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + COLUMN_USER_ID + " TEXT NOT NULL,"
            + COLUMN_HISTORY_ID + " TEXT)";


    public UserDatabase(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    //=================================栏目操作===========================
    public void replaceArticleSubjects(String userId, int subjectType, List<SubjectInfo> subjectInfos) {
        // Replaces the whole list for one user and type: all matching rows are deleted first, then
        // each SubjectInfo is inserted in list order, so an empty list just clears them.
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_ARTICLE_SUBJECT, COLUMN_USER_ID + "=? AND " + COLUMN_SUBJECT_TYPE + "=?", new String[]{
                userId, String.valueOf(subjectType)});
        for (SubjectInfo subjectInfo : subjectInfos) {
            ContentValues values = new ContentValues();
            values.put(COLUMN_USER_ID, userId);
            values.put(COLUMN_SUBJECT_ID, subjectInfo.getId());
            values.put(COLUMN_SUBJECT_NAME, subjectInfo.getSubjectName());
            values.put(COLUMN_SUBJECT_TYPE, subjectType);
            db.insert(TABLE_ARTICLE_SUBJECT, null, values);
        }
    }

    /**
     * 删除指定栏目
     */
    public void removeArticleSubject(String userId, int subjectType, SubjectInfo subjectInfo) {
        // A subject without an id is skipped before the database is opened.
        if (TextUtils.isEmpty(subjectInfo.getId())) {
            return;
        }
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_ARTICLE_SUBJECT, COLUMN_USER_ID + "=? AND " + COLUMN_SUBJECT_TYPE + "=? AND " + COLUMN_SUBJECT_ID + "=?",
                new String[]{userId, String.valueOf(subjectType), subjectInfo.getId()});
    }

    //=================================交互用户交互数据===========================
    public void insert(String tableName, ContentValues values) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.insert(tableName, null, values);
    }

    /**
     * Returns column 1 of the first matching row, which for user_data is user_value given the
     * column order in onCreate; with no match it returns null.
     */
    public String queryValue(String tableName, String whereClause, String[] whereArgs) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(tableName, null, whereClause, whereArgs, null, null, null);
        String value = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                value = cursor.getString(1);
            }
            cursor.close();
        }
        return value;
    }

    public void update(String tableName, ContentValues values, String whereClause, String[] whereArgs) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.update(tableName, values, whereClause, whereArgs);
    }

    public void addArticleHistory(String userId, String contentId) {
        // An empty or null content id is ignored.
        if (TextUtils.isEmpty(contentId)) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(COLUMN_USER_ID, userId);
        values.put(COLUMN_HISTORY_ID, contentId);

        SQLiteDatabase db = this.getWritableDatabase();
        // Inserts only when no row already holds this user and content id, so repeated views of
        // the same content keep a single entry.
        Cursor cursor = db.query(TABLE_ARTICLE_HISTORY, null, COLUMN_USER_ID + "=? AND " + COLUMN_HISTORY_ID + "=?", new String[]{userId, contentId}, null, null, null);
        if (cursor == null || cursor.getCount() == 0) {
            db.insert(TABLE_ARTICLE_HISTORY, null, values);
        }
        if (cursor != null) {
            cursor.close();
        }

    }

    public List<String> getArticleHistory(String userId) {
        List<String> historys = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_ARTICLE_HISTORY, null, COLUMN_USER_ID + "=?", new String[]{userId}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Ids come back in whatever order the query returns rows, since no ORDER BY is
                // given.
                historys.add(cursor.getString(cursor.getColumnIndex(COLUMN_HISTORY_ID)));
            }
            cursor.close();
        }
        return historys;
    }

    public List<SubjectInfo> getArticleSubjects(String userId, int sourceType) {
        List<SubjectInfo> subjects = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_ARTICLE_SUBJECT, null, COLUMN_USER_ID + "=? AND " + COLUMN_SUBJECT_TYPE +
                        "=?",
                new String[]{userId, String.valueOf(sourceType)}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                SubjectInfo subjectInfo = new SubjectInfo();
                // Only id and name are read back; the subject type serves as the filter and is not
                // copied into SubjectInfo.
                subjectInfo.setId(cursor.getString(cursor.getColumnIndex(COLUMN_SUBJECT_ID)));
                subjectInfo.setSubjectName(cursor.getString(cursor.getColumnIndex(COLUMN_SUBJECT_NAME)));
                subjects.add(subjectInfo);
            }
            cursor.close();
        }
        return subjects;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // user_data has no primary key or unique constraint; UserConfig.saveValue keeps one row
        // per key by checking for a row before it inserts.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_USER_DATA + "(" + COLUMN_KEY + " TEXT NOT NULL," + COLUMN_VALUE + " TEXT NOT NULL)");
        db.execSQL(DB_CREATE_ARTICLESUBJECT);
        db.execSQL(DB_CREATE_ARTICLEHISTORY);
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every statement uses CREATE TABLE IF NOT EXISTS, so an upgrade only adds missing tables
        // and keeps existing rows and columns.
        onCreate(db);
    }
}
