/*
 * Drives ScrollingActivity under Robolectric against the same database the app uses, storing tasks
 * through DatabaseHandler before launch and then checking both the rows on screen and the rows
 * stored. Helpers launch the activity and drain the main looper, read row texts from bound view
 * holders, and reach the ItemTouchHelper callback by reflection so swipes and drags can be invoked
 * directly. New tasks go through the real InputActivity, and its result is handed back to the main
 * screen by hand.
 */
package soltario.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import soltario.task.database.DatabaseHandler;
import soltario.task.database.Task;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms; the L keeps the product in long arithmetic.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Built on the application context, so it opens the same named database the activity opens.
     */
    private final DatabaseHandler db = new DatabaseHandler(context);

    private static ScrollingActivity launch() {
        ScrollingActivity activity = Robolectric.buildActivity(ScrollingActivity.class).setup().get();
        // Runs posted main-thread work, such as the list's layout, so view holders exist when the
        // helpers look them up.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static RecyclerView list(Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.recycler_view);
    }

    private static TextView rowView(Activity activity, int position, int id) {
        // Returns null for a row that is not laid out, so callers only ask for positions already
        // on screen.
        RecyclerView.ViewHolder holder = list(activity).findViewHolderForAdapterPosition(position);
        return (TextView) holder.itemView.findViewById(id);
    }

    private static List<String> shownNames(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list(activity).getAdapter().getItemCount(); i++) {
            names.add(rowView(activity, i, R.id.taskname).getText().toString());
        }
        return names;
    }

    private List<String> storedNames() {
        List<String> names = new ArrayList<>();
        for (Task task : db.getAllTask()) {
            names.add(task.getTask());
        }
        return names;
    }

    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** The callback of the ItemTouchHelper that the activity attached to its list. */
    private static ItemTouchHelper.Callback touchCallback(RecyclerView recyclerView) throws Exception {
        // attachToRecyclerView registers the helper as an item decoration, which is why the
        // decoration list is searched; both fields read are private to the support library.
        for (Object decoration : (List<?>) field(recyclerView, RecyclerView.class, "mItemDecorations")) {
            if (decoration instanceof ItemTouchHelper) {
                return (ItemTouchHelper.Callback) field(decoration, ItemTouchHelper.class, "mCallback");
            }
        }
        throw new AssertionError("no ItemTouchHelper on the list");
    }

    private void storeTasks(String... names) {
        for (String name : names) {
            // Due one day ahead, so the date never falls before today.
            db.addTask(new Task(name, System.currentTimeMillis() + DAY));
        }
    }

    @Test
    public void startShowsStoredTasksInOrderAndArmsTheReminder() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // One alarm is already pending before any activity starts, set while the application was
        // created.
        assertEquals(1, alarms.getScheduledAlarms().size());
        // Opening the app again leaves the pending reminder where it was.
        long armedAt = alarms.peekNextScheduledAlarm().triggerAtTime;
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("notifications_frequency", "1").commit();
        ((Application) context).onCreate();
        assertEquals(armedAt, alarms.peekNextScheduledAlarm().triggerAtTime);
        long due = System.currentTimeMillis() + 3 * DAY;
        db.addTask(new Task("water plants", due));
        db.addTask(new Task("call Ann", due));

        ScrollingActivity activity = launch();

        assertEquals(List.of("water plants", "call Ann"), shownNames(activity));
        // Same pattern as ScrollingActivity's DATE_FORMAT; changing one without the other breaks
        // this check.
        assertEquals(new SimpleDateFormat("EEE, d MMM yyyy").format(due),
                rowView(activity, 1, R.id.duedate).getText().toString());
        assertEquals("C", rowView(activity, 1, R.id.circleText).getText().toString());
    }

    /** Opens the form from the add control, fills it and presses button; a closed form answers main. */
    private static InputActivity fillInput(ScrollingActivity main, String name, int button) {
        main.findViewById(R.id.buttonAdd).performClick();
        // The recorded request keeps its request code, so passing it to receiveResult makes
        // onActivityResult see INPUT_REQUEST.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        InputActivity input = Robolectric.buildActivity(InputActivity.class, request).setup().get();
        ((EditText) input.findViewById(R.id.inputTask)).setText(name);
        input.findViewById(button).performClick();
        // Only a finished form produces a result; an invalid entry leaves the form open and main
        // untouched.
        if (input.isFinishing()) {
            ShadowActivity shadow = shadowOf(input);
            shadowOf(main).receiveResult(request, shadow.getResultCode(), shadow.getResultIntent());
        }
        return input;
    }

    @Test
    public void addingTasksStoresAndShowsThem() {
        ScrollingActivity main = launch();

        // An empty name must keep the form open and set the error on the text field.
        InputActivity input = fillInput(main, "", R.id.buttonSave);
        assertFalse(input.isFinishing());
        assertEquals("Please enter your task", ((EditText) input.findViewById(R.id.inputTask)).getError());

        fillInput(main, "buy milk", R.id.buttonSave);
        fillInput(main, "pay rent", R.id.buttonSave);
        // Cancel finishes the form too, but the stored names below show that it adds nothing.
        fillInput(main, "never mind", R.id.buttonCancel);

        assertEquals(List.of("buy milk", "pay rent"), storedNames());
        assertEquals(List.of("buy milk", "pay rent"), shownNames(main));
        // With no date picked, the new row's due date is expected to show today.
        assertEquals(new SimpleDateFormat("EEE, d MMM yyyy").format(System.currentTimeMillis()),
                rowView(main, 0, R.id.duedate).getText().toString());
    }

    @Test
    public void swipeDeletesTheTaskAndUndoPutsItBackOnce() throws Exception {
        storeTasks("A", "B", "C");
        ScrollingActivity main = launch();
        RecyclerView recyclerView = list(main);

        // Position 1 holds B, so the swipe must remove B from both the table and the list.
        touchCallback(recyclerView).onSwiped(recyclerView.findViewHolderForAdapterPosition(1), ItemTouchHelper.LEFT);
        assertEquals(List.of("A", "C"), storedNames());
        assertEquals(List.of("A", "C"), shownNames(main));

        // Lets the snackbar appear before its action is clicked; undo must put B back at its old
        // position.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(android.support.design.R.id.snackbar_action).performClick();
        assertEquals(List.of("A", "B", "C"), storedNames());
        assertEquals(List.of("A", "B", "C"), shownNames(main));
    }

    @Test
    public void dragKeepsTheNewOrderAcrossRestartsAndIdsStillNameTheirRows() throws Exception {
        storeTasks("A", "B", "C");
        ScrollingActivity main = launch();
        RecyclerView recyclerView = list(main);
        ItemTouchHelper.Callback callback = touchCallback(recyclerView);

        callback.onMove(recyclerView, recyclerView.findViewHolderForAdapterPosition(0),
                recyclerView.findViewHolderForAdapterPosition(1));
        // A fresh activity reloads from the database, so this passes only if the move already
        // stored the new order.
        assertEquals(List.of("B", "A", "C"), shownNames(launch()));

        // After the rewrite, B, A and C hold ids 1, 2 and 3; had B kept its old id 2, this swipe
        // would delete A's row instead.
        callback.onSwiped(recyclerView.findViewHolderForAdapterPosition(0), ItemTouchHelper.RIGHT);
        assertEquals(List.of("A", "C"), storedNames());
    }
}
