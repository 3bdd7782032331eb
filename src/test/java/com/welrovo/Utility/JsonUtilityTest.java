/*
 * Plain JUnit checks that JsonUtility and AlarmDataJSON turn alarm data into JSON and back without
 * losing fields. One test round-trips an AlarmInstance with its nested clock and repeater. The
 * other round-trips AlarmDataJSON and shows that fields missing from the string read as zero.
 */
package com.welrovo.Utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welrovo.alarm.AlarmDataJSON;
import com.welrovo.alarm.AlarmInstance;

import org.junit.Test;

public class JsonUtilityTest {

    @Test
    public void alarmSurvivesRoundTrip() {
        AlarmInstance alarm = new AlarmInstance(7, 30, 5, true);
        alarm.ID = 4;
        alarm.repeater.isMonday = true;

        // FromJson's result is cast back to AlarmInstance before its fields are compared.
        AlarmInstance back = (AlarmInstance) JsonUtility.FromJson(JsonUtility.ToJson(alarm), AlarmInstance.class);

        assertEquals(4, back.ID);
        assertEquals(30, back.clock.minute);
        assertEquals(5, back.snoozeTime);
        assertTrue(back.isActive);
        assertTrue(back.repeater.isMonday);
    }

    @Test
    public void alarmDataJsonRoundTripAndPartialStringGivesZeros() {
        AlarmDataJSON back = AlarmDataJSON.FromJSON(AlarmDataJSON.ToJSON(1, 2026, 11, 12, 6, 45, 30));
        assertEquals(1, back.alarmID);
        assertEquals(2026, back.year);
        assertEquals(11, back.month);
        assertEquals(30, back.second);

        // Only alarmID and hour are present. Year and minute come back as 0 rather than causing a
        // failure.
        AlarmDataJSON partial = AlarmDataJSON.FromJSON("{\"alarmID\":3,\"hour\":8}");
        assertEquals(3, partial.alarmID);
        assertEquals(8, partial.hour);
        assertEquals(0, partial.year);
        assertEquals(0, partial.minute);
    }
}
