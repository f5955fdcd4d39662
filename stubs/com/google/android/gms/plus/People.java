// Stand-in for Google Play services' People API.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.plus.model.people.PersonBuffer;

public interface People {
    PendingResult<LoadPeopleResult> load(GoogleApiClient client, String... personIds);

    interface LoadPeopleResult extends Result {
        PersonBuffer getPersonBuffer();
    }
}
