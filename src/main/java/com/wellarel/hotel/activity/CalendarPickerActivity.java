/*
 * Lets the user pick a check-in and check-out date range between today and three months ahead,
 * preselecting any dates passed in the "date" extra. Both the left title button and the confirm
 * menu return the selected dates as "select_dates" with result code 0, then finish. Confirm
 * requires at least two dates, while the left button returns whatever is selected.
 */
package com.wellarel.hotel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.wellarel.hotel.R;
import com.wellarel.hotel.component.timessquare.CalendarPickerView;
import com.wellarel.hotel.controller.Task;
import com.wellarel.hotel.util.ToastUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

/**
 * 入住离店日期范围选择
 */
public class CalendarPickerActivity extends BaseActivity {


    private CalendarPickerView mCalendar;
    private boolean unselected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_calendar_picker);
        init();
    }

    private void init() {
    	findViewById(R.id.title_img_left).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Returns the current selection even if it is empty or a single date, so the
				// caller has to check its size.
				ArrayList<Date> selectDates=(ArrayList<Date>) mCalendar.getSelectedDates();
           		Intent intent=new Intent();
           		intent.putExtra("select_dates", selectDates);
				setResult(0, intent);
				finish();
			}
		});
    	((TextView)findViewById(R.id.title_text_normal)).setText("选择入住离店日期");
    	TextView titleName=(TextView)findViewById(R.id.r_menu);
    	titleName.setText("确定");
    	titleName.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ArrayList<Date> selectDates=(ArrayList<Date>) mCalendar.getSelectedDates();
                // Fewer than two dates means no check-out date yet; the toast asks for one and the
                // screen stays open.
                if (selectDates.size() >= 2){
                    Intent intent=new Intent();
                    intent.putExtra("select_dates", selectDates);
                    setResult(0, intent);
                    finish();
                }else {
                    ToastUtils.showToast("请选择离店时间");
                }
            }
        });
        
        mCalendar=(CalendarPickerView) findViewById(R.id.calendar_view);
        
        // The selectable range is today plus three months.
        final Calendar lastDay = Calendar.getInstance();
        lastDay.add(Calendar.MONTH, 3);
        mCalendar.setDecorators(Collections.emptyList());
        mCalendar.init(new Date(),lastDay.getTime())
        		 .inMode(CalendarPickerView.SelectionMode.RANGE)
        		 .withSelectedDates((ArrayList<Date>)getIntent().getSerializableExtra("date"));
        mCalendar.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {

            @Override
            public void onDateUnselected(Date date) {
                unselected = true;
            }

            @Override
            public void onDateSelected(Date date) {
                if (unselected) {
                    unselected = false;
                }
            }
        });
    }


    @Override
    protected void onTaskCallback(Task task) {

    }
    
    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    }
}
