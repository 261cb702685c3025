package com.calledor.ksmcb.common;

import java.util.Arrays;
import java.util.List;

/**
 * Alarm choices numbered by their position from 1; a stored number is read back as an index into getAlarmSetList(),
 * so index 0 is the entry for "no alarm stored" and the first entry's number picks the 10-minute reminder.
 */
public class AlarmSetDTO {
    private final int no;
    private final String name;
    private final int minute;

    private AlarmSetDTO(int no, String name, int minute) {
        this.no = no;
        this.name = name;
        this.minute = minute;
    }

    /**
     * Returns a new fixed-size list on each call; add and remove throw
     * UnsupportedOperationException. Numbers must run from 1 in list order.
     */
    public static List<AlarmSetDTO> getAlarmSetList() {
        return Arrays.asList(new AlarmSetDTO(1, "없음", 0), new AlarmSetDTO(2, "10분 전", 10));
    }

    public int getNo() {
        return no;
    }

    public String getName() {
        return name;
    }

    /** Minutes before the start at which the alarm fires. */
    public int getMinute() {
        return minute;
    }
}
