/*
 * Binds a list of TodayTaskItems to rows that each show only the item's name.
 */
package soltario.task.todaytask;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import soltario.task.R;

/**
 * Shows the name of each task due today.
 */
public class TodayTaskAdapter extends RecyclerView.Adapter<TodayTaskAdapter.MyViewHolder> {

    /**
     * The list is held, not copied, so a caller that changes it must notify the adapter before the
     * rows match it.
     */
    private List<TodayTaskItems> taskitems;

    public TodayTaskAdapter(List<TodayTaskItems> taskitems) {
        this.taskitems = taskitems;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView taskname;

        public MyViewHolder(View view) {
            super(view);
            taskname = (TextView) view.findViewById(R.id.taskname);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.today_task_list_items, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // RecyclerView passes positions from 0 to getItemCount() minus one.
        holder.taskname.setText(taskitems.get(position).getTaskName());
    }

    @Override
    public int getItemCount() {
        return taskitems.size();
    }
}
