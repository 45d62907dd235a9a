/*
 * Holds one task row as three strings: id, name and due date, the date already formatted as
 * display text rather than milliseconds. TaskAdapter binds these to views and parses the date back
 * when an undo re-adds a task.
 */
package soltario.task;

public class TaskItems {
    private String taskid, taskname, duedate;

    public TaskItems() {
    }

    public TaskItems( String taskid, String taskname, String duedate) {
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
