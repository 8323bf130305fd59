/*
 * Answers each SOAP request from the JSON data given to the constructor: handle cuts the
 * SOAPAction down to its last path segment, checks the source name and password and then the site,
 * and wraps the payload in a Success or error result envelope. Bookings are added by writing into
 * that same JSON object, so they last only as long as it does and are shared by every call on this
 * instance. An unknown action, or an envelope without a Request element, gets a SOAP fault with
 * HTTP status 500.
 */
package com.weldaza.fma.stub;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the studio's SOAP services (ClientService, ClassService, SiteService): reads the
 * request envelope that the app's SoapMessageBuilder writes and computes the answer from the
 * site's data, in the shape the app's parsers read. A class is one day of a schedule; its id is
 * the schedule id times 1,000,000 plus the day's epoch day, so ids stay the same between calls.
 * Bookings are kept in the site's "bookings" object: class id to the booked client ids.
 */
class StubSoapService {

    static final int INVALID_PASSWORD_STATUS = 401;

    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    static class Answer {
        final int status;
        final String body;

        Answer(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }

    private final JSONObject data;

    StubSoapService(JSONObject data) {
        this.data = data;
    }

    Answer handle(String soapAction, String envelope) throws Exception {
        String action = soapAction == null ? "" : soapAction.replaceAll("^\"|\"$", "");
        action = action.substring(action.lastIndexOf('/') + 1);
        Element request = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(envelope.getBytes(StandardCharsets.UTF_8)))
                .getElementsByTagName("Request").item(0);
        if (request == null) {
            return fault("No Request element");
        }
        StringBuilder out = new StringBuilder();
        JSONObject site = data.getJSONObject("sites").optJSONObject(text(request, "SiteID"));
        JSONObject source = data.getJSONObject("source");
        if (!source.getString("name").equals(text(request, "SourceName"))
                || !source.getString("password").equals(text(request, "SourcePassword"))) {
            return result(action, 200, "InvalidCredentials", 101, "Invalid source credentials", out);
        }
        if (site == null) {
            return result(action, 200, "InvalidParameters", 102, "Invalid site " + text(request, "SiteID"), out);
        }
        switch (action) {
            case "ValidateLogin": {
                JSONObject client = find(site.getJSONArray("clients"), "username", text(request, "Username"));
                if (client == null || !client.getString("password").equals(text(request, "Password"))) {
                    return result(action, INVALID_PASSWORD_STATUS, "InvalidCredentials", 104, "Invalid username or password", out);
                }
                client(out, client, false);
                return success(action, out);
            }
            case "LoginWithFacebook": {
                JSONObject client = find(site.getJSONArray("clients"), "facebookId", text(request, "FacebookID"));
                if (client == null) {
                    return result(action, 200, "InvalidParameters", 105, "No client with this Facebook id", out);
                }
                client(out, client, false);
                return success(action, out);
            }
            case "GetClients": {
                JSONObject client = find(site.getJSONArray("clients"), "id", text(request, "ClientID"));
                if (client == null) {
                    return result(action, 200, "InvalidParameters", 201, "Client not found", out);
                }
                client(out, client, Boolean.parseBoolean(text(request, "RetrieveStoredCC")));
                return success(action, out);
            }
            case "GetClientModeTabs":
                out.append("<Tabs>");
                for (JSONObject tab : objects(site.getJSONArray("tabs"))) {
                    out.append("<Tab>").append(el("ID", tab.get("id"))).append(el("Name", tab.get("name")))
                            .append(el("ProgramIDs", tab.get("programIDs"))).append("</Tab>");
                }
                return success(action, out.append("</Tabs>"));
            case "GetLocationMBOSettings":
                out.append("<Settings>").append(el("SubsInRed", site.getBoolean("subsInRed"))).append("</Settings>");
                return success(action, out);
            case "GetLocations":
                out.append("<Locations>");
                for (JSONObject location : objects(site.getJSONArray("locations"))) {
                    out.append("<Location>").append(el("ID", location.get("id"))).append(el("Name", location.get("name")))
                            .append(el("Latitude", location.opt("latitude"))).append(el("Longitude", location.opt("longitude")))
                            .append("</Location>");
                }
                return success(action, out.append("</Locations>"));
            case "GetStudioBillingInfoRequired":
                out.append("<ClientAlerts>");
                for (JSONObject alert : objects(site.getJSONArray("alerts"))) {
                    out.append("<ClientAlert>").append(el("Name", alert.get("name"))).append("</ClientAlert>");
                }
                return success(action, out.append("</ClientAlerts>"));
            case "GetClasses":
                return getClasses(action, site, request, out);
            case "GetClassSchedules": {
                JSONObject schedule = find(site.getJSONArray("schedules"), "id", text(request, "ClassScheduleID"));
                if (schedule == null) {
                    return result(action, 200, "InvalidParameters", 301, "Class schedule not found", out);
                }
                List<String> days = strings(schedule.getJSONArray("days"));
                out.append("<ClassSchedule>").append(el("ID", schedule.get("id")));
                for (DayOfWeek day : DayOfWeek.values()) {
                    String name = day.name().charAt(0) + day.name().substring(1).toLowerCase();
                    out.append(el("Day" + name, days.contains(day.name())));
                }
                LocalDate start = LocalDate.parse(schedule.getString("startDate"));
                out.append(el("StartTime", start.atTime(LocalTime.parse(schedule.getString("startTime")))))
                        .append(el("StartDate", start.atStartOfDay()))
                        .append(el("EndDate", LocalDate.parse(schedule.getString("endDate")).atStartOfDay()))
                        .append("</ClassSchedule>");
                return success(action, out);
            }
            case "GetWaitlistEntries":
                out.append("<WaitlistEntries>");
                for (JSONObject entry : objects(site.getJSONArray("waitlist"))) {
                    if (entry.getString("clientId").equals(text(request, "ClientID"))) {
                        long day = LocalDate.now().plusDays(entry.getInt("daysFromToday")).toEpochDay();
                        out.append("<WaitlistEntry>").append(el("ID", entry.get("id")))
                                .append(el("ClassID", entry.getInt("scheduleId") * 1_000_000L + day)).append("</WaitlistEntry>");
                    }
                }
                return success(action, out.append("</WaitlistEntries>"));
            case "AddClientsToClasses":
                return addClientsToClasses(action, site, request, out);
            default:
                return fault("Unknown SOAPAction " + soapAction);
        }
    }

    private Answer getClasses(String action, JSONObject site, Element request, StringBuilder out) throws JSONException {
        String clientId = text(request, "ClientID");
        String classId = text(request, "ClassID");
        String descriptionId = text(request, "ClassDescriptionID");
        String programIds = text(request, "ProgramIDs");
        boolean hideCanceled = Boolean.parseBoolean(text(request, "HideCanceledClasses"));
        LocalDateTime from = LocalDateTime.parse(text(request, "StartDateTime"));
        LocalDateTime to = LocalDateTime.parse(text(request, "EndDateTime"));
        out.append("<Classes>");
        for (JSONObject schedule : objects(site.getJSONArray("schedules"))) {
            JSONObject description = find(site.getJSONArray("descriptions"), "id", schedule.getString("descriptionId"));
            if (descriptionId != null && !descriptionId.equals(description.getString("id"))
                    || programIds != null && !Arrays.asList(programIds.split(",")).contains(description.getString("programId"))
                    || hideCanceled && schedule.getBoolean("canceled")) {
                continue;
            }
            for (LocalDate day = from.toLocalDate(); !day.isAfter(to.toLocalDate()); day = day.plusDays(1)) {
                long id = classId(schedule, day);
                LocalDateTime start = day.atTime(LocalTime.parse(schedule.getString("startTime")));
                if (id > 0 && (classId == null || classId.equals(String.valueOf(id)))
                        && !start.isBefore(from) && !start.isAfter(to)) {
                    classData(out, site, schedule, description, day, clientId, null);
                }
            }
        }
        return success(action, out.append("</Classes>"));
    }

    private Answer addClientsToClasses(String action, JSONObject site, Element request, StringBuilder out) throws JSONException {
        String clientId = text(request, "ClientID");
        if (find(site.getJSONArray("clients"), "id", clientId) == null) {
            return result(action, 200, "InvalidParameters", 201, "Client not found", out);
        }
        JSONObject bookings = site.optJSONObject("bookings");
        if (bookings == null) {
            site.put("bookings", bookings = new JSONObject());
        }
        boolean allBooked = true;
        out.append("<Classes>");
        for (String id : text(request, "ClassIDs").split(",")) {
            long classId = Long.parseLong(id);
            JSONObject schedule = find(site.getJSONArray("schedules"), "id", String.valueOf(classId / 1_000_000));
            LocalDate day = LocalDate.ofEpochDay(classId % 1_000_000);
            if (schedule == null || classId(schedule, day) != classId) {
                allBooked = false;
                out.append("<Class>").append(el("ID", id)).append("<Messages>")
                        .append(el("string", "Class " + id + " not found")).append("</Messages></Class>");
                continue;
            }
            JSONArray booked = bookings.optJSONArray(id);
            String message = null;
            if (schedule.getBoolean("canceled")) {
                message = "The class is canceled";
            } else if (booked != null && strings(booked).contains(clientId)) {
                message = "The client is already booked into this class";
            } else if (totalBooked(site, schedule, id) >= schedule.getInt("capacity")) {
                message = "The class is full";
            } else {
                if (booked == null) {
                    bookings.put(id, booked = new JSONArray());
                }
                booked.put(clientId);
            }
            allBooked &= message == null;
            JSONObject description = find(site.getJSONArray("descriptions"), "id", schedule.getString("descriptionId"));
            classData(out, site, schedule, description, day, clientId, message);
        }
        out.append("</Classes>");
        return allBooked ? success(action, out) : result(action, 200, "FailedAction", 601, "Not every class was booked", out);
    }

    /**
     * The id of the schedule's class on the day, or 0 when the schedule has none that day.
     */
    private static long classId(JSONObject schedule, LocalDate day) throws JSONException {
        boolean active = !day.isBefore(LocalDate.parse(schedule.getString("startDate")))
                && !day.isAfter(LocalDate.parse(schedule.getString("endDate")))
                && strings(schedule.getJSONArray("days")).contains(day.getDayOfWeek().name());
        return active ? schedule.getInt("id") * 1_000_000L + day.toEpochDay() : 0;
    }

    private static int totalBooked(JSONObject site, JSONObject schedule, String classId) throws JSONException {
        JSONObject bookings = site.optJSONObject("bookings");
        JSONArray booked = bookings != null ? bookings.optJSONArray(classId) : null;
        return schedule.getInt("booked") + (booked != null ? booked.length() : 0);
    }

    /**
     * A class; with a message (from AddClientsToClasses) it also lists the asking client.
     */
    private void classData(StringBuilder out, JSONObject site, JSONObject schedule, JSONObject description,
            LocalDate day, String clientId, String message) throws JSONException {
        String id = String.valueOf(classId(schedule, day));
        JSONObject bookings = site.optJSONObject("bookings");
        JSONArray booked = bookings != null ? bookings.optJSONArray(id) : null;
        boolean enrolled = booked != null && clientId != null && strings(booked).contains(clientId);
        out.append("<Class>").append(el("ID", id)).append(el("ClassScheduleID", schedule.get("id")))
                .append(el("StartDateTime", day.atTime(LocalTime.parse(schedule.getString("startTime")))))
                .append(el("EndDateTime", day.atTime(LocalTime.parse(schedule.getString("endTime")))))
                .append("<ClassDescription>").append(el("ID", description.get("id")))
                .append(el("Name", description.get("name"))).append(el("ProgramID", description.get("programId")))
                .append(el("Workshop", description.get("workshop"))).append("</ClassDescription>")
                .append(el("Staff", schedule.get("staff")))
                .append(el("Substitute", schedule.optBoolean("substitute"))).append(el("MaxCapacity", schedule.get("capacity")))
                .append(el("TotalBooked", totalBooked(site, schedule, id)))
                .append(el("IsCanceled", schedule.get("canceled")))
                .append(el("IsEnrolled", enrolled));
        if (message != null || enrolled) {
            out.append("<Clients>");
            client(out, find(site.getJSONArray("clients"), "id", clientId), false);
            out.append("</Clients>");
        }
        if (message != null) {
            out.append("<Messages>").append(el("string", message)).append("</Messages>");
        }
        out.append("</Class>");
    }

    private static void client(StringBuilder out, JSONObject client, boolean withCard) throws JSONException {
        out.append("<Client>").append(el("ID", client.get("id"))).append(el("FirstName", client.get("firstName")))
                .append(el("LastName", client.get("lastName"))).append(el("Inactive", client.get("inactive")));
        if (withCard) {
            out.append(el("CreditCardLastFour", client.opt("creditCard")));
        }
        out.append("</Client>");
    }

    private static Answer success(String action, StringBuilder payload) {
        return result(action, 200, "Success", 200, null, payload);
    }

    private static Answer result(String action, int httpStatus, String status, int errorCode, String message,
            StringBuilder payload) {
        return new Answer(httpStatus, "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<" + action + "Response><" + action + "Result>" + el("Status", status) + el("ErrorCode", errorCode)
                + (message != null ? "<Messages>" + el("string", message) + "</Messages>" : "")
                + payload + "</" + action + "Result></" + action + "Response></soap:Body></soap:Envelope>");
    }

    private static Answer fault(String message) {
        return new Answer(500, "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><soap:Fault>"
                + el("faultcode", "soap:Client") + el("faultstring", message) + "</soap:Fault></soap:Body></soap:Envelope>");
    }

    /**
     * An element with the value as text; a null or JSON null value gives an empty element.
     */
    private static String el(String name, Object value) {
        String text = value == null || JSONObject.NULL.equals(value) ? ""
                : value instanceof LocalDateTime ? DATE_TIME.format((LocalDateTime) value) : String.valueOf(value);
        return "<" + name + ">" + text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                + "</" + name + ">";
    }

    /**
     * The text of the first descendant with the tag, or null when there is none.
     */
    private static String text(Element parent, String tag) {
        NodeList nodes = parent.getElementsByTagName(tag);
        return nodes.getLength() > 0 ? nodes.item(0).getTextContent() : null;
    }

    private static JSONObject find(JSONArray array, String key, String value) throws JSONException {
        for (JSONObject object : objects(array)) {
            if (value != null && value.equals(object.optString(key, null))) {
                return object;
            }
        }
        return null;
    }

    private static List<JSONObject> objects(JSONArray array) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    private static List<String> strings(JSONArray array) throws JSONException {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }
}
