// Stand-in for Google Play services' "repairable" exception (never thrown here: there are no Play
// services to repair).
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
