/*
 * Describes one source track: its ID, the sample range it needs, whether it is picture or sound,
 * its physical track number, its frame-rate string, its online status and a list of ranges present
 * at the destination. Instances come from valueOf or makeCopy, and each starts OFFLINE.
 * Range.substract finds which parts of a wanted range a list of destination ranges leaves
 * uncovered.
 */
package com.dratetro.dmfengine.appdata;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QMTrackInfo {

    /**
     * SOURCE ID from MobID
     *
     */
    final String sourceID;
    /**
     * the range to be allocated
     */
    Range range;

    /**
     * dataDef, physicalTrackNumber and framerate are fixed at construction; range and status can
     * be replaced later.
     */
    final DataDef dataDef;
    final String physicalTrackNumber;
    final String framerate;
    Status status;

    /**
     * The list reference is final, but its contents can be changed through the getter.
     */
    final List<Range> rangeListInDestination;

    public static enum DataDef {
        PICTURE, SOUND;

        /**
         * Matches case-insensitively, so "sound" or "Picture" both work; any other text, including
         * null, throws IllegalArgumentException.
         */
        public static DataDef fromString(String name) {
            if (SOUND.toString().equalsIgnoreCase(name)) {
                return SOUND;
            } else if (PICTURE.toString().equalsIgnoreCase(name)) {
                return PICTURE;
            }
            throw new IllegalArgumentException(name);
        }

        public boolean isVideo() {
            return (this == DataDef.PICTURE);
        }
    }

    public static enum Status {
        ONLINE, OFFLINE, PARTIAL;

        /**
         * Unlike DataDef.fromString, this never throws: anything other than online or partial in
         * any case, null included, maps to OFFLINE.
         */
        public static Status fromString(String name) {
            if (ONLINE.toString().equalsIgnoreCase(name)) {
                return ONLINE;
            } else if (PARTIAL.toString().equalsIgnoreCase(name)) {
                return PARTIAL;
            }

            return OFFLINE;
        }
    }

    /*
     * The amount of media corresponding to the source clip to be online, expressed in
     * the clip’s start and duration
     */
    public static class Range implements Comparable<Range> {

        // start time in samplerate
        public long start;
        // duration  in samplerate
        public long duration;

        public Range(long start, long duration) {
            this.start = start;
            this.duration = duration;
        }

        @Override
        public String toString() {
            return "Range{" + "start=" + start + ", duration=" + duration + '}';
        }

        /**
         * Checks the position of a given in to the range this
         * instance represents.
         *
         * @param in
         * @return -1 if in is left of the range 0 if in is inside the range 1
         * if the position is right of the range
         */
        protected int withIn(long in) {
            // Treats the range as half-open [start, start + duration). With start 10 and duration
            // 5, inputs 10 to 14 return 0, 15 returns 1 and 9 returns -1; a duration of 0 never
            // returns 0.
            if (in >= start) {
                if (in < start + duration) {
                    return 0;
                } else {
                    return 1;
                }
            }
            return -1;
        }

        public long getOutPoint() {
            return start + duration;
        }

        @Override
        public int compareTo(Range o) {
            // Orders by start only, so two ranges with the same start compare as 0 whatever their
            // durations; substract sorts by this order.
            return (start < o.start ? -1 : (start == o.start ? 0 : 1));
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            final Range other = (Range) obj;
            if (this.start != other.start) {
                return false;
            }
            if (this.duration != other.duration) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            int hash = 5;
            hash = 29 * hash + (int) (this.start ^ (this.start >>> 32));
            return hash;
        }

        public List<Range> substract(List<Range> destinationList) {
            // Walks a cursor from start to the out point and collects the gaps. Example: for this
            // range (0,100) with destinations (20,10) and (50,20), the gap (0,20) is added and the
            // cursor moves to 30. Then (30,20) is added and the cursor moves to 70, and after the
            // loop (70,30) is added.
            List<Range> resultTrackInfo = new ArrayList<>();
            long in = this.start;
            long out = this.getOutPoint();
            // Sorts the caller's list in place, which the cursor walk relies on; the caller sees
            // the list reordered afterwards.
            Collections.sort(destinationList);
            for (Range range : destinationList) {
                int pos = range.withIn(in);
                // A destination range that ends at or before the cursor adds nothing.
                if (pos > 0) {
                    continue; //beyond the source track range
                }
                if (pos == 0) {
                    in = range.getOutPoint();
                    if (in >= out) {
                        return resultTrackInfo;
                    }
                } else if (pos < 0) {
                    // Math.min caps the gap at the out point when the destination range starts
                    // beyond it; the cursor then passes out and the method returns.
                    resultTrackInfo.add(new Range(in, Math.min(range.start, out) - in));
                    in = range.getOutPoint();
                    if (in >= out) {
                        return resultTrackInfo;
                    }
                }
            }
            // Adds the tail left after the last destination range; an empty destination list
            // returns this whole range.
            if (in < out) {
                resultTrackInfo.add(new Range(in, out - in));
            }
            return resultTrackInfo;
        }
    }

    /**
     * @return the dataDef
     */
    public DataDef getDataDef() {
        return dataDef;
    }

    /**
     * @return the framerate
     */
    public String getFramerate() {
        return framerate;
    }

    public String getPhysicalTrackNumber() {
        return physicalTrackNumber;
    }

    /**
     *
     * @return mobID for the source
     */
    public String getSourceID() {
        return sourceID;
    }

    /**
     * Range to be allocated on the timeline
     *
     * @return
     */
    public Range getRange() {
        return range;
    }

    /**
     * Range to be allocated on the timeline
     *
     * @param range
     */
    public void setRange(Range range) {
        this.range = range;
    }

    /**
     * convert the passed fraction storage format to actually sample rate.
     *
     * @param framerate ex. "24000/1001"
     * @return sample rate
     */
    public static double getFrameRateFromStr(String framerate) {
        String[] frArray = framerate.split("/");
        if (frArray.length != 2) {
            throw new IllegalArgumentException("Invalid framerate string:" + framerate);
        }
        // Non-numeric parts throw NumberFormatException. The numerator is cast to double, so a
        // zero denominator gives Infinity or NaN rather than an exception; "24000/1001" gives
        // about 23.976.
        long n = Long.parseLong(frArray[0]);
        long d = Long.parseLong(frArray[1]);
        double samplerate = (double) n / d;
        return samplerate;
    }

    public List<Range> getRangeListInDestination() {
        return rangeListInDestination;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    private QMTrackInfo(
            String mobIDStr, long tcStartSamplesRate, long tcDurationSampleRate,
            DataDef dataDef, String physicalTrackNumber, String framerate
    ) {
        this.sourceID = mobIDStr;
        this.range = new Range(tcStartSamplesRate, tcDurationSampleRate);
        this.dataDef = dataDef;
        this.physicalTrackNumber = physicalTrackNumber;
        this.framerate = framerate;
        this.status = Status.OFFLINE;
        this.rangeListInDestination = new ArrayList<>();

    }

    public static QMTrackInfo valueOf(String mobIDStr, long start, long duration, DataDef dataDef, String physicalTrackNumber, String framerate) {
        return new QMTrackInfo(mobIDStr, start, duration, dataDef, physicalTrackNumber, framerate);
    }

    @Override
    public String toString() {
        return "QMTrackInfo{" + "sourceID=" + sourceID + ", range=" + range + ", dataDef=" + dataDef + ", physicalTrackNumber=" + physicalTrackNumber + ", framerate=" + framerate + ", status=" + status + ", rangeListInDestination=" + rangeListInDestination + '}';
    }

    /**
     * Copies status and the range values into a new Range, but starts with an empty destination
     * list.
     */
    public QMTrackInfo makeCopy() {
        QMTrackInfo newObj = new QMTrackInfo(this.sourceID, this.range.start, this.range.duration, this.dataDef, this.physicalTrackNumber, this.framerate);
        newObj.status = this.status;
        return newObj;
    }

    /**
     * Calling equals on PICTURE makes a null dataDef give false instead of throwing.
     */
    public static boolean isVideoTrack(QMTrackInfo qMTrackInfo) {
        return (DataDef.PICTURE.equals(qMTrackInfo.getDataDef()));
    }

    /**
     * Keeps the tracks in their input order.
     */
    public static List<QMTrackInfo> getTrackByType(List<QMTrackInfo> trackList, DataDef type) {
        List<QMTrackInfo> result = new ArrayList<>();
        for (QMTrackInfo qMTrackInfo : trackList) {
            if (qMTrackInfo.getDataDef().equals(type)) {
                result.add(qMTrackInfo);
            }
        }
        return result;
    }
}
