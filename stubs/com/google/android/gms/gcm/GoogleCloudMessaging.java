// Stand-in for Google Play services' GoogleCloudMessaging: only the type is used.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {
}
