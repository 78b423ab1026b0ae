// Stand-in for Google Play services (Wearable data layer: DataEventBuffer), written for this project.
// It is not the real library; it only covers the members the app calls.
package com.google.android.gms.wearable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/** The data events handed to WearableListenerService.onDataChanged. Built by WearableStandIn. */
public class DataEventBuffer implements Iterable<DataEvent> {
    private final List<DataEvent> events;

    DataEventBuffer(List<DataEvent> events) {
        // These events stay readable for good, unlike the real buffer, which is released after
        // onDataChanged returns, so events must be frozen to keep them.
        this.events = Collections.unmodifiableList(new ArrayList<DataEvent>(events));
    }

    @Override
    public Iterator<DataEvent> iterator() {
        return events.iterator();
    }

    public int getCount() {
        return events.size();
    }

    public DataEvent get(int index) {
        return events.get(index);
    }

    @Override
    public String toString() {
        return "DataEventBuffer" + events;
    }
}
