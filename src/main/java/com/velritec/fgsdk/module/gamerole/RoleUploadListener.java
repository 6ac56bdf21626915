/*
 * Receives success or failure of a role or game record upload.
 */
package com.velritec.fgsdk.module.gamerole;

public interface RoleUploadListener {

    public void onSuccess();
    public void onFailure();
}
