/*
 * Keeps tasks in one SQLite table of id, text and due time in milliseconds, and each public method
 * opens the database, runs one statement and closes it again, so callers hold no connection
 * between calls. ScrollingActivity reads the whole table to build its list, adds one row per new
 * task and deletes single rows. It also rewrites the table in list order by calling deleteAllTasks
 * and then addTask once per item.
 */
package soltario.task.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores the tasks in one table; rows come back in the order they were stored.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "taskManager";
    private static final String TABLE_TASKS = "tasks";

    private static final String KEY_ID = "id";
    private static final String KEY_TASK = "task";
    private static final String KEY_DUE_DATE = "due_date";

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // INTEGER PRIMARY KEY makes id the rowid, so an insert without an id gets the highest id
        // plus one; after deleteAllTasks, a rewrite of three rows gets ids 1, 2 and 3 again.
        db.execSQL("CREATE TABLE " + TABLE_TASKS + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
                + KEY_TASK + " TEXT," + KEY_DUE_DATE + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version bump drops every stored task rather than migrating it.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TASKS);
        onCreate(db);
    }

    // Adding a new task; returns its id
    public long addTask(Task task) {
        ContentValues values = new ContentValues();
        values.put(KEY_TASK, task.getTask());
        values.put(KEY_DUE_DATE, task.getDueDate());
        SQLiteDatabase db = getWritableDatabase();
        // insert returns the new rowid, or -1 if the insert fails.
        long id = db.insert(TABLE_TASKS, null, values);
        db.close();
        return id;
    }

    // Getting all tasks in stored order
    public List<Task> getAllTask() {
        List<Task> taskList = new ArrayList<Task>();
        SQLiteDatabase db = getReadableDatabase();
        // Null columns selects all of them in table order, which is why the loop reads indexes 0,
        // 1 and 2; ordering by id gives insertion order.
        Cursor cursor = db.query(TABLE_TASKS, null, null, null, null, null, KEY_ID);
        while (cursor.moveToNext()) {
            taskList.add(new Task(cursor.getInt(0), cursor.getString(1), cursor.getLong(2)));
        }
        cursor.close();
        db.close();
        return taskList;
    }

    // Deleting one task
    public void deleteTask(int id) {
        SQLiteDatabase db = getWritableDatabase();
        // An id with no matching row deletes nothing.
        db.delete(TABLE_TASKS, KEY_ID + " = ?", new String[]{String.valueOf(id)});
        db.close();
    }

    // Deleting every task
    public void deleteAllTasks() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE_TASKS, null, null);
        db.close();
    }
}
