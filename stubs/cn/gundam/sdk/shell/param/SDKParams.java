// Stand-in for the UC game SDK (sign-in and billing service), not the real SDK.
// Written from the calls MainActivity makes; only those members exist.

package cn.gundam.sdk.shell.param;

import java.util.HashMap;
import java.util.Map;

/** Parameters for SDK calls: a plain string-keyed map. */
public class SDKParams extends HashMap<String, Object> {
    public SDKParams() {
    }

    public SDKParams(Map<String, ?> source) {
        super(source);
    }
}
