package soltario.task;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import soltario.task.database.DatabaseHandler;
import soltario.task.database.Task;

/**
 * Main screen: every stored task, added through InputActivity, deleted by a swipe and reordered by
 * a drag.
 */
public class ScrollingActivity extends AppCompatActivity {

    private static final int INPUT_REQUEST = 1;
    // TaskAdapter parses the same pattern back when a deletion is undone.
    private static final String DATE_FORMAT = "EEE, d MMM yyyy";

    /**
     * The adapter was built from this list, so showTaskList refills it in place instead of
     * assigning a new list.
     */
    private List<TaskItems> taskitems = new ArrayList<>();
    private RecyclerView recyclerView;
    private TaskAdapter mAdapter;
    private DatabaseHandler db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scrolling);
        db = new DatabaseHandler(this);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mAdapter = new TaskAdapter(taskitems);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

        // Dragging a row swaps it with each row it passes; swiping it either way deletes it.
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN,
                ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView view, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Positions are read at the moment of the drag. Returning true tells
                // ItemTouchHelper the move was applied, so it keeps swapping as the row passes
                // others.
                mAdapter.swap(viewHolder.getAdapterPosition(), target.getAdapterPosition());
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                mAdapter.remove(viewHolder.getAdapterPosition(), recyclerView);
            }
        }).attachToRecyclerView(recyclerView);

        showTaskList();
    }

    public void showTaskList() {
        // Clearing first keeps a reload from adding the same rows twice.
        taskitems.clear();
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
        for (Task cn : db.getAllTask()) {
            // The id is kept as text and deleteTask parses it back. The due date is shown by day
            // only, so saveTask reads it back as midnight: a task due at 15:30 on 3 May is stored
            // again as 00:00 on 3 May.
            taskitems.add(new TaskItems(String.valueOf(cn.getID()), cn.getTask(), sdf.format(new Date(cn.getDueDate()))));
        }
        mAdapter.notifyDataSetChanged();
    }

    public void buttonAdd(View view) {
        startActivityForResult(new Intent(this, InputActivity.class), INPUT_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == INPUT_REQUEST && resultCode == RESULT_OK) {
            // A result without "duedate" stores 0, the start of the epoch.
            db.addTask(new Task(data.getStringExtra("task"), data.getLongExtra("duedate", 0)));
            showTaskList();
        }
    }

    /**
     * Deletes the stored row of the item at position; TaskAdapter removes the item from the list
     * after this call.
     */
    public void deleteTask(int position) {
        // Position must still index taskitems, so this runs before the adapter removes the item.
        db.deleteTask(Integer.parseInt(taskitems.get(position).getTaskID()));
    }

    /**
     * Stores the list in its current order, so the next start shows the same order, and gives each
     * item the id of its new row.
     */
    public void saveTask() {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
            // Rows are re-inserted in list order. New ids therefore rise in that order, and
            // getAllTask, which sorts by id, returns the dragged order.
            db.deleteAllTasks();
            for (TaskItems task : taskitems) {
                long ms = sdf.parse(task.getDueDate()).getTime();
                // Old ids no longer exist after the delete, so each item takes the id of its new
                // row.
                task.setTaskID(String.valueOf(db.addTask(new Task(task.getTaskName(), ms))));
            }
        } catch (Exception e) {
            Log.e("Error: ", e.getMessage());
        }
    }
}
