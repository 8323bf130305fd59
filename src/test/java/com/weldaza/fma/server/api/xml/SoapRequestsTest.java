/*
 * Exercises the SOAP requests against the stub with site -99. It covers login, class lists by date
 * range, by description and by single class, booking classes, and the two error paths. setUp
 * builds a window from tomorrow to six days after it. Each helper sends a request with one Answer
 * as both listeners and then waits. names turns classes into a set of names, adding " canceled" to
 * canceled ones, so the checks don't depend on order.
 */
package com.weldaza.fma.server.api.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.weldaza.fma.StubServerTestBase;
import com.weldaza.fma.model.AddClientsToClassesResponse;
import com.weldaza.fma.model.ClassData;
import com.weldaza.fma.model.GetClassesResponse;
import com.weldaza.fma.model.GetLocationsResponse;
import com.weldaza.fma.model.ValidateLoginResponse;
import com.weldaza.fma.server.utils.Endpoint;

import java.util.Calendar;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;

public class SoapRequestsTest extends StubServerTestBase {

    private Date tomorrow;
    private Date inAWeek;

    @Before
    public void setUp() {
        useSite("-99");
        Calendar calendar = Calendar.getInstance();
        // Hour and minute are zeroed, but seconds and milliseconds keep their current values. Run
        // at 15:42:17.500 on day D, this gives tomorrow as D+1 at 00:00:17.500 and inAWeek as D+7
        // at the same time.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        tomorrow = calendar.getTime();
        calendar.add(Calendar.DAY_OF_YEAR, 6);
        inAWeek = calendar.getTime();
    }

    /**
     * A wrong password comes back in the error, not the response, so the whole Answer is returned.
     */
    private Answer<ValidateLoginResponse> login(String username, String password) throws InterruptedException {
        Answer<ValidateLoginResponse> answer = new Answer<>();
        new AsyncValidateLoginRequest(username, password, answer, answer).execute();
        return answer.await();
    }

    private List<ClassData> classes(boolean showWorkshops, boolean hideCanceled) throws InterruptedException {
        Answer<GetClassesResponse> answer = new Answer<>();
        // The two booleans choose whether workshops are included and whether canceled classes are
        // hidden, as the range test checks.
        new AsyncGetClassesRequest("100", showWorkshops, hideCanceled, tomorrow, inAWeek, "1,2", answer, answer).execute();
        return answer.await().response.getClasses();
    }

    /**
     * A canceled class and an open class of the same name stay separate entries, for example
     * "Yoga" and "Yoga canceled".
     */
    private static Set<String> names(List<ClassData> classes) {
        Set<String> names = new HashSet<>();
        for (ClassData classData : classes) {
            names.add(classData.getClassDescription().getName() + (classData.getClassState() == ClassData.ClassRowState.CANCELED ? " canceled" : ""));
        }
        return names;
    }

    @Test
    public void validateLoginChecksThePassword() throws Exception {
        ValidateLoginResponse jane = login("jane", "secret").response;
        assertTrue(jane.isSuccess());
        assertEquals("100", jane.getClient().getId());
        assertFalse(jane.getClient().getInactive());

        Answer<ValidateLoginResponse> wrong = login("jane", "wrong");
        assertNull(wrong.response);
        // A wrong password arrives as an error whose HTTP status is the request's
        // INVALID_PASSWORD_STATUS_CODE.
        assertEquals(AsyncValidateLoginRequest.INVALID_PASSWORD_STATUS_CODE, wrong.error.networkResponse.statusCode);

        // An inactive client still validates; the inactive state is only a flag on the client.
        assertTrue(login("old", "old").response.getClient().getInactive());
    }

    @Test
    public void classesByRangeFilterCanceledClassesAndWorkshops() throws Exception {
        List<ClassData> classes = classes(false, true);
        assertEquals(new HashSet<>(Arrays.asList("Yoga", "Spin")), names(classes));
        for (ClassData classData : classes) {
            // Each class starts no earlier than tomorrow and within the day that begins at
            // inAWeek. 24 * 3600 * 1000L is one day in milliseconds, so a class on the window's
            // last day still passes.
            assertFalse(classData.getStartDateTime().before(tomorrow));
            assertTrue(classData.getStartDateTime().getTime() < inAWeek.getTime() + 24 * 3600 * 1000L);
        }
        // With workshops shown and canceled classes kept, the workshop and the canceled Yoga class
        // join the set.
        assertEquals(new HashSet<>(Arrays.asList("Yoga", "Spin", "Nutrition Workshop", "Yoga canceled")),
                names(classes(true, false)));
    }

    @Test
    public void classesByDescriptionAndBookingThem() throws Exception {
        Answer<GetClassesResponse> yoga = new Answer<>();
        // This overload takes a number instead of the date flags; for 10 the stub returns the open
        // and the canceled Yoga class.
        new AsyncGetClassesRequest("100", false, tomorrow, inAWeek, 10, yoga, yoga).execute();
        List<ClassData> classes = yoga.await().response.getClasses();
        assertEquals(new HashSet<>(Arrays.asList("Yoga", "Yoga canceled")), names(classes));
        ClassData open = null;
        // Picks the last AVAILABLE class, which the booking below must accept.
        for (ClassData classData : classes) {
            if (classData.getClassState() == ClassData.ClassRowState.AVAILABLE) {
                open = classData;
            }
        }
        assertNotNull(open);
        // Kept so the test can check that the booked count rises by exactly one.
        int booked = open.getTotalBooked();

        Answer<GetClassesResponse> spin = new Answer<>();
        new AsyncGetClassesRequest("100", false, tomorrow, inAWeek, 11, spin, spin).execute();
        ClassData full = spin.await().response.getClasses().get(0);
        assertEquals(ClassData.ClassRowState.FULL, full.getClassState());

        Answer<AddClientsToClassesResponse> add = new Answer<>();
        // Books the open class and the full class in one call. The response as a whole is not a
        // success, but its classes follow the order of the ids and each carries its own messages.
        new AsyncAddClientsToClassesRequest("100", new Integer[] {open.getId(), full.getId()}, false, false, add, add).execute();
        AddClientsToClassesResponse response = add.await().response;
        assertFalse(response.isSuccess());
        assertTrue(response.getClasses().get(0).getMergedMessages().isEmpty());
        assertEquals("100", response.getClasses().get(0).getClients().get(0).getId());
        assertEquals("The class is full", response.getClasses().get(1).getMergedMessages().get(0));

        Answer<GetClassesResponse> after = new Answer<>();
        // This overload fetches a single class by its id and start time.
        new AsyncGetClassesRequest("100", open.getId(), open.getStartDateTime(), after, after).execute();
        ClassData bookedClass = after.await().response.getClasses().get(0);
        assertEquals(ClassData.ClassRowState.ENROLLED, bookedClass.getClassState());
        assertEquals(booked + 1, (int) bookedClass.getTotalBooked());

        Answer<AddClientsToClassesResponse> again = new Answer<>();
        // Booking the same class again is refused through a message on the class, not an error.
        new AsyncAddClientsToClassesRequest("100", new Integer[] {open.getId()}, false, false, again, again).execute();
        assertEquals("The client is already booked into this class",
                again.await().response.getClasses().get(0).getMergedMessages().get(0));
    }

    @Test
    public void nonSuccessGoesToTheErrorListenerOnlyWhenAsked() throws Exception {
        // Site -1 makes the stub answer with the non-success message "Invalid site -1".
        useSite("-1");
        Answer<GetLocationsResponse> locations = new Answer<>();
        // GetLocations turns the non-success result into an error that carries the server's
        // message.
        new AsyncGetLocationsRequest(locations, locations).execute();
        assertNull(locations.await().response);
        assertEquals("Invalid site -1", locations.error.getMessage());

        Answer<AddClientsToClassesResponse> add = new Answer<>();
        new AsyncAddClientsToClassesRequest("100", new Integer[] {1}, false, false, add, add).execute();
        // AddClientsToClasses instead delivers the unsuccessful response to the success listener,
        // with its error messages merged into one string.
        assertFalse(add.await().response.isSuccess());
        assertEquals("Invalid site -1", add.response.getMergedErrorMessages());
    }

    @Test
    public void soapFaultAndHttpErrorReachTheErrorListener() throws Exception {
        Answer<GetLocationsResponse> fault = new Answer<>();
        // Overriding the SOAP action makes the stub answer with a SOAP fault, which arrives as an
        // error with HTTP status 500.
        new AsyncGetLocationsRequest(fault, fault) {
            @Override
            protected String getSoapAction() {
                return "http://clients.mindbodyonline.com/api/0_5/NoSuchAction";
            }
        }.execute();
        assertEquals(500, fault.await().error.networkResponse.statusCode);

        // Pointing the SOAP endpoint at an unknown path gives a 404. The base class's startServer
        // sets the endpoint again before the next test.
        Endpoint.MOCK.soap = server.getUrl() + "/missing";
        Answer<GetLocationsResponse> missing = new Answer<>();
        new AsyncGetLocationsRequest(missing, missing).execute();
        assertEquals(404, missing.await().error.networkResponse.statusCode);
    }
}
