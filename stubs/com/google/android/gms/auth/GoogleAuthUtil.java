// Stand-in for Google Play services' GoogleAuthUtil: the sign-in service is absent, so there is no cached token to clear.
package com.google.android.gms.auth;

import android.content.Context;

public final class GoogleAuthUtil {

    public static void invalidateToken(Context context, String token) {
    }
}
