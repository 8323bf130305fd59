package com.weldaza.fma.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The SOAP result with the mboTabs it lists.
 */
public class GetClientModeTabResponse extends BaseMindBodyResponse {

    private List<MBOTab> mboTabs = new ArrayList<>();

    public List<MBOTab> getMboTabs() {
        return mboTabs;
    }

    public void setMboTabs(List<MBOTab> mboTabs) {
        this.mboTabs = mboTabs;
    }
}
