package com.app.onconnect;

/**
 * The same network helper under the name RegistrationActivity uses.
 */
public class ConnectionDetector extends OtherUtils {
}
