// Stand-in for Google Play services' Plus: a plain replacement so the app's code runs; the People API finds nobody.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

public final class Plus {
    public static final Api<PlusOptions> API = new Api<>("Plus.API");
    public static final People PeopleApi = new NoPeople();

    public static final class PlusOptions {
    }

    /** Every load answers with a result that holds no people. */
    private static final class NoPeople implements People {
        @Override
        public PendingResult<LoadPeopleResult> load(GoogleApiClient client, String... personIds) {
            // Play services loads real profiles; here getPersonBuffer() gives null.
            return new PendingResult<LoadPeopleResult>(() -> null);
        }
    }
}
