/*
 * Orders maps by their "last_time" value parsed as a double, newest first: map2 is compared to
 * map1, so 5 sorts before 3.
 */
package com.zalnera.onetimer.utils;

import java.util.Comparator;
import java.util.Map;

public class MapTimeComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        Map<String, Object> map1 = (Map<String, Object>) o1;
        Map<String, Object> map2 = (Map<String, Object>) o2;
        return Double.compare(Double.parseDouble(map2.get("last_time").toString()), Double.parseDouble(map1.get("last_time").toString()));
    }
}
