package com.weldaza.fma.model;

/**
 * The SOAP result with the classSchedule it found.
 */
public class GetClassScheduleResponse extends BaseMindBodyResponse {

    private ClassSchedule classSchedule;

    public ClassSchedule getClassSchedule() {
        return classSchedule;
    }

    public void setClassSchedule(ClassSchedule classSchedule) {
        this.classSchedule = classSchedule;
    }
}
