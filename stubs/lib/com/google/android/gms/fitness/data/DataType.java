/*
 * A stand-in for the Google Fit library's DataType, written from the app's calls: a named kind of fitness
 * data with its fields.
 */
package com.google.android.gms.fitness.data;

import java.util.Collections;
import java.util.List;

public final class DataType {
    public static final DataType TYPE_STEP_COUNT_DELTA = new DataType("com.google.step_count.delta",
            "activity", Field.FIELD_STEPS);
    /** Daily totals of step deltas are step deltas too, under the same name. */
    public static final DataType AGGREGATE_STEP_COUNT_DELTA = TYPE_STEP_COUNT_DELTA;

    private final String name;
    private final String scopeArea;
    private final List<Field> fields;

    private DataType(String name, String scopeArea, Field field) {
        this.name = name;
        this.scopeArea = scopeArea;
        this.fields = Collections.singletonList(field);
    }

    public String getName() {
        return name;
    }

    public List<Field> getFields() {
        return fields;
    }

    /** The OAuth scope that reading (or writing) this type needs. */
    public String getScope(boolean write) {
        return "https://www.googleapis.com/auth/fitness." + scopeArea + (write ? ".write" : ".read");
    }

    @Override
    public String toString() {
        return "DataType{" + name + "}";
    }
}
