// Stand-in for the Facebook SDK's error type (the SDK needs the Facebook app or site).
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
