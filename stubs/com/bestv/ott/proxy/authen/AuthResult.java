// Stand-in for the BesTV auth proxy's result: returnCode 0 is success, any other value a refusal.
package com.bestv.ott.proxy.authen;

public class AuthResult {
    public final int returnCode;
    public final String returnMessage;

    public AuthResult(int returnCode, String returnMessage) {
        this.returnCode = returnCode;
        this.returnMessage = returnMessage;
    }
}
