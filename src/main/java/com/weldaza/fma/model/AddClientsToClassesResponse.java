package com.weldaza.fma.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The SOAP result with the classes it lists.
 */
public class AddClientsToClassesResponse extends BaseMindBodyResponse {

    private List<ClassData> classes = new ArrayList<>();

    public List<ClassData> getClasses() {
        return classes;
    }

    public void setClasses(List<ClassData> classes) {
        this.classes = classes;
    }
}
