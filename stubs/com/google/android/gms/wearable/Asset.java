// Stand-in for Google Play services (Wearable data layer: Asset), written for this project.
// It is not the real library; it only covers the members the app calls.
package com.google.android.gms.wearable;

/** Binary content attached to a DataMap; the stand-in keeps the bytes in memory. */
public class Asset {
    private final byte[] data;

    private Asset(byte[] data) {
        this.data = data;
    }

    public static Asset createFromBytes(byte[] assetData) {
        if (assetData == null) {
            throw new IllegalArgumentException("Asset data cannot be null");
        }
        return new Asset(assetData.clone());
    }

    /** The bytes of this asset (a copy). */
    public byte[] getData() {
        return data.clone();
    }

    @Override
    public String toString() {
        return "Asset{" + data.length + " bytes}";
    }
}
