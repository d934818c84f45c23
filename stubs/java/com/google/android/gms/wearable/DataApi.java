// Stand-in for Play services' wearable data layer, for local runs and tests: not the real SDK (see WearableLink).
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

public interface DataApi {
    PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request);

    interface DataItemResult extends Result {
    }
}
