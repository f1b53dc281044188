// Stand-in for Google Play services' GooglePlayServicesRepairableException: a checked exception,
// because callers catch it next to IOException. The stand-ins never throw it.
package com.google.android.gms.common;

/**
 * Carries no connection status code or recovery intent, unlike the Play services class.
 */
public final class GooglePlayServicesRepairableException extends Exception {
}
