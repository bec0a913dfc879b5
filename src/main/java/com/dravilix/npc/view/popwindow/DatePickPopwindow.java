/*
 * Pops up a date picker, with an optional 24-hour time picker, that edits the text of a TextView
 * in place. setTextView must be called before OK is tapped: it stores the target view and seeds
 * the pickers by parsing its text. OK writes the picked value back in the same pattern and closes
 * the popup.
 */
package com.dravilix.npc.view.popwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dravilix.npc.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DatePickPopwindow extends PopupWindow implements OnClickListener
{
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private final SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Points to the pattern with minutes when the time picker is shown and to the date-only
     * pattern otherwise; both parsing and formatting use it.
     */
    private SimpleDateFormat curSdf;
    
    private DatePicker datePicker;
    private TimePicker timePicker;

    private TextView textView;

    public DatePickPopwindow(Context context, boolean isTimeVisible)
    {
        super(context);

        LayoutInflater mInflater = LayoutInflater.from(context);
        View mContentView = mInflater.inflate(R.layout.popwindow_date_pick, null);
        setContentView(mContentView);
        
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        
        datePicker = (DatePicker)mContentView.findViewById(R.id.datepicker);
        timePicker = (TimePicker)mContentView.findViewById(R.id.timepicker);

        if(isTimeVisible)
        {
            timePicker.setIs24HourView(true);
            
            curSdf = sdf;
        }
        else
        {
            timePicker.setVisibility(View.GONE);
            curSdf = sdf2;
        }
        
        TextView ok = (TextView)mContentView.findViewById(R.id.ok);
        ok.setOnClickListener(this);

        int color = context.getResources().getColor(R.color.transparent);
        ColorDrawable dw = new ColorDrawable(color);
        setBackgroundDrawable(dw);
        
        update();
        
        setOutsideTouchable(false);
    }
    
    public void setTextView(TextView view)
    {
        this.textView = view;
        
        try
        {
            // Text that does not match curSdf throws ParseException, caught below, leaving the
            // pickers at their defaults while the view stays stored. In date-only mode the parsed
            // time is midnight, so the hidden time picker gets 00:00.
            Date date = curSdf.parse(textView.getText().toString());

            // Date.getYear counts from 1900, hence the offset; getMonth is zero-based like
            // DatePicker's month, so it passes through unchanged.
            datePicker.init(date.getYear()+1900, date.getMonth(), date.getDate(), null);
            timePicker.setCurrentHour(date.getHours());
            timePicker.setCurrentMinute(date.getMinutes());
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view)
    {
        switch(view.getId())
        {
            case R.id.ok:
                
                Calendar calendar = Calendar.getInstance();
                // Seconds and milliseconds keep the current time's values, but neither pattern
                // prints them.
                calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),timePicker.getCurrentHour(), timePicker.getCurrentMinute());
                textView.setText(curSdf.format(calendar.getTime()));
                
                break;
        }
        
        dismiss();
    }
}
