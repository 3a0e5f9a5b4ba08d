/*
 * A stand-in for the Google Fit library's DataPoint, written from the app's calls: one reading of a data type
 * over a time interval.
 */
package com.google.android.gms.fitness.data;

import java.util.concurrent.TimeUnit;

public final class DataPoint {
    private final DataType dataType;
    private final long startMillis, endMillis;
    private final Value value;

    DataPoint(DataType dataType, long startMillis, long endMillis, int value) {
        this.dataType = dataType;
        this.startMillis = startMillis;
        this.endMillis = endMillis;
        this.value = new Value(value);
    }

    public DataType getDataType() {
        return dataType;
    }

    public long getStartTime(TimeUnit unit) {
        return unit.convert(startMillis, TimeUnit.MILLISECONDS);
    }

    public long getEndTime(TimeUnit unit) {
        return unit.convert(endMillis, TimeUnit.MILLISECONDS);
    }

    public static Builder builder(DataSource source) {
        return new Builder(source.getDataType());
    }

    /** Every type here has a single field, so its value is the point's value. */
    public Value getValue(Field field) {
        return dataType.getFields().contains(field) ? value : null;
    }

    public static class Builder {
        private final DataType dataType;
        private long start, end;
        private int value;

        Builder(DataType dataType) {
            this.dataType = dataType;
        }

        public Builder setTimeInterval(long start, long end, TimeUnit unit) {
            this.start = unit.toMillis(start);
            this.end = unit.toMillis(end);
            return this;
        }

        /**
         * The field is ignored and the value goes to the type's single field, where Google Fit
         * sets the named field.
         */
        public Builder setField(Field field, int value) {
            this.value = value;
            return this;
        }

        public DataPoint build() {
            return new DataPoint(dataType, start, end, value);
        }
    }
}
