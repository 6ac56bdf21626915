// Stand-in for the UC game SDK (sign-in and billing service), not the real SDK.
// Written from the calls MainActivity makes; only those members exist.

package cn.uc.gamesdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.param.SDKParams;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Answers every call with an event posted to the main looper, so receivers always see it after
 * the call has returned and on the UI thread. Events: 1 init ok, 2 init failed (String),
 * 4 login ok (String sid), 5 login failed (String), 7 paid (OrderInfo), 8 unpaid (OrderInfo),
 * 15 exit (String).
 *
 * It has one account (DEFAULT_ACCOUNT_ID, DEFAULT_NICK_NAME). Each login makes a fresh sid for it, which the
 * platform server stand-in resolves with {@link #accountIdOf} and {@link #nickNameOf}.
 */
public class UCGameSdk {
    public static final String DEFAULT_ACCOUNT_ID = "uc_10001";
    public static final String DEFAULT_NICK_NAME = "UC玩家";
    public static final String EXIT_MESSAGE = "退出游戏";
    public static final String PAY_WAY = "uc_stand_in";

    private static final UCGameSdk INSTANCE = new UCGameSdk();

    /** sid -> {accountId, nickName} as they were at login. */
    private static final Map<String, String[]> SESSIONS = new HashMap<>();

    private final List<SDKEventReceiver> receivers = new ArrayList<>();

    private boolean initialized;
    private String initFailure;
    private String loginFailure;
    private boolean payAnswerPaid;
    private SDKParams lastPayParams;
    private int loginCount;

    private UCGameSdk() {
    }

    public static UCGameSdk defaultSdk() {
        return INSTANCE;
    }

    // ---- SDK calls -----------------------------------------------------------------------

    public synchronized void registerSDKEventReceiver(SDKEventReceiver receiver) {
        if (receiver != null && !receivers.contains(receiver)) {
            receivers.add(receiver);
        }
    }

    public synchronized void unregisterSDKEventReceiver(SDKEventReceiver receiver) {
        receivers.remove(receiver);
    }

    /** Event 1 when params hold a ParamInfo "gameParams" with game id > 0, else event 2. */
    public synchronized void initSdk(Activity activity, SDKParams params)
            throws AliLackActivityException {
        requireActivity(activity);
        Object gameParams = params == null ? null : params.get("gameParams");
        String failure = initFailure;
        if (failure == null) {
            if (!(gameParams instanceof ParamInfo)) {
                failure = "gameParams missing";
            } else if (((ParamInfo) gameParams).getGameId() <= 0) {
                failure = "invalid gameId";
            }
        }
        initialized = failure == null;
        if (initialized) {
            post(1, null);
        } else {
            post(2, failure);
        }
    }

    /** Event 4 with a fresh sid for the account, or event 5 when a failure was set. */
    public synchronized void login(Activity activity, SDKParams params)
            throws AliLackActivityException, AliNotInitException {
        requireActivity(activity);
        if (!initialized) {
            throw new AliNotInitException("login before init");
        }
        loginCount++;
        if (loginFailure != null) {
            post(5, loginFailure);
            loginFailure = null;
            return;
        }
        String sid = "ucsid_" + UUID.randomUUID().toString().replace("-", "");
        synchronized (SESSIONS) {
            SESSIONS.put(sid, new String[] {DEFAULT_ACCOUNT_ID, DEFAULT_NICK_NAME});
        }
        post(4, sid);
    }

    /** Event 15 with {@link #EXIT_MESSAGE}. Does not require init. */
    public synchronized void exit(Activity activity, SDKParams params)
            throws AliLackActivityException, AliNotInitException {
        requireActivity(activity);
        post(15, EXIT_MESSAGE);
    }

    /**
     * Event 8 (unpaid) with an OrderInfo from "amount" and "cpOrderId", or event 7 (paid) after
     * setPayAnswerPaid(true). Does not require init.
     */
    public synchronized void pay(Activity activity, SDKParams params)
            throws AliLackActivityException {
        requireActivity(activity);
        lastPayParams = params == null ? new SDKParams() : new SDKParams(params);
        OrderInfo order = new OrderInfo(asString(lastPayParams.get("amount")),
                asString(lastPayParams.get("cpOrderId")), PAY_WAY);
        post(payAnswerPaid ? 7 : 8, order);
    }

    // ---- For the platform server stand-in ------------------------------------------------

    /** The account id a sid from login was issued for, or null for an unknown sid. */
    public static String accountIdOf(String sid) {
        synchronized (SESSIONS) {
            String[] account = SESSIONS.get(sid);
            return account == null ? null : account[0];
        }
    }

    /** The nickname a sid from login was issued for, or null for an unknown sid. */
    public static String nickNameOf(String sid) {
        synchronized (SESSIONS) {
            String[] account = SESSIONS.get(sid);
            return account == null ? null : account[1];
        }
    }

    // ---- Test hooks ----------------------------------------------------------------------

    /** Every following init answers event 2 with this message; null clears. */
    public synchronized void setInitFailure(String message) {
        initFailure = message;
    }

    /** The next login answers event 5 with this message; null clears. */
    public synchronized void setLoginFailure(String message) {
        loginFailure = message;
    }

    /** true: pay answers event 7 (paid); false (the default): event 8 (unpaid). */
    public synchronized void setPayAnswerPaid(boolean paid) {
        payAnswerPaid = paid;
    }

    /** A copy of the params of the last pay call, or null if none. */
    public synchronized SDKParams getLastPayParams() {
        return lastPayParams == null ? null : new SDKParams(lastPayParams);
    }

    /** Login calls since reset that got past the init check. */
    public synchronized int getLoginCount() {
        return loginCount;
    }

    public synchronized boolean isInitialized() {
        return initialized;
    }

    /**
     * Back to the starting state: not initialized, no failures, unpaid, no receivers, no sids.
     * Events already posted but not yet run reach no receiver.
     */
    public synchronized void reset() {
        receivers.clear();
        initialized = false;
        initFailure = null;
        loginFailure = null;
        payAnswerPaid = false;
        lastPayParams = null;
        loginCount = 0;
        synchronized (SESSIONS) {
            SESSIONS.clear();
        }
    }

    // ---- Internals -----------------------------------------------------------------------

    private static void requireActivity(Activity activity) throws AliLackActivityException {
        if (activity == null) {
            throw new AliLackActivityException("activity is null");
        }
    }

    private static String asString(Object value) {
        return value == null ? null : String.valueOf(value);
    }

    /** Always posted, never run inline. Receivers registered when the post runs get it. */
    private void post(final int event, final Object arg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<SDKEventReceiver> targets;
                synchronized (UCGameSdk.this) {
                    targets = new ArrayList<>(receivers);
                }
                for (SDKEventReceiver receiver : targets) {
                    deliver(receiver, event, arg);
                }
            }
        });
    }

    private static void deliver(SDKEventReceiver receiver, int event, Object arg) {
        for (Class<?> c = receiver.getClass(); c != null && c != Object.class;
                c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                Subscribe subscribe = method.getAnnotation(Subscribe.class);
                if (subscribe == null || subscribe.event() != event) {
                    continue;
                }
                Class<?>[] types = method.getParameterTypes();
                Object[] args;
                if (types.length == 0) {
                    args = new Object[0];
                } else if (types.length == 1 && (arg == null || types[0].isInstance(arg))) {
                    args = new Object[] {arg};
                } else {
                    continue;
                }
                method.setAccessible(true);
                try {
                    method.invoke(receiver, args);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    if (cause instanceof RuntimeException) {
                        throw (RuntimeException) cause;
                    }
                    if (cause instanceof Error) {
                        throw (Error) cause;
                    }
                    throw new IllegalStateException(cause);
                }
            }
        }
    }
}
