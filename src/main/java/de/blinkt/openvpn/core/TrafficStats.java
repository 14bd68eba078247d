/*
 * Keeps a three-tier history of cumulative byte counters. Every sample goes into recentSamples.
 * The first sample that falls in a new wall-clock minute is also added to minuteSamples, and the
 * first minute entry in a new hour is also added to hourSamples. Each promotion prunes the tier
 * below of entries five or more of that tier's buckets older than the new sample. hourSamples is
 * only appended to. The whole state round-trips through a Parcel.
 */
package de.blinkt.openvpn.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public class TrafficStats implements Parcelable {
    public final LinkedList<Sample> recentSamples = new LinkedList<>();
    public final LinkedList<Sample> minuteSamples = new LinkedList<>();
    public final LinkedList<Sample> hourSamples = new LinkedList<>();

    /**
     * Marks the most recent promoted sample. It is null until the first recordSample, which sets
     * it to a timestamp-0 sample so that first sample always falls in a later slot and is
     * promoted.
     */
    public Sample lastMinuteSample;
    public Sample lastHourSample;

    public static class Span {
        public final Sample start;
        public final Sample end;

        public Span(Sample start, Sample end) {
            this.start = start;
            this.end = end;
        }
    }

    public Span recordSample(long bytesIn, long bytesOut) {
        Sample sample = new Sample(bytesIn, bytesOut, System.currentTimeMillis());
        // Computed before the new sample is added, so the span runs from the previous newest
        // sample to this one. On the first call it starts at a zero-count sample taken at the
        // current time.
        Span span = rangeFrom(sample);

        synchronized (this) {
            recentSamples.add(sample);
            if (lastMinuteSample == null) {
                lastMinuteSample = new Sample(0, 0, 0);
                lastHourSample = new Sample(0, 0, 0);
            }
            updateBucket(sample, true);
        }

        return span;
    }

    public TrafficStats() {}

    /**
     * Reads fields in exactly the order writeToParcel writes them; the two must change together.
     */
    public TrafficStats(Parcel parcel) {
        parcel.readList(recentSamples, TrafficStats.class.getClassLoader());
        parcel.readList(minuteSamples, TrafficStats.class.getClassLoader());
        parcel.readList(hourSamples, TrafficStats.class.getClassLoader());
        lastMinuteSample = parcel.readParcelable(TrafficStats.class.getClassLoader());
        lastHourSample = parcel.readParcelable(TrafficStats.class.getClassLoader());
    }

    /**
     * The span runs from the older sample to the newer. With a null newer sample, it runs from the
     * second-newest recent sample to the newest. If fewer than two exist, the newest one (or the
     * zero sample) is used for both.
     */
    public Span rangeFrom(Sample newer) {
        Sample older = recentSamples.size() == 0
                ? new Sample(0, 0, System.currentTimeMillis())
                : recentSamples.getLast();

        if (newer == null) {
            if (recentSamples.size() < 2) {
                newer = older;
            }
            else {
                Iterator<Sample> iter = recentSamples.descendingIterator();
                newer = iter.next();
                older = iter.next();
            }
        }

        return new Span(older, newer);
    }

    public final void updateBucket(Sample sample, boolean changeMinuteBucket) {
        Set<Sample> samplesToRemove = new HashSet<>();
        List<Sample> samplesToInsert = new Vector<>();
        long bucketMs;
        LinkedList<Sample> sourceList;
        LinkedList<Sample> destList;
        Sample lastValue;
        if (changeMinuteBucket) {
            bucketMs = 60 * 1000L;
            sourceList = recentSamples;
            destList = minuteSamples;
            lastValue = lastMinuteSample;
        }
        else {
            bucketMs = 60 * 60 * 1000L;
            sourceList = minuteSamples;
            destList = hourSamples;
            lastValue = lastHourSample;
        }
        long endSlot = sample.timestamp/bucketMs;
        // Slots are whole minutes or hours since the epoch. For example, a marker at 119,999 ms is
        // in minute slot 1 and a sample at 120,000 ms is in slot 2, so that sample is promoted.
        long fromSlot = lastValue.timestamp/bucketMs;
        if (endSlot > fromSlot) {
            destList.add(sample);
            if (changeMinuteBucket) {
                lastMinuteSample = sample;
                // The hour tier is only checked when a minute promotion happens, so every hour
                // entry is also a minute entry.
                updateBucket(sample, false);
            }
            else {
                lastHourSample = sample;
            }

            for (Sample oldSample : sourceList) {
                // In minute mode this removes recent samples at least 300,000 ms older than the
                // new one; in hour mode, minute samples at least five hours older. The new sample
                // itself has a difference of 0 and is kept.
                if ((sample.timestamp - oldSample.timestamp)/bucketMs >= 5) {
                    samplesToRemove.add(oldSample);
                }
            }
            sourceList.removeAll(samplesToRemove);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeList(recentSamples);
        parcel.writeList(minuteSamples);
        parcel.writeList(hourSamples);
        // The markers are null before the first recorded sample, and Parcel writes and reads them
        // back as null.
        parcel.writeParcelable(lastMinuteSample, 0);
        parcel.writeParcelable(lastHourSample, 0);
    }

    public static final Parcelable.Creator<TrafficStats> CREATOR = new Parcelable.Creator<TrafficStats>() {
        public TrafficStats createFromParcel(Parcel in) {
            return new TrafficStats(in);
        }

        public TrafficStats[] newArray(int size) {
            return new TrafficStats[size];
        }
    };

    public static class Sample implements Parcelable {
        public final long bytesIn;
        public final long bytesOut;
        public final long timestamp;

        public Sample(long bytesIn, long bytesOut, long timestamp) {
            this.bytesIn = bytesIn;
            this.bytesOut = bytesOut;
            this.timestamp = timestamp;
        }

        /**
         * The Parcel order is timestamp, bytesIn, bytesOut, matching writeToParcel but not the
         * argument order of the other constructor.
         */
        public Sample(Parcel parcel) {
            this.timestamp = parcel.readLong();
            this.bytesIn = parcel.readLong();
            this.bytesOut = parcel.readLong();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeLong(timestamp);
            parcel.writeLong(bytesIn);
            parcel.writeLong(bytesOut);
        }

        public static final Parcelable.Creator<Sample> CREATOR = new Parcelable.Creator<Sample>() {
            public Sample createFromParcel(Parcel in) {
                return new Sample(in);
            }

            public Sample[] newArray(int size) {
                return new Sample[size];
            }
        };
    }
}
