/*
 * A stand-in for the Google Fit library's DataSet, written from the app's calls: the data points of one type.
 */
package com.google.android.gms.fitness.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Builder.add keeps any point, where the library's builder throws for a point of another data
 * source.
 */
public final class DataSet {
    private final DataType dataType;
    private final List<DataPoint> dataPoints;

    DataSet(DataType dataType, List<DataPoint> dataPoints) {
        this.dataType = dataType;
        this.dataPoints = dataPoints;
    }

    public static Builder builder(DataSource source) {
        return new Builder(source.getDataType());
    }

    public DataType getDataType() {
        return dataType;
    }

    public List<DataPoint> getDataPoints() {
        return dataPoints;
    }

    public static class Builder {
        private final DataType dataType;
        private final List<DataPoint> points = new ArrayList<>();

        Builder(DataType dataType) {
            this.dataType = dataType;
        }

        public Builder add(DataPoint point) {
            points.add(point);
            return this;
        }

        public DataSet build() {
            return new DataSet(dataType, points);
        }
    }
}
