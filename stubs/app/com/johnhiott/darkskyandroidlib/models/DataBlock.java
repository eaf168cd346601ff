/*
 * Stand-in for the Dark Sky client's DataBlock model (no registry serves that library): a summary
 * and the data points of one span (hourly or daily), filled by Gson.
 */
package com.johnhiott.darkskyandroidlib.models;

import java.util.List;

public class DataBlock {
    private String summary;
    private List<DataPoint> data;

    public String getSummary() {
        return summary;
    }

    public List<DataPoint> getData() {
        return data;
    }
}
