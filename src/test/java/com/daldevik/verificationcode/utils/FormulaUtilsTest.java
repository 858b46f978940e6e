/*
 * Checks DateUtils' five-minute window and its Shanghai-clock formatting against the real clock.
 * It also checks the time array FormulaUtils builds from the window start, and one code from
 * FormulaUtils.getPwd that was worked out by hand. The @Before wait keeps at least 2000 ms left in
 * the window, so the several clock reads in one test fall in the same window.
 */
package com.daldevik.verificationcode.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;

public class FormulaUtilsTest {

    private static final long WINDOW = 300000;

    @Before
    public void awayFromWindowEnd() throws InterruptedException {
        while (WINDOW - System.currentTimeMillis() % WINDOW < 2000) {
            Thread.sleep(100);
        }
    }

    @Test
    public void windowIsAlignedToFiveMinutesAndHoldsNow() {
        long before = System.currentTimeMillis();
        long start = DateUtils.getTiming();
        long left = DateUtils.getSeconds();
        long after = System.currentTimeMillis();

        assertEquals(0, start % WINDOW);
        // The window start must be at or before the first clock read, and its end after the last
        // one.
        assertTrue(start <= before && after < start + WINDOW);
        assertEquals(start, DateUtils.getBottomSeconds());
        assertEquals(start + WINDOW, DateUtils.getTopSeconds());
        assertTrue(left > 0 && left <= WINDOW);
        // start + WINDOW - left is the instant getSeconds read the clock, so it must fall between
        // before and after.
        assertTrue(start + WINDOW - left >= before && start + WINDOW - left <= after);
    }

    @Test
    public void timesAreReadOnTheShanghaiClock() {
        // Seven windows are 35 minutes after the epoch, and Shanghai is UTC+8, so the time reads
        // 08:35.
        assertEquals("08:35", DateUtils.formatDuring(7 * WINDOW));

        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm");
        format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        String start = format.format(new Date(DateUtils.getTiming()));
        int[] expected = new int[6];
        for (int i = 0; i < 6; i++) {
            // yyyyMMddHHmm splits into six two-digit numbers: the year's first and last two
            // digits, then month, day, hour and minute.
            expected[i] = Integer.parseInt(start.substring(2 * i, 2 * i + 2));
        }
        assertArrayEquals(expected, FormulaUtils.getTimeArray());
        // The minute is a multiple of 5 because the array is built from the aligned window start.
        assertEquals(0, expected[5] % 5);
    }

    @Test
    public void codeMatchesVectorWorkedOutByHand() {
        // "1234567" pads to 1..7, 10; merged with the time array and their sum 149 it is
        // { 20, 17, 3, 25, 13, 33, 1, 2, 3, 4, 5, 6, 7, 10, 149 }: temp1 = 37876 ^ 0xAFFA = 15374.
        int[] code = FormulaUtils.getInstence().getPwd("1234567", new int[] { 20, 17, 3, 25, 13, 33 });
        // The time array is passed in directly, so this result does not depend on the clock.
        assertArrayEquals(new int[] { 3, 7, 4, 8, 5, 5, 9, 6 }, code);
    }
}
