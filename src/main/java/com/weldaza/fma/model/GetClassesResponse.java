/*
 * Carries the classes of a SOAP class query along with the base result status, and supplies a
 * comparator for sorting them by start.
 */
package com.weldaza.fma.model;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The SOAP result with the classes it lists.
 */
public class GetClassesResponse extends BaseMindBodyResponse {

    private List<ClassData> classes = new ArrayList<>();

    public List<ClassData> getClasses() {
        return classes;
    }

    public void setClasses(List<ClassData> classes) {
        this.classes = classes;
    }

    /**
     * Orders classes by their start, earliest first.
     */
    public static Comparator<ClassData> getClassDataComparatorByDate() {
        return new Comparator<ClassData>() {
            @Override
            public int compare(ClassData first, ClassData second) {
                // E.g. classes starting at 9:00 and 7:30 sort as 7:30, then 9:00; equal starts
                // compare as 0.
                return first.getStartDateTime().compareTo(second.getStartDateTime());
            }
        };
    }
}
