// Stand-in for the UC game SDK (sign-in and billing service), not the real SDK.
// Written from the calls MainActivity makes; only those members exist.

package cn.gundam.sdk.shell.exception;

/** Thrown when login is called before a successful init. */
public class AliNotInitException extends Exception {
    public AliNotInitException(String message) {
        super(message);
    }
}
