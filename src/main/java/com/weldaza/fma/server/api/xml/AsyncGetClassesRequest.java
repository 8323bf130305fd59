/*
 * Requests class listings from the SOAP ClassService through one of three constructors: a single
 * class on one date, classes of one class type over a date range, or classes of given program ids
 * over a date range with cancelled classes optionally hidden. Each constructor builds a
 * GetClassesParam for the base class and sets the two filter flags, which getXmlParser later hands
 * to the parser. All three ask the base class to throw when the reply does not report success.
 */
package com.weldaza.fma.server.api.xml;

import com.android.volley.Response;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.GetClassesResponse;
import com.weldaza.fma.server.SOAPServerRequestAbstract;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.BaseMindBodyResponseParser;
import com.weldaza.fma.server.api.xml.parsers.GetClassesResponseParser;

import java.util.Date;

/**
 * A class to asynchronously fetch classes
 */
public class AsyncGetClassesRequest extends SOAPServerRequestAbstract<SoapMessageBuilder.GetClassesParam, GetClassesResponse> {

    /**
     * Passed to the parser; only the single-class constructor turns it off.
     */
    private boolean filterClasses = true;

    /**
     * Passed to the parser; it stays false for the single-class constructor and comes from the
     * caller otherwise.
     */
    private boolean filterWorkshops = false;

    /**
     * Constructor for a single class on the given date
     */
    public AsyncGetClassesRequest(String clientID, Integer classID, Date fromDate, Response.ErrorListener errorListener, Response.Listener<GetClassesResponse> successListener) {
        // fromDate is passed as both start and end date, and the final flag is false.
        super("/0_5/ClassService.asmx", new SoapMessageBuilder.GetClassesParam(clientID, fromDate, fromDate, classID, false), errorListener, successListener);
        filterClasses = false;
        setThrowExceptionIfNoSuccess(true);
    }

    /**
     * Constructor for classes of a class description within a date range
     */
    public AsyncGetClassesRequest(String clientID, boolean filterWorkshops, Date fromDate, Date toDate, Integer classTypeID, Response.ErrorListener errorListener, Response.Listener<GetClassesResponse> successListener) {
        // Here the id is a class type id and the final flag is true, unlike the single-class form.
        super("/0_5/ClassService.asmx", new SoapMessageBuilder.GetClassesParam(clientID, classTypeID, fromDate, toDate, true), errorListener, successListener);
        this.filterWorkshops = filterWorkshops;
        setThrowExceptionIfNoSuccess(true);
    }

    public AsyncGetClassesRequest(String clientID, boolean filterWorkshops, boolean hideCanceledClasses, Date fromDate, Date toDate, String programIDs, Response.ErrorListener errorListener, Response.Listener<GetClassesResponse> successListener) {
        // No class or class type id is passed; the program ids string and the hideCanceledClasses
        // flag narrow the results instead.
        super("/0_5/ClassService.asmx", new SoapMessageBuilder.GetClassesParam(clientID, null, null, true, fromDate, toDate, programIDs, hideCanceledClasses), errorListener, successListener);
        this.filterWorkshops = filterWorkshops;
        setThrowExceptionIfNoSuccess(true);
    }

    @Override
    protected String buildSoapMessage(GymCredentials gymCreds, SoapMessageBuilder.GetClassesParam param) {
        return SoapMessageBuilder.buildGetClassesSoapMessage(gymCreds, param);
    }

    @Override
    protected BaseMindBodyResponseParser<GetClassesResponse> getXmlParser() {
        // A parser is requested with the current flag values, so the flags must be set before the
        // reply is parsed.
        return GetClassesResponseParser.getParser(filterClasses, filterWorkshops);
    }

    @Override
    protected String getSoapAction() {
        return "http://clients.mindbodyonline.com/api/0_5/GetClasses";
    }

}
