package com.weldaza.fma.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The schedule a class repeats on: its days of the week, start time and dates.
 */
public class ClassSchedule implements Parcelable, Serializable {

    private Integer id;
    /**
     * Whether the schedule runs on each day, Sunday first.
     */
    private boolean[] days;
    private Date startTime;
    private Date startDate;
    private Date endDate;

    public ClassSchedule(Integer id, boolean[] days, Date startTime, Date startDate, Date endDate) {
        this.id = id;
        this.days = days;
        this.startTime = startTime;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    /**
     * @return the days the schedule runs on, Sunday first, keyed by the short name "%ta" prints
     * for them (e.g. "Mon"), each to its Calendar.DAY_OF_WEEK
     */
    public Map<String, Integer> getDaysOfWeekString() {
        Map<String, Integer> daysOfWeek = new LinkedHashMap<>();
        Calendar calendar = new GregorianCalendar();
        for (int i = 0; i < days.length; i++) {
            if (days[i]) {
                calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY + i);
                daysOfWeek.put(String.format("%ta", calendar), Calendar.SUNDAY + i);
            }
        }
        return daysOfWeek;
    }

    public Date getStartTime() {
        return startTime;
    }

    public Date getEndDate() {
        return endDate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }

    public static final Creator<ClassSchedule> CREATOR = new Creator<ClassSchedule>() {
        @Override
        public ClassSchedule createFromParcel(Parcel source) {
            return (ClassSchedule) source.readSerializable();
        }

        @Override
        public ClassSchedule[] newArray(int size) {
            return new ClassSchedule[size];
        }
    };
}
