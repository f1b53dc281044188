// Stand-in for the Facebook SDK's FacebookException: the error a sign-in or share reports.
package com.facebook;

/**
 * Has no message constructors here, unlike the SDK's FacebookException.
 */
public class FacebookException extends RuntimeException {
}
