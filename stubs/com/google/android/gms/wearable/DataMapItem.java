// Stand-in for Google Play services (Wearable data layer: DataMapItem), written for this project.
// It is not the real library; it only covers the members the app calls.
package com.google.android.gms.wearable;

/** Reads the DataMap of a data item. */
public class DataMapItem {
    private final DataMap dataMap;

    private DataMapItem(DataMap dataMap) {
        this.dataMap = dataMap;
    }

    /** Only items made by this stand-in (WearableStandIn) carry a DataMap. */
    public static DataMapItem fromDataItem(DataItem dataItem) {
        DataMap map = WearableStandIn.dataMapOf(dataItem);
        if (map == null) {
            throw new IllegalArgumentException("not a data item of the Wearable stand-in: "
                    + dataItem);
        }
        return new DataMapItem(map.copy());
    }

    public DataMap getDataMap() {
        return dataMap;
    }
}
