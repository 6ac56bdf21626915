/*
 * Drives role and game-record uploads through FGSDKApi against a local platform server, then
 * checks what the server stored and what loadGameUserInfo returns. setUp clears static SDK state
 * and starts a fresh server for each test, and tearDown stops it. The upload helper sends records
 * through subGameUserInfoEx and plain roles through subGameUserInfo, then idles the main looper
 * until the listener built by recorder has set a result. The second test launches with a quiet UC
 * init failure so that no user signs in, then checks that both uploads fail and that a load for an
 * empty username never answers.
 */
package com.velritec.fgsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.raldania.yxyfk.aligames.AppTestSupport;
import com.velritec.fgsdk.api.FGSDKApi;
import com.velritec.fgsdk.module.gamerole.LoadRoleListener;
import com.velritec.fgsdk.module.gamerole.RoleInfo;
import com.velritec.fgsdk.module.gamerole.RoleUploadListener;
import com.velritec.fgsdk.module.user.UserManager;

import cn.uc.gamesdk.UCGameSdk;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stub.platform.PlatformServer;

/** Job 12: roles and game records sent through FGSDKApi, and the roles loaded back. */
@RunWith(RobolectricTestRunner.class)
public class GameRoleTest {
    private PlatformServer server;

    @Before
    public void setUp() throws Exception {
        // Static SDK state is cleared before the new server starts, so values left by an earlier
        // test in the same process don't carry into this one.
        AppTestSupport.resetStatics();
        server = AppTestSupport.startPlatform();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Answers "success" or "failure" once the upload is answered. */
    private static RoleUploadListener recorder(final AtomicReference<String> result) {
        // The reference stays null until the SDK answers, which is the condition upload waits on;
        // a later answer overwrites an earlier one.
        return new RoleUploadListener() {
            @Override
            public void onSuccess() {
                result.set("success");
            }

            @Override
            public void onFailure() {
                result.set("failure");
            }
        };
    }

    /**
     * Same pattern for loads, but it stores "failed" rather than "failure"; the second test relies
     * on the reference staying null when no callback ever arrives.
     */
    private static LoadRoleListener loadRecorder(final AtomicReference<String> result) {
        return new LoadRoleListener() {
            @Override
            public void loadSuccess(JSONObject response) {
                result.set("success");
            }

            @Override
            public void loadFailed(JSONObject response) {
                result.set("failed");
            }
        };
    }

    /**
     * Each call builds a new RoleInfo with the same fields, so a caller can change one copy
     * (roleId, type, data) without touching the others.
     */
    private static RoleInfo role() {
        RoleInfo role = new RoleInfo();
        role.setServerId("s1");
        role.setServerName("一区");
        role.setRoleId("r1");
        role.setRoleName("勇者");
        role.setVip("2");
        role.setLevel("10");
        role.setPartyName("联盟");
        return role;
    }

    /**
     * record true goes through subGameUserInfoEx, the path whose results the server keeps as game
     * records; false sends a plain role. The call blocks by idling until either callback has
     * fired.
     */
    private static String upload(boolean record, RoleInfo role) throws Exception {
        final AtomicReference<String> result = new AtomicReference<String>();
        if (record) {
            FGSDKApi.subGameUserInfoEx(role, recorder(result));
        } else {
            FGSDKApi.subGameUserInfo(role, recorder(result));
        }
        AppTestSupport.idleUntil(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void rolesAndRecordsOfTheSignedInUserReachThePlatformAndLoadBack() throws Exception {
        AppTestSupport.launchGame();
        // The launch signs a user in asynchronously, and the username must exist before any upload
        // because the server files roles under it.
        AppTestSupport.idleUntil(() -> UserManager.getUsername() != null);
        String username = UserManager.getUsername();

        assertEquals("success", upload(false, role()));
        // getRoles lists the user's roles in the order they were uploaded, so index 0 is this
        // first role.
        List<Map<String, String>> roles = server.getRoles(username);
        assertEquals(1, roles.size());
        assertEquals("勇者", roles.get(0).get("roleName"));
        assertEquals("10", roles.get(0).get("level"));
        assertEquals("联盟", roles.get(0).get("partyName"));

        // a second role and a record sent back to back each reach the platform with their own data
        RoleInfo second = role();
        second.setRoleId("r2");
        RoleInfo record = role();
        // Type 3 together with data makes this a game record; the server keeps records in their
        // own list, which is read below.
        record.setType(3);
        record.setData("boss killed");
        final AtomicReference<String> roleResult = new AtomicReference<String>();
        final AtomicReference<String> recordResult = new AtomicReference<String>();
        FGSDKApi.subGameUserInfo(second, recorder(roleResult));
        FGSDKApi.subGameUserInfoEx(record, recorder(recordResult));
        // Both requests are in flight at the same time; waiting on both results checks that
        // neither answer is lost or delivered to the other listener.
        AppTestSupport.idleUntil(() -> roleResult.get() != null && recordResult.get() != null);
        assertEquals("success", roleResult.get());
        assertEquals("success", recordResult.get());
        // Index 1, because r1 from the first upload is still stored and the record sent through
        // subGameUserInfoEx adds no role.
        assertEquals("r2", server.getRoles(username).get(1).get("roleId"));
        Map<String, String> sent = server.getGameRecords().get(0);
        // RoleInfo carries no user field, yet the record arrives with the username as uid, so the
        // SDK fills it in from the signed-in user.
        assertEquals(username, sent.get("uid"));
        assertEquals("3", sent.get("type"));
        assertEquals("boss killed", sent.get("data"));

        final AtomicReference<JSONObject> loaded = new AtomicReference<JSONObject>();
        // A null url leaves the choice of endpoint to the SDK; the second test passes an explicit
        // one instead.
        FGSDKApi.loadGameUserInfo(username, null, new LoadRoleListener() {
            @Override
            public void loadSuccess(JSONObject response) {
                loaded.set(response);
            }

            @Override
            public void loadFailed(JSONObject response) {
            }
        });
        AppTestSupport.idleUntil(() -> loaded.get() != null);
        JSONArray held = loaded.get().getJSONObject("data").getJSONArray("roles");
        // Two roles come back, r1 and r2; the game record is not part of the loaded list.
        assertEquals(2, held.length());
        assertEquals("r1", held.getJSONObject(0).getString("roleId"));
        assertEquals("一区", held.getJSONObject(0).getString("serverName"));
    }

    @Test
    public void uploadsWithoutASignedInUserFailAndAnEmptyUsernameLoadsNothing() throws Exception {
        // A quiet UC init failure keeps the launch from signing anyone in, which the null username
        // check below confirms.
        UCGameSdk.defaultSdk().setInitFailure("quiet");
        AppTestSupport.launchGame();
        assertNull(UserManager.getUsername());

        assertEquals("failure", upload(false, role()));
        assertEquals("failure", upload(true, role()));
        // The record upload failed before anything reached the server, so its game records list
        // stays empty.
        assertTrue(server.getGameRecords().isEmpty());

        final AtomicReference<String> empty = new AtomicReference<String>();
        // No wait follows this call; its listener is checked only at the end, after the second
        // load has had time to answer.
        FGSDKApi.loadGameUserInfo("", null, loadRecorder(empty));
        // the url given is the one asked: the stand-in has no such api and answers errno 0
        final AtomicReference<String> other = new AtomicReference<String>();
        FGSDKApi.loadGameUserInfo("fg100001", server.getBaseUrl() + "/api/appsdk/noroles", loadRecorder(other));
        AppTestSupport.idleUntil(() -> other.get() != null);
        // An answer with errno 0 is delivered to loadFailed, not loadSuccess.
        assertEquals("failed", other.get());
        // The sleep followed by one more idle gives any late callback for the empty username time
        // to land before the test asserts that none came.
        Thread.sleep(200);
        AppTestSupport.idleUntil(() -> true);
        assertNull(empty.get());
    }
}
