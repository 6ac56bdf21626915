// Stand-in for the UC game SDK (sign-in and billing service), not the real SDK.
// Written from the calls MainActivity makes; only those members exist.

package cn.gundam.sdk.shell.exception;

/** Thrown when an SDK call gets a null activity. */
public class AliLackActivityException extends Exception {
    public AliLackActivityException(String message) {
        super(message);
    }
}
