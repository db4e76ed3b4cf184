/*
 * Checks that TimeUnitComparator orders the prettytime units from shortest to longest, whatever
 * order they start in.
 */
package org.ocpsoft.prettytime.units;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import org.ocpsoft.prettytime.TimeUnit;

public class TimeUnitComparatorTest {

    @Test
    public void ordersUnitsByTheirLength() {
        List<TimeUnit> units = new ArrayList<>(Arrays.<TimeUnit>asList(new Century(), new Week(), new Millisecond(),
                new Year(), new Second(), new Month(), new Hour(), new Millennium(), new Day(), new Decade(), new Minute()));
        // A constant seed gives the same shuffled start on every run, so a failure can be
        // repeated.
        Collections.shuffle(units, new java.util.Random(7));
        Collections.sort(units, new TimeUnitComparator());

        StringBuilder names = new StringBuilder();
        for (TimeUnit unit : units) {
            // Each unit's toString is expected to give its class name.
            names.append(unit).append(' ');
        }
        assertEquals("Millisecond Second Minute Hour Day Week Month Year Decade Century Millennium ", names.toString());
        // JustNow is expected to compare equal to Millisecond.
        assertEquals(0, new TimeUnitComparator().compare(new JustNow(), new Millisecond()));
    }
}
