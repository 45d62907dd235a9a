package soltario.task;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Calendar;

/**
 * Form that collects a task name and a due date, then hands both back to the caller through the
 * activity result.
 */
public class InputActivity extends AppCompatActivity {

    TextView textViewDate;
    DatePicker datePicker;
    AutoCompleteTextView inputTask;
    String selectedDate;
    Long dueDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input);
        try {
            datePicker = (DatePicker) findViewById(R.id.datePicker);
            textViewDate = (TextView) findViewById(R.id.textViewDate);
            inputTask = (AutoCompleteTextView) findViewById(R.id.inputTask);

            // Subtracting one second keeps today selectable, since a minimum equal to the current
            // instant can reject it.
            if (datePicker != null) datePicker.setMinDate(System.currentTimeMillis() - DateUtils.SECOND_IN_MILLIS);

            if (textViewDate != null) textViewDate.setEnabled(false);

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());

            // Starts the picker on today and refreshes the label on every change, so the date and
            // dueDate never lag behind the picker.
            datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
                        @Override
                        public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            showDate();
                        }
                    });
            showDate();
        } catch (Exception e) {
            Log.e("Error: ", e.getMessage());
        }
    }

    /**
     * dueDate holds the due date as epoch milliseconds, the picker's day at the current time of day;
     * selectedDate is only the localised text for display.
     */
    private void showDate() {
        if (datePicker != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
            dueDate = calendar.getTimeInMillis();
            selectedDate = DateFormat.getDateInstance().format(dueDate);
        }
        if (textViewDate != null) {
            textViewDate.setText(selectedDate);
        }
    }

    public void buttonCancel(View view) {
        Intent returnIntent = new Intent();
        setResult(RESULT_CANCELED, returnIntent);
        finish();
    }

    /**
     * An empty task name keeps the activity open and shows an inline error; otherwise "duedate"
     * (Long millis) and "task" are returned with RESULT_OK.
     */
    public void buttonSave(View view) {
        try {

            String task = inputTask.getText().toString();
            if (TextUtils.isEmpty(task)) {
                inputTask.requestFocus();
                inputTask.setError("Please enter your task");
            } else {
                Intent returnIntent = new Intent();
                // dueDate is null if showDate never ran, and the extra is then put as a null Long.
                returnIntent.putExtra("duedate", dueDate);
                returnIntent.putExtra("task", task);
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        } catch (Exception e) {
            Log.e("Error: ", e.getMessage());
        }
    }
}
