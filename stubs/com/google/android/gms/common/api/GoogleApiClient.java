// Stand-in for Google Play services' GoogleApiClient: a type name only.
package com.google.android.gms.common.api;

public abstract class GoogleApiClient {
}
