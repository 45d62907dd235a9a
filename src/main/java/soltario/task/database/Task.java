/*
 * Holds one task record: an integer id, the task text and a due date kept as a boxed Long, set
 * through one of three constructors or the setters.
 */
package soltario.task.database;

public class Task {

    int _id;
    String _task;
    /**
     * Boxed, so it can be null; getDueDate then returns null rather than a number.
     */
    Long _due_date;

    // Empty constructor

    public Task() {

    }

    // constructor
    public Task(int id, String name, Long _due_date) {
        this._id = id;
        this._task = name;
        this._due_date = _due_date;
    }

    // constructor
    public Task(String name, Long _due_date) {
        // _id keeps its default of 0 with this constructor.
        this._task = name;
        this._due_date = _due_date;
    }

    // constructor
    public Task(int id) {
        // _task and _due_date stay null with this constructor.
        this._id = id;
    }

    // getting
    public int getID() {
        return this._id;
    }

    // setting
    public void setID(int id) {
        this._id = id;
    }

    // getting
    public String getTask() {
        return this._task;
    }

    // setting
    public void setTask(String name) {
        this._task = name;
    }

    // getting
    public Long getDueDate() {
        return this._due_date;
    }

    // setting
    public void setDueDate(Long _due_date) {
        this._due_date = _due_date;
    }

}
