/*
 * Plain holder for one row of the today list, with the id, name and due date all kept as display
 * strings; TodayActivity sets the id as text and an empty due date.
 */
package soltario.task.todaytask;

public class TodayTaskItems {
    private String taskid, taskname, duedate;

    /**
     * Leaves all three fields null.
     */
    public TodayTaskItems() { }

    public TodayTaskItems(String taskid, String taskname, String duedate) {
        this.taskid = taskid;
        this.taskname = taskname;
        this.duedate = duedate;
    }
    public String getTaskID() {
        return taskid;
    }
    public void setTaskID(String taskid) {
        this.taskid = taskid;
    }
    public String getTaskName() {
        return taskname;
    }
    public void setTaskName(String taskname) {
        this.taskname = taskname;
    }
    public String getDueDate() {
        return duedate;
    }
    public void setDueDate(String duedate) {
        this.duedate = duedate;
    }
}
