/*
 * Reads every class of a GetClasses answer through the base reader, then keeps only those that
 * pass the two flags before building the response. The flags are fixed per instance by getParser.
 * The cut-off for an ended class is the moment parseResult starts.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.ClassData;
import com.weldaza.fma.model.GetClassesResponse;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Parses GetClasses. With filterClasses the classes that have ended are left out; workshops are
 * kept only when filterWorkshops is set, as its callers pass the studio's "show workshops"
 * setting.
 */
public class GetClassesResponseParser extends BaseMindBodyResponseParser<GetClassesResponse> {

    private final boolean filterClasses;
    private final boolean filterWorkshops;

    private GetClassesResponseParser(boolean filterClasses, boolean filterWorkshops) {
        this.filterClasses = filterClasses;
        this.filterWorkshops = filterWorkshops;
    }

    public static GetClassesResponseParser getParser(boolean filterClasses, boolean filterWorkshops) {
        return new GetClassesResponseParser(filterClasses, filterWorkshops);
    }

    @Override
    protected GetClassesResponse parseResult(Element result) throws ParseException {
        // Taken once so every class is compared against the same instant.
        Date now = new Date();
        List<ClassData> classes = new ArrayList<>();
        for (ClassData classData : classes(result)) {
            // Every class must have an EndDateTime here. A class whose end equals now counts as
            // not ended.
            boolean ended = classData.getEndDateTime().before(now);
            boolean workshop = classData.getClassDescription() != null && classData.getClassDescription().isWorkshop();
            // Example with filterClasses true and filterWorkshops false: an ended regular class is
            // dropped, a future workshop is dropped, and a future regular class is kept.
            if (!(filterClasses && ended) && !(workshop && !filterWorkshops)) {
                classes.add(classData);
            }
        }
        GetClassesResponse response = new GetClassesResponse();
        response.setClasses(classes);
        return response;
    }
}
