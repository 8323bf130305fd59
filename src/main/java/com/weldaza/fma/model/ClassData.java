/*
 * Holds one scheduled class as the SOAP server returns it for the asking client: its times,
 * description, capacity counts and the client's enrolment or waiting list place. getClassState
 * folds these into one ClassRowState for a schedule row. The class is passed between screens as a
 * Parcelable by writing the whole object as a Serializable, so everything it holds must be
 * serializable too.
 */
package com.weldaza.fma.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A class on the schedule, as the SOAP server describes it for the asking client.
 */
public class ClassData implements Parcelable, Serializable {

    /**
     * What a class row shows, and whether the class can be opened.
     */
    public enum ClassRowState {
        AVAILABLE,
        ENROLLED,
        WAITLISTED,
        FULL,
        CANCELED,
        NOT_AVAILABLE
    }

    private Integer id;
    private Integer classScheduleId;
    private Date startDateTime;
    private Date endDateTime;
    private ClassDescription classDescription;
    private String staffName;
    private boolean substitute;
    /**
     * Null when the server gave no capacity; see hasCapacityInfo.
     */
    private Integer maxCapacity;
    private Integer totalBooked;
    private boolean isCanceled;
    private boolean isEnrolled;
    /**
     * The lists start empty rather than null, and the constructor leaves them that way until their
     * setters run.
     */
    private List<Client> clients = new ArrayList<>();
    private List<String> messages = new ArrayList<>();
    private List<Visit> visits = new ArrayList<>();
    /**
     * Non-null means the client holds a place on the waiting list.
     */
    private WaitlistEntry waitlistEntry;

    public ClassData(Integer id, Integer classScheduleId, Date startDateTime, Date endDateTime,
            ClassDescription classDescription, String staffName, boolean substitute, Integer maxCapacity,
            Integer totalBooked, boolean isCanceled, boolean isEnrolled) {
        this.id = id;
        this.classScheduleId = classScheduleId;
        this.startDateTime = startDateTime;
        this.endDateTime = endDateTime;
        this.classDescription = classDescription;
        this.staffName = staffName;
        this.substitute = substitute;
        this.maxCapacity = maxCapacity;
        this.totalBooked = totalBooked;
        this.isCanceled = isCanceled;
        this.isEnrolled = isEnrolled;
    }

    public Integer getId() {
        return id;
    }

    public Integer getClassScheduleId() {
        return classScheduleId;
    }

    public Date getStartDateTime() {
        return startDateTime;
    }

    public Date getEndDateTime() {
        return endDateTime;
    }

    public ClassDescription getClassDescription() {
        return classDescription;
    }

    public String getStaffName() {
        return staffName;
    }

    /**
     * @return whether a substitute teaches the class
     */
    public boolean isSubstitute() {
        return substitute;
    }

    public void setIsEnrolled(boolean isEnrolled) {
        this.isEnrolled = isEnrolled;
    }

    public void setVisits(List<Visit> visits) {
        this.visits = visits;
    }

    public boolean hasCapacityInfo() {
        return maxCapacity != null && totalBooked != null;
    }

    public Integer getTotalBooked() {
        return totalBooked;
    }

    public void setTotalBooked(Integer totalBooked) {
        this.totalBooked = totalBooked;
    }

    public List<Client> getClients() {
        return clients;
    }

    public void setClients(List<Client> clients) {
        this.clients = clients;
    }

    /**
     * @return the server's messages about this class, e.g. why it was not booked
     */
    public List<String> getMergedMessages() {
        return messages;
    }

    public void setMessages(List<String> messages) {
        this.messages = messages;
    }

    public void setWaitlistEntry(WaitlistEntry waitlistEntry) {
        this.waitlistEntry = waitlistEntry;
    }

    /**
     * Canceled first, then the client's own booking or waiting list place, then a class that has
     * ended, then a full one.
     */
    public ClassRowState getClassState() {
        // The checks run in this order and the first match wins, so a canceled class the client
        // booked still shows CANCELED.
        if (isCanceled) {
            return ClassRowState.CANCELED;
        } else if (isEnrolled) {
            return ClassRowState.ENROLLED;
        } else if (waitlistEntry != null) {
            return ClassRowState.WAITLISTED;
        } else if (endDateTime.before(new Date())) {
            return ClassRowState.NOT_AVAILABLE;
        } else if (hasCapacityInfo() && totalBooked >= maxCapacity) {
            return ClassRowState.FULL;
        }
        // Also reached when the capacity is unknown, whatever the number booked.
        return ClassRowState.AVAILABLE;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole object graph goes through Java serialization, which is why the class also
        // implements Serializable.
        dest.writeSerializable(this);
    }

    public static final Creator<ClassData> CREATOR = new Creator<ClassData>() {
        @Override
        public ClassData createFromParcel(Parcel source) {
            // Reads back a copy of the object that was written.
            return (ClassData) source.readSerializable();
        }

        @Override
        public ClassData[] newArray(int size) {
            return new ClassData[size];
        }
    };
}
