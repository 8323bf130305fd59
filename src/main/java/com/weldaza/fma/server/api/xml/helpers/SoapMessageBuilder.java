/*
 * Turns typed request parameters into SOAP envelope strings for a fixed set of named actions. Each
 * public build method joins its field elements in a fixed order through element, which drops
 * nulls, escapes text and formats dates. It then hands them to envelope, which puts them after a
 * SourceCredentials block read from the GymCredentials. The nested Param classes are immutable
 * holders whose private fields only these build methods read. GetClassesParam alone changes a
 * value on the way in, widening the end date to the last second of its day.
 */
package com.weldaza.fma.server.api.xml.helpers;

import android.text.TextUtils;

import com.weldaza.fma.accounts.GymCredentials;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Builds the SOAP envelopes of the app's requests: the action's element holds a Request with the
 * source credentials and the action's fields.
 */
public class SoapMessageBuilder {

    /**
     * Pattern used by element for every Date field. It carries no zone and no milliseconds, so
     * values go out as wall-clock time in the device's default time zone, to whole seconds.
     */
    private static final String DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    /**
     * The fields of a GetClasses call. With wholeEndDay the range runs to the end of the end
     * date's day.
     */
    public static class GetClassesParam {
        private final String clientID;
        /**
         * A null id is left out of the request entirely, since element writes nothing for null.
         */
        private final Integer classID;
        private final Integer classDescriptionID;
        private final Date startDateTime;
        private final Date endDateTime;
        private final String programIDs;
        /**
         * Always written as true or false, because a primitive boolean can never be null.
         */
        private final boolean hideCanceledClasses;

        /**
         * One class, by its id, starting at the start date.
         */
        public GetClassesParam(String clientID, Date startDateTime, Date endDateTime, Integer classID,
                boolean wholeEndDay) {
            // Leaves classDescriptionID and programIDs null so their elements are omitted, and
            // never hides canceled classes.
            this(clientID, classID, null, wholeEndDay, startDateTime, endDateTime, null, false);
        }

        /**
         * The classes of a class description between the dates.
         */
        public GetClassesParam(String clientID, Integer classDescriptionID, Date startDateTime,
                Date endDateTime, boolean wholeEndDay) {
            // Leaves classID and programIDs null so only the description id selects the classes.
            this(clientID, null, classDescriptionID, wholeEndDay, startDateTime, endDateTime, null, false);
        }

        /**
         * Both shorter constructors delegate here; note the wholeEndDay flag comes before the
         * dates in this order.
         */
        public GetClassesParam(String clientID, Integer classID, Integer classDescriptionID,
                boolean wholeEndDay, Date startDateTime, Date endDateTime, String programIDs,
                boolean hideCanceledClasses) {
            this.clientID = clientID;
            this.classID = classID;
            this.classDescriptionID = classDescriptionID;
            this.startDateTime = startDateTime;
            // endDateTime must be non-null when wholeEndDay is set, since the Calendar is built
            // from it. Example: an end of 14:00:00 becomes 23:59:59 of that same day; milliseconds
            // are kept, but the request format drops them anyway.
            if (wholeEndDay) {
                // Uses the default time zone, the same one element formats in, so the day widened
                // here is the day written out.
                Calendar end = Calendar.getInstance();
                end.setTime(endDateTime);
                end.set(Calendar.HOUR_OF_DAY, 23);
                end.set(Calendar.MINUTE, 59);
                end.set(Calendar.SECOND, 59);
                endDateTime = end.getTime();
            }
            // Assigned after the adjustment so the final field holds the widened value.
            this.endDateTime = endDateTime;
            this.programIDs = programIDs;
            this.hideCanceledClasses = hideCanceledClasses;
        }
    }

    public static class GetClientsParam {
        private final String clientId;
        private final boolean retrieveStoredCC;

        public GetClientsParam(String clientId, boolean retrieveStoredCC) {
            this.clientId = clientId;
            this.retrieveStoredCC = retrieveStoredCC;
        }
    }

    public static class AddClientsToClassesParam {
        private final String clientId;
        /**
         * Joined with commas into one ClassIDs element, e.g. {12, 34} becomes 12,34.
         */
        private final Integer[] classIds;
        private final boolean addToWaitList;
        private final boolean sendEmail;

        public AddClientsToClassesParam(String clientId, Integer[] classIds, boolean addToWaitList,
                boolean sendEmail) {
            this.clientId = clientId;
            this.classIds = classIds;
            this.addToWaitList = addToWaitList;
            this.sendEmail = sendEmail;
        }
    }

    public static class ValidateLoginParam {
        private final String username;
        private final String password;

        public ValidateLoginParam(String username, String password) {
            this.username = username;
            this.password = password;
        }
    }

    public static class LoginWithFacebookParam {
        private final String facebookId;

        public LoginWithFacebookParam(String facebookId) {
            this.facebookId = facebookId;
        }
    }

    public static class GetClassScheduleParam {
        private final Integer classScheduleId;
        private final Date startDate;
        private final Date endDate;

        public GetClassScheduleParam(Integer classScheduleId, Date startDate, Date endDate) {
            this.classScheduleId = classScheduleId;
            this.startDate = startDate;
            this.endDate = endDate;
        }
    }

    public static class GetWaitlistEntriesParam {
        private final String clientId;

        public GetWaitlistEntriesParam(String clientId) {
            this.clientId = clientId;
        }
    }

    /**
     * Fields are concatenated in this order inside Request. Nulls drop out, so a call by class id
     * has no ClassDescriptionID element and a call by description has no ClassID.
     */
    public static String buildGetClassesSoapMessage(GymCredentials gymCreds, GetClassesParam param) {
        return envelope("GetClasses", gymCreds, element("ClientID", param.clientID)
                + element("ClassID", param.classID)
                + element("ClassDescriptionID", param.classDescriptionID)
                + element("StartDateTime", param.startDateTime)
                + element("EndDateTime", param.endDateTime)
                + element("ProgramIDs", param.programIDs)
                + element("HideCanceledClasses", param.hideCanceledClasses));
    }

    public static String buildGetClientsSoapMessage(GymCredentials gymCreds, GetClientsParam param) {
        return envelope("GetClients", gymCreds, element("ClientID", param.clientId)
                + element("RetrieveStoredCC", param.retrieveStoredCC));
    }

    public static String buildAddClientsToClassesSoapMessage(GymCredentials gymCreds, AddClientsToClassesParam param) {
        // An empty array still gives an empty ClassIDs element, because the joined string is empty
        // rather than null.
        return envelope("AddClientsToClasses", gymCreds, element("ClientID", param.clientId)
                + element("ClassIDs", TextUtils.join(",", param.classIds))
                + element("Waitlist", param.addToWaitList)
                + element("SendEmail", param.sendEmail));
    }

    public static String buildValidateLoginSoapMessage(GymCredentials gymCreds, ValidateLoginParam param) {
        // The password is sent as escaped text inside the body, like any other field.
        return envelope("ValidateLogin", gymCreds, element("Username", param.username)
                + element("Password", param.password));
    }

    public static String buildLoginWithFacebookSoapMessage(GymCredentials gymCreds, LoginWithFacebookParam param) {
        return envelope("LoginWithFacebook", gymCreds, element("FacebookID", param.facebookId));
    }

    /**
     * Actions without fields pass an empty string, so Request holds only SourceCredentials.
     */
    public static String buildGetClientModeTabsSoapMessage(GymCredentials gymCreds) {
        return envelope("GetClientModeTabs", gymCreds, "");
    }

    public static String buildGetLocationMBOSettingsSoapMessage(GymCredentials gymCreds) {
        return envelope("GetLocationMBOSettings", gymCreds, "");
    }

    public static String buildGetLocationsSoapMessage(GymCredentials gymCreds) {
        return envelope("GetLocations", gymCreds, "");
    }

    public static String buildGetStudioBillingInfoRequiredSoapMessage(GymCredentials gymCreds) {
        return envelope("GetStudioBillingInfoRequired", gymCreds, "");
    }

    public static String buildGetClassScheduleSoapMessage(GymCredentials gymCreds, GetClassScheduleParam param) {
        // Sent under the action name GetClassSchedules. StartDate and EndDate use the same
        // date-time format as every other Date.
        return envelope("GetClassSchedules", gymCreds, element("ClassScheduleID", param.classScheduleId)
                + element("StartDate", param.startDate)
                + element("EndDate", param.endDate));
    }

    public static String buildGetWaitlistEntriesSoapMessage(GymCredentials gymCreds, GetWaitlistEntriesParam param) {
        return envelope("GetWaitlistEntries", gymCreds, element("ClientID", param.clientId));
    }

    /**
     * Nests the fields as soap:Envelope, soap:Body, the action element, then Request, with
     * SourceCredentials always first. The action name is inserted without escaping. A null
     * credential value is omitted like any other null field.
     */
    private static String envelope(String action, GymCredentials gymCreds, String fields) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<" + action + "><Request><SourceCredentials>"
                + element("SourceName", gymCreds.getSourceName())
                + element("SourcePassword", gymCreds.getSourcePassword())
                + element("SiteID", gymCreds.getSiteId())
                + "</SourceCredentials>" + fields + "</Request></" + action + "></soap:Body></soap:Envelope>";
    }

    /**
     * An element with the value as text, dates as "yyyy-MM-ddTHH:mm:ss"; none for a null value.
     */
    private static String element(String name, Object value) {
        // Null means not sent: the element vanishes rather than appearing empty. An empty string
        // is not null, so it still yields an empty element.
        if (value == null) {
            return "";
        }
        // A new formatter is made on each call, since SimpleDateFormat holds mutable state and
        // must not be shared between threads. Locale.US keeps the digits ASCII.
        String text = value instanceof Date
                ? new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US).format((Date) value)
                : String.valueOf(value);
        // htmlEncode escapes characters such as < and &, so a value cannot break the XML; a value
        // containing & goes out as &amp;.
        return "<" + name + ">" + TextUtils.htmlEncode(text) + "</" + name + ">";
    }
}
