package com.velritec.fgsdk.module.gamerole;

import org.json.JSONObject;

/**
 * loadSuccess gets the whole answer on errno 1001; loadFailed gets it otherwise, or null.
 */
public interface LoadRoleListener {
    void loadSuccess(JSONObject response);

    void loadFailed(JSONObject response);
}
