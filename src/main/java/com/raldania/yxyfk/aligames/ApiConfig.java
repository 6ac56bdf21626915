/*
 * Holds the relative request paths for the login, payment-signing and role-report endpoints, plus
 * the game page URL template with its {1} placeholder.
 */
package com.raldania.yxyfk.aligames;

public class ApiConfig {
    public static final String API_PREFIX = "/api/";

    // 用户登录
    public static final String PATH_USER_LOGIN = API_PREFIX + "appsdk/aljyuser";

    // 支付签名
    public static final String PATH_SIGN = API_PREFIX + "appsdk/aljysign";

    // 发送角色信息
    public static final String PATH_ROLE_SEND = API_PREFIX + "appsdk/aljyrolesend";

    public static String WEB_URL_TEMPLATE = "https://game.example/index.html?code={1}";
}
