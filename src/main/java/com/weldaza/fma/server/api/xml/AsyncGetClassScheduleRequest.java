/*
 * Posts a class schedule request for one schedule id and a start and end date to the class
 * service, and parses the schedules returned.
 */
package com.weldaza.fma.server.api.xml;

import com.android.volley.Response;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.GetClassScheduleResponse;
import com.weldaza.fma.server.SOAPServerRequestAbstract;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.BaseMindBodyResponseParser;
import com.weldaza.fma.server.api.xml.parsers.GetClassScheduleResponseParser;

import java.util.Date;

/**
 * Fetches a class schedule. A non-success result goes to the listener, which reports that no
 * classes were found.
 */
public class AsyncGetClassScheduleRequest extends SOAPServerRequestAbstract<SoapMessageBuilder.GetClassScheduleParam, GetClassScheduleResponse> {

    public AsyncGetClassScheduleRequest(Integer classScheduleId, Date startDate, Date endDate, Response.ErrorListener errorListener, Response.Listener<GetClassScheduleResponse> successListener) {
        super("/0_5/ClassService.asmx", new SoapMessageBuilder.GetClassScheduleParam(classScheduleId, startDate, endDate), errorListener, successListener);
        // Keeps the default of false explicit, so a failed lookup is still parsed and delivered to
        // the success listener, which then sees the failure status.
        setThrowExceptionIfNoSuccess(false);
    }

    @Override
    protected String buildSoapMessage(GymCredentials gymCreds, SoapMessageBuilder.GetClassScheduleParam param) {
        // The credentials carry the site id read in getBody, while the schedule id and dates come
        // from the param built in the constructor.
        return SoapMessageBuilder.buildGetClassScheduleSoapMessage(gymCreds, param);
    }

    @Override
    protected BaseMindBodyResponseParser<GetClassScheduleResponse> getXmlParser() {
        return GetClassScheduleResponseParser.getParser();
    }

    @Override
    protected String getSoapAction() {
        // Sent by the base class as the SOAPAction header on each call.
        return "http://clients.mindbodyonline.com/api/0_5/GetClassSchedules";
    }

}
