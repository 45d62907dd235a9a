/*
 * Binds a list of task rows to a RecyclerView, showing id, name, due date and an initial in a
 * coloured circle, and supports removal with undo and reordering. The row list is the caller's own
 * list, changed in place by remove and swap. Each change is passed on to ScrollingActivity through
 * the context captured when the first row view is made, so that context must be a
 * ScrollingActivity.
 */
package soltario.task;

import android.content.Context;
import android.graphics.Color;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import soltario.task.database.DatabaseHandler;
import soltario.task.database.Task;

/**
 * The circle colour follows the row's position, so a row keeps its colour when it is bound again.
 */
public class TaskAdapter extends RecyclerView.Adapter<TaskAdapter.MyViewHolder> {

    private List<TaskItems> taskitems;
    /**
     * Null until onCreateViewHolder first runs; remove, its undo and swap cast it to
     * ScrollingActivity.
     */
    Context context;
    /**
     * Rows that were removed and whose undo has not been pressed; pressing undo takes the row back
     * out.
     */
    List<TaskItems> taskitemstodelete = new ArrayList<TaskItems>();

    public TaskAdapter(List<TaskItems> taskitems) {
        this.taskitems = taskitems;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView taskid, taskname, duedate, circletext;

        public MyViewHolder(View view) {
            super(view);
            taskid = (TextView) view.findViewById(R.id.taskid);
            taskname = (TextView) view.findViewById(R.id.taskname);
            duedate = (TextView) view.findViewById(R.id.duedate);
            circletext = (TextView) view.findViewById(R.id.circleText);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.task_list_items, parent, false);
        context = parent.getContext();
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // There are 19 backgrounds, so circleIndex must stay in the range 0..18; the modulo below
        // keeps it there.
        int[] drawables = {R.drawable.circle1, R.drawable.circle2, R.drawable.circle3, R.drawable.circle4, R.drawable.circle5, R.drawable.circle6
                , R.drawable.circle7, R.drawable.circle8, R.drawable.circle9, R.drawable.circle10, R.drawable.circle11, R.drawable.circle12
                , R.drawable.circle13, R.drawable.circle14, R.drawable.circle15, R.drawable.circle16, R.drawable.circle17
                , R.drawable.circle18, R.drawable.circle19};

        // cycle through the circle backgrounds by position
        int circleIndex = position % drawables.length;
            TaskItems task = taskitems.get(position);
            holder.taskid.setText(task.getTaskID());
            holder.taskname.setText(task.getTaskName());
            holder.duedate.setText(task.getDueDate());

            // The circle shows the first character in upper case; the name must be non-empty,
            // since substring(0,1) throws on an empty string.
            holder.circletext.setText(task.getTaskName().substring(0,1).toUpperCase());
            // Position 20 gives 20 % 19 = 1, so that row gets circle2, the same as position 1.
            holder.circletext.setBackgroundResource(drawables[circleIndex]);
    }

    @Override
    public int getItemCount() {
        return taskitems.size();
    }

    public void remove(final int position, final RecyclerView recyclerView) {
        try {
            // Read before removal so the undo listener can put the same object back at the same
            // position.
            final TaskItems task = taskitems.get(position);
            Snackbar snackbar = Snackbar
                    .make(recyclerView, R.string.undo_msg, Snackbar.LENGTH_LONG).setActionTextColor(Color.YELLOW);

            snackbar.setAction(R.string.undo_action, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    taskitems.add(position, task);
                    notifyItemInserted(position);
                    DatabaseHandler db = new DatabaseHandler(context);
                    try {
                        // The database row is rebuilt from the displayed text: the date is parsed
                        // back with the pattern EEE, d MMM yyyy, which yields midnight of that
                        // day, and a new Task is added. If parsing fails the row is back in the
                        // list but nothing is written.
                        String dateString = task.getDueDate();
                        SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy");
                        Date date = sdf.parse(dateString);
                        long ms = date.getTime();

                        db.addTask(new Task(task.getTaskName(), ms));
                        ((ScrollingActivity) context).saveTask();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    recyclerView.scrollToPosition(position);
                    taskitemstodelete.remove(task);
                }
            });
            snackbar.show();
            ((ScrollingActivity) context).deleteTask(position);
            // ScrollingActivity.deleteTask runs, just above, while the row is still at this
            // position; only then is the row taken out, the removal announced and the row recorded
            // as pending.
            taskitems.remove(position);
            notifyItemRemoved(position);
            taskitemstodelete.add(task);
        } catch (Exception e) {
            Log.e("Error: ", e.getMessage());
        }
    }

    public void swap(int firstPosition, int secondPosition){
        // The shared list itself is reordered, so the caller's list already has the new order when
        // ScrollingActivity.saveTask runs.
        Collections.swap(taskitems, firstPosition, secondPosition);
        notifyItemMoved(firstPosition, secondPosition);
        ((ScrollingActivity) context).saveTask();
    }
}
