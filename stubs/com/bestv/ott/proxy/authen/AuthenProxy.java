// Stand-in for the BesTV billing and sign-in proxy: the service is not available, so every order
// answers unpaid and every auth is refused (returnCode NOT_AVAILABLE, 0 only for a test-paid order).
package com.bestv.ott.proxy.authen;

public class AuthenProxy {
    public static final int NOT_AVAILABLE = -1;
    /** For tests only: when true, order answers paid (returnCode 0). */
    public static boolean answerPaidForTests;
    private static final AuthenProxy INSTANCE = new AuthenProxy();

    public static AuthenProxy getInstance() {
        return INSTANCE;
    }

    public AuthResult order(AuthParam param, long timeout) {
        if (answerPaidForTests) return new AuthResult(0, "paid");
        return new AuthResult(NOT_AVAILABLE, "order not available");
    }

    public AuthResult auth(AuthParam param, long timeout) {
        return new AuthResult(NOT_AVAILABLE, "auth not available");
    }
}
