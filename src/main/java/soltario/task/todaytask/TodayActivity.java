/*
 * Screen that lists the tasks due today. onCreate fills in an optional footer line from the stored
 * "name" preference, wires a vertical RecyclerView to an adapter over the taskitems list, then
 * calls showTaskList. That method refills the same list from the database and tells the adapter to
 * redraw.
 */
package soltario.task.todaytask;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import soltario.task.R;
import soltario.task.database.DatabaseHandler;
import soltario.task.database.Task;

public class TodayActivity extends AppCompatActivity {

    /**
     * This list is handed to the adapter, and showTaskList changes it in place, so the adapter
     * sees every update without getting a new list.
     */
    private List<TodayTaskItems> taskitems = new ArrayList<>();
    private RecyclerView recyclerView;
    private TodayTaskAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_today);

        TextView textViewBottom = (TextView) findViewById(R.id.textViewBottom);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String name = prefs.getString("name", "Not set");
        // The footer is changed only when a real name is stored; the "Not set" default and an
        // empty string both leave the layout's own text.
        if (!"Not set".equals(name) && !"".equals(name) && textViewBottom != null) {
            // The resource string is formatted with two arguments, the app name first and the
            // stored name second.
            String msg = String.format(getResources().getString(R.string.todays_task_bottom_text), getResources().getString(R.string.app_name), name);
            textViewBottom.setText(msg);
        }

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view_today);
        // If the view is missing, mAdapter stays null, so the notifyDataSetChanged call in
        // showTaskList throws and is caught there.
        if(recyclerView != null) {
            mAdapter = new TodayTaskAdapter(taskitems);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(mAdapter);
        }

        showTaskList();
    }

    public void showTaskList() {
        try {
            // Cleared first so that repeated calls do not add the same rows twice.
            taskitems.clear();
            DatabaseHandler db = new DatabaseHandler(this);
            List<Task> tasklist = db.getAllTask();
            for (Task cn : tasklist) {
                // The due date is treated as milliseconds and checked against the current local
                // day; a null due date fails when unboxed, which jumps to the catch below.
                boolean isToday = DateUtils.isToday(cn.getDueDate());
                if(isToday) {
                    // The id is shown as its decimal text, and the due date is left as an empty
                    // string.
                    TodayTaskItems task = new TodayTaskItems(String.valueOf(cn.getID()), cn.getTask(),"");
                    taskitems.add(task);
                }
            }
            mAdapter.notifyDataSetChanged();
        }catch (Exception e) {
            // Failures are only logged; the list keeps any rows added before the error.
            Log.e("Error: ", e.getMessage());
        }
    }

    /**
     * Ends the activity and returns to the screen below it.
     */
    public void clickClose(View v) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
