/*
 * A stand-in for the Google Fit library's DataSource, written from its callers: where data points of a type
 * come from (a sensor's raw readings, or an aggregate).
 */
package com.google.android.gms.fitness.data;

public final class DataSource {
    public static final int TYPE_RAW = 0;
    public static final int TYPE_DERIVED = 1;

    private final DataType dataType;

    private DataSource(DataType dataType) {
        this.dataType = dataType;
    }

    public DataType getDataType() {
        return dataType;
    }

    public static class Builder {
        private DataType dataType;

        public Builder setDataType(DataType dataType) {
            this.dataType = dataType;
            return this;
        }

        /**
         * The type is ignored here, where Google Fit's builder keeps it.
         */
        public Builder setType(int type) {
            return this;
        }

        public DataSource build() {
            return new DataSource(dataType);
        }
    }
}
