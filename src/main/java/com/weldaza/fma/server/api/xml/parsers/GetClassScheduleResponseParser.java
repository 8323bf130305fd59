/*
 * Reads one ClassSchedule from the Result into a GetClassScheduleResponse. Its seven DayX flags
 * become a boolean array and its times become Dates. Without a ClassSchedule element nothing is
 * set.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.GetClassScheduleResponse;
import com.weldaza.fma.model.ClassSchedule;

import java.text.ParseException;

import org.w3c.dom.Element;

/**
 * Parses the answer into a GetClassScheduleResponse.
 */
public class GetClassScheduleResponseParser extends BaseMindBodyResponseParser<GetClassScheduleResponse> {

    public static GetClassScheduleResponseParser getParser() {
        return new GetClassScheduleResponseParser();
    }

    @Override
    protected GetClassScheduleResponse parseResult(Element result) throws ParseException {
        GetClassScheduleResponse response = new GetClassScheduleResponse();
        Element schedule = child(result, "ClassSchedule");
        if (schedule != null) {
            // Sunday comes first, so runs[0] holds DaySunday and runs[6] holds DaySaturday. A
            // missing day tag reads as false.
            String[] days = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
            boolean[] runs = new boolean[days.length];
            for (int i = 0; i < days.length; i++) {
                runs[i] = bool(schedule, "Day" + days[i]);
            }
            // StartTime is parsed with the full date-time pattern, so it must carry a date part
            // too.
            response.setClassSchedule(new ClassSchedule(integer(schedule, "ID"), runs,
                    date(schedule, "StartTime"), date(schedule, "StartDate"), date(schedule, "EndDate")));
        }
        return response;
    }
}
