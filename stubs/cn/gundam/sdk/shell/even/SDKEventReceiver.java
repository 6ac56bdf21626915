// Stand-in for the UC game SDK (sign-in and billing service), not the real SDK.
// Written from the calls MainActivity makes; only those members exist.

package cn.gundam.sdk.shell.even;

/**
 * Base class for event receivers. Subclasses declare methods annotated with
 * {@link Subscribe}; UCGameSdk finds them by reflection and calls them on the UI thread.
 */
public class SDKEventReceiver {
}
