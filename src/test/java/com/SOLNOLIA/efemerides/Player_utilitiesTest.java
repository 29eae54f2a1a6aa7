/*
 * Checks both conversions of Player_utilities on exact values and on a zero duration.
 */
package com.SOLNOLIA.efemerides;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The seek bar's conversions: 0-100 against the duration in ms. */
public class Player_utilitiesTest {
    private final Player_utilities utils = new Player_utilities();

    @Test
    public void convertsBetweenMillisecondsAndTheBarScale() {
        assertEquals(50, utils.getProgressPercentage(1500, 3000));
        assertEquals(100, utils.getProgressPercentage(3000, 3000));
        assertEquals(1500, utils.progressToTimer(50, 3000));
        // Full progress of a long duration gives back the whole duration, computed in long as 100
        // * 3000000 / 100.
        assertEquals(3000000, utils.progressToTimer(100, 3000000));
    }

    @Test
    public void aTotalOfZeroGivesZero() {
        assertEquals(0, utils.getProgressPercentage(0, 0));
        // progressToTimer has no zero check; 50 * 0 / 100 is simply 0.
        assertEquals(0, utils.progressToTimer(50, 0));
    }
}
