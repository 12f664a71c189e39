// Stand-in for Google Play services' auth exception (the stand-in GoogleAuthUtil never throws it).
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
}
