/*
 * Builds a reminder from a chosen meditation, date and time. The date and time dialogs write into
 * the shared Calendar cal and show readable text in the edit fields. The meditation comes from a
 * picker filled with stored meditations, downloading them first if none exist. done checks all
 * three fields, logs an analytics event, and hands cal's time and the chosen session to the host
 * activity to schedule the notification and pop the back stack, then asks callingClass to refresh.
 * didSelectType closes the picker and runs at the start of each other action.
 */
package au.org.braverel.fragments;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import au.org.braverel.R;
import au.org.braverel.activities.MainActivity;
import au.org.braverel.activities.MeditationDetailActivity;
import au.org.braverel.model.Meditation;
import au.org.braverel.tools.APIConnector;
import au.org.braverel.tools.FontManager;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;

public class NotifcationScheduler extends Fragment {
	

    EditText typeEditText;
    EditText dateEditText;
    EditText repeatEditText;
    EditText timeEditText;

    Button typeButton;
    Button dateButton;
    Button repeatButton;
    Button doneButton;
    Button selectTypeButton;
    Button timeButton;
    View pickerHolder;
    
    Date date, time;
    /**
     * The picker from the layout, refilled with meditation titles on each showTypeSelector call.
     */
    NumberPicker numberPicker;
    /**
     * Labels for the values 0 to 2 of the repeat picker.
     */
    private String[] repeatArray = new String[]{"Every week", "Every day", "Never"};

    /**
     * The meditation the reminder is for; set by setSession, by showTypeSelector picking the first
     * stored one, or by scrolling the picker.
     */
    private Meditation session;
    /**
     * Set by NotificationManagerFragment before this fragment is shown, so its list can be
     * reloaded after scheduling.
     */
    public NotificationManagerFragment callingClass;
    
    /**
     * Starts at the moment the fragment is made; the dialogs overwrite only year, month, day, hour
     * and minute, so seconds and milliseconds stay from creation.
     */
    Calendar cal = new GregorianCalendar();

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View layout = inflater.inflate(R.layout.notifcation_scheduler, container, false);
        initialiseViews(layout, inflater, container);
        FontManager.overrideFonts(layout);
        return layout;
    }

    private void initialiseViews(View layout, LayoutInflater inflater, ViewGroup container) {
        typeEditText = (EditText) layout.findViewById(R.id.notificationTypeEditText);
        dateEditText = (EditText) layout.findViewById(R.id.notificationDateEditText);
        repeatEditText = (EditText) layout.findViewById(R.id.notificationRepeatEditText);
        timeEditText = (EditText) layout.findViewById(R.id.notificationTimeEditText);

        typeButton = (Button) layout.findViewById(R.id.notificationTypeButton);
        dateButton =  (Button) layout.findViewById(R.id.notificationDateButton);
        repeatButton = (Button) layout.findViewById(R.id.notificationRepeatButton);
        doneButton = (Button) layout.findViewById(R.id.notificationDoneButton);
        numberPicker = (NumberPicker) layout.findViewById(R.id.numberPicker);
        selectTypeButton = (Button) layout.findViewById(R.id.selectTypeButton);
        timeButton = (Button) layout.findViewById(R.id.notificationTimeButton);
        
        pickerHolder = layout.findViewById(R.id.pickerHolder);
        
        // Confirms the picker's choice and closes it.
        selectTypeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    didSelectType();
			}
		});
        
        typeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showTypeSelector();
			}
		});
        
        timeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                setTime();
			}
		});
        
        dateButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDateSelector();
			}
		});
        
        repeatButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showRepeatSelector();
			}
		});
        
        doneButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				done();
			}
		});
        
        // Covers setSession being called before the view existed; setSession itself covers the
        // case after.
        if (session != null) {
            typeEditText.setText(session.getTitle());
        }
    }

    public void setTime() {
        // Closes an open type picker first so it doesn't stay open behind the dialog.
        didSelectType();
        // The dialog opens at the current time, and false asks for a 12-hour display.
        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int min = c.get(Calendar.MINUTE);

        TimePickerDialog picker = new TimePickerDialog(getActivity(),
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                        // Gives a 12-hour display, so 13:05 shows as "1:05PM", 12:30 shows as
                        // "12:30PM" and 0:10 shows as "12:10AM".
                        int currHour = timePicker.getCurrentHour();
                        String period = "AM";
                        if (timePicker.getCurrentHour() >= 12) {
                            if (currHour > 12) {
                                currHour = timePicker.getCurrentHour() - 12;
                            }
                            period = "PM";
                        } else if (currHour == 0) {
                            currHour = 12;
                        }
                        // Minutes under 10 get a leading zero, so 21:07 shows as "9:07PM".
                        String time = currHour + ":" + (timePicker.getCurrentMinute() < 10 ? "0" : "") + timePicker.getCurrentMinute() + period;

                        timeEditText.setText(time);

                        int hours = timePicker.getCurrentHour();
                        int mins = timePicker.getCurrentMinute();
                        // cal takes the 24-hour value, so "1:05PM" is stored as hour 13, minute 5.
                        cal.set(Calendar.HOUR_OF_DAY, hours);
                        cal.set(Calendar.MINUTE, mins);
                    }
                }, hour, min, false);
        picker.show();
    }

    /**
     * The checks run time, then date, then meditation, and each failure overwrites message, so
     * only the last failing one is shown; with all three empty the user sees the meditation
     * message.
     */
    public boolean validValues() {
        boolean valid = true;
        String message = "";
        if (timeEditText.getText().length() <= 0) {
            message = "Please select a time for the notification";
            valid = false;

        }
        if (dateEditText.getText().length() <=0) {
            message = "Please select a date for the notification";
            valid = false;
        }
        if (typeEditText.getText().length() <= 0) {
            message = "Please select a meditation for the alerts";
            valid = false;

        }

        if (!valid) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(message);
            builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            builder.show();

        }
        return valid;
    }
    
    public void setSession(Meditation session) {
    	this.session = session;
    	
    	// The field is null before onCreateView; initialiseViews fills in the title then.
    	if(typeEditText != null) {
    		typeEditText.setText(session.getTitle());
    	}
    }
    
    private void done() {
        // Closes the picker and shows the session title before validation reads typeEditText.
        didSelectType();

        if (validValues()) {

            EasyTracker tracker = EasyTracker.getInstance(getActivity());
            tracker.send(MapBuilder.createEvent("ui_action",     // Event category (required)
                    "schedule_pressed",  // Event action (required)
                    "reminder_scheduled",   // Event label
                    null)            // Event value
                    .build()
            );
            // get the date and time from calendar

            Date tempDate = cal.getTime();
            // Only these two hosts schedule and pop; with any other host nothing is scheduled,
            // though callingClass is still refreshed.
            if (getActivity() instanceof MainActivity) {
                ((MainActivity)getActivity()).scheduleLocalNotificationForDate(tempDate, session);
                ((MainActivity)getActivity()).popBackStack();

            } else if (getActivity() instanceof  MeditationDetailActivity) {
                ((MeditationDetailActivity)getActivity()).scheduleLocalNotificationForDate(tempDate, session);
                ((MeditationDetailActivity)getActivity()).popBackStack();
            }

            // Reloads the reminder list so the new notification appears on return.
            if (callingClass != null) {
                callingClass.refreshNotifs();
            }
        }
    }
    
    private void showDateSelector() {
        didSelectType();
        Calendar c = Calendar.getInstance();
        // The dialog opens on today's date.
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog picker = new DatePickerDialog(getActivity(),
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        // Builds dd-MM-yyyy with zero padding; day 5 and month index 2 give
                        // "05-03-" followed by the year.
                        String tempDobString = new StringBuilder()
                                .append(day < 10 ? "0" : "").append(day).append("-")
                                .append((month + 1) < 10 ? "0" : "").append((month + 1)).append("-")
                                .append(year).toString();
                        dateEditText.setText(tempDobString);

                        // set the values for the calendar
                        cal.set(Calendar.YEAR, year);
                        // The picker's month is zero-based, like Calendar's, so it is stored
                        // without the +1 used for display.
                        cal.set(Calendar.MONTH, month);
                        cal.set(Calendar.DAY_OF_MONTH, day);
                    }
                }, mYear, mMonth, mDay);
        picker.show();
    }
    
    private void showRepeatSelector() {
		NumberPicker numberPicker = new NumberPicker(getActivity());
		// The range 0 to 2 matches the three labels in repeatArray, so each value shows one of
		// them.
		numberPicker.setMinValue(0);	
		numberPicker.setMaxValue(2);
		numberPicker.setDisplayedValues(repeatArray);
		numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) 
			{
			}
		});
		
	}
    
    private void showTypeSelector() {

		// Choosing the first meditation as session means done works even if the list is never
		// scrolled. The picker shows the first one again to match.
		numberPicker.setMinValue(0);
		numberPicker.setValue(0);
		// Done is hidden while the picker is open; didSelectType shows it again.
		doneButton.setVisibility(View.INVISIBLE);
		final ArrayList<Meditation> types = new ArrayList<Meditation>();
        ArrayList<String> typeStrings = new ArrayList<String>();

        // Reads every meditation already saved on the device.
        Iterator<Meditation> iter = Meditation.findAll(Meditation.class);

        while (iter.hasNext()) {
            Meditation med = iter.next();
            types.add(med);
            typeStrings.add(med.getTitle());
        }

        if (types.size() > 0) {
            session = types.get(0);
        }

        if (typeStrings.size() > 0) {
            // The range covers one value per title, so four meditations give values 0 to 3.
            numberPicker.setMaxValue(typeStrings.size() - 1);
            numberPicker.setDisplayedValues(typeStrings.toArray(new String[typeStrings.size()]));
            numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

				@Override
				public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    // newVal indexes types, which is in the same order as the displayed titles.
                    session = types.get(newVal);
				}
			});

            pickerHolder.setVisibility(View.VISIBLE);
        } else {
            // No meditations are stored yet, so they are downloaded, saved, and this method runs
            // again. If the download brings none, the picker stays closed.
            downloadMeditations();
        }
	}

    public void downloadMeditations() {
        // Fetches the meditations list with a GET request, running asynchronously.
        APIConnector<Meditation> registerAPIConnector = new APIConnector<Meditation>("meditations", APIConnector.HTTP_GET, new Meditation());
        registerAPIConnector.executeForResultAsync(new APIConnector.ConnectorListListener<Meditation>() {
            @Override
            public void OnPostExecute(ArrayList<Meditation> result, String errorMessage) {
                // On a null or empty result the picker stays closed and done stays hidden until
                // another action calls didSelectType; errorMessage is not shown.
                if (result == null || result.isEmpty())
                    return;
                for (Meditation meditation : result) {
                    // Saved so that findAll in showTypeSelector finds them on the next pass.
                    meditation.saveRecord();
                }
                // The list is no longer empty, so this pass shows the picker instead of
                // downloading again.
                showTypeSelector();
            }
        });
    }
    
    private void didSelectType() {
    	// If session is null, getTitle throws after the picker is hidden, so the exception is
    	// printed and done stays hidden.
    	try {
	    	pickerHolder.setVisibility(View.INVISIBLE);
            typeEditText.setText(session.getTitle());
            doneButton.setVisibility(View.VISIBLE);

        } catch(Exception ex) {
	    	ex.printStackTrace();
    	}
	}
}
