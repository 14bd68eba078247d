/*
 * Tests how TrafficStats files samples into its recent, minute and hour lists, how a span pairs
 * two samples, and that a Parcel round trip keeps them. A helper feeds samples with chosen
 * timestamps straight into updateBucket, so each boundary case rests on a fixed time.
 */
package de.blinkt.openvpn.core;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrafficStatsTest {
    /**
     * Uses the timestamp for all three sample values and bypasses recordSample, adding to
     * recentSamples and bucketing by hand, so only the given time decides where the sample goes.
     */
    private static void record(TrafficStats stats, long timestamp) {
        TrafficStats.Sample sample = new TrafficStats.Sample(timestamp, timestamp, timestamp);
        stats.recentSamples.add(sample);
        stats.updateBucket(sample, true);
    }

    @Test
    public void samplesMoveIntoMinuteAndHourBucketsAsTheyCrossBoundaries() {
        TrafficStats first = new TrafficStats();
        // A first sample on an empty TrafficStats lands in both buckets.
        first.recordSample(10, 20);
        assertEquals(1, first.minuteSamples.size());
        assertEquals(1, first.hourSamples.size());

        TrafficStats stats = new TrafficStats();
        // Both buckets start at time 0, so the steps below are measured from there.
        stats.lastMinuteSample = new TrafficStats.Sample(0, 0, 0);
        stats.lastHourSample = stats.lastMinuteSample;
        // 30,000 ms is under a minute after time 0, so the sample stays out of the minute bucket.
        record(stats, 30_000);
        assertEquals(0, stats.minuteSamples.size());
        // 61,000 ms is past a minute but far short of an hour, so it reaches only the minute
        // bucket.
        record(stats, 61_000);
        assertEquals(1, stats.minuteSamples.size());
        assertEquals(0, stats.hourSamples.size());
        // six hours on: promoted to both, and what is five or more buckets older is dropped
        record(stats, 6 * 3_600_000L);
        assertEquals(1, stats.hourSamples.size());
        assertEquals(1, stats.minuteSamples.size());
        assertEquals(1, stats.recentSamples.size());
    }

    @Test
    public void aSpanRunsFromTheOlderSampleToTheNewer() {
        TrafficStats stats = new TrafficStats();
        stats.recentSamples.add(new TrafficStats.Sample(100, 200, 1_000));
        stats.recentSamples.add(new TrafficStats.Sample(300, 500, 2_000));
        // With no earlier sample given, the span runs from the oldest recent entry to the newest.
        TrafficStats.Span span = stats.rangeFrom(null);
        assertEquals(1_000, span.start.timestamp);
        assertEquals(2_000, span.end.timestamp);

        // recordSample returns the span from the previous newest sample to the one it just added.
        TrafficStats.Span next = stats.recordSample(400, 600);
        assertEquals(2_000, next.start.timestamp);
        assertEquals(400, next.end.bytesIn);
    }

    @Test
    public void survivesAParcelRoundTrip() {
        TrafficStats stats = new TrafficStats();
        stats.recordSample(100, 200);
        stats.recordSample(300, 400);

        Parcel parcel = Parcel.obtain();
        stats.writeToParcel(parcel, 0);
        // Rewinds the parcel so createFromParcel reads from where writeToParcel began.
        parcel.setDataPosition(0);
        TrafficStats copy = TrafficStats.CREATOR.createFromParcel(parcel);
        assertEquals(2, copy.recentSamples.size());
        assertEquals(300, copy.recentSamples.getLast().bytesIn);
        assertEquals(400, copy.recentSamples.getLast().bytesOut);
        // Timestamps are compared with the source object rather than fixed numbers, since
        // recordSample sets them itself.
        assertEquals(stats.recentSamples.getLast().timestamp, copy.recentSamples.getLast().timestamp);
        assertEquals(stats.minuteSamples.size(), copy.minuteSamples.size());
        assertEquals(stats.hourSamples.size(), copy.hourSamples.size());
        assertEquals(stats.lastHourSample.timestamp, copy.lastHourSample.timestamp);
    }
}
