// Stand-in for Google Play services (Wearable data layer: DataApi), written for this project.
// It is not the real library; it only covers the members the app calls.
package com.google.android.gms.wearable;

import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

import java.io.InputStream;

/** Puts and deletes data items (recorded by WearableStandIn) and reads assets. */
public interface DataApi {

    interface DataItemResult extends Result {
        DataItem getDataItem();
    }

    interface DeleteDataItemsResult extends Result {
        int getNumDeleted();
    }

    interface GetFdForAssetResult extends Result {
        /** A stream over the asset's bytes, or null when the call failed. */
        InputStream getInputStream();
    }

    PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request);

    PendingResult<DeleteDataItemsResult> deleteDataItems(GoogleApiClient client, Uri uri);

    PendingResult<GetFdForAssetResult> getFdForAsset(GoogleApiClient client, Asset asset);
}
