package com.zalnera.onetimer;

import static org.junit.Assert.assertEquals;

import com.heytap.mcssdk.f.c_2;

import org.junit.Test;

/** The time texts the timing, note and share screens show (c_2): units and formats. */
public class TimeTextTest {
    @Test
    public void durationsAndDatesInTheirUnits() {
        assertEquals("01:15", c_2.formatClock(75));
        assertEquals("1:02:05", c_2.formatClock(3725));
        assertEquals("00:15", c_2.formatClock(15000, false)); // a player position in ms
        assertEquals("00:01:15", c_2.formatHms(75));
        assertEquals("30分钟", c_2.formatMinutes(30));
        assertEquals("1小时30分钟", c_2.formatMinutes(90));
        assertEquals("1.5", c_2.hoursBetween(7200, 1800));
        // stored times are Unix seconds, System.currentTimeMillis() is ms: the same day either way
        assertEquals(c_2.formatTime(1700000000000L, "yyyy年MM月dd日"), c_2.formatTime(1700000000L, "yyyy年MM月dd日"));
        assertEquals(1700000000L, c_2.toUnixSeconds(1700000000123L));
    }
}
