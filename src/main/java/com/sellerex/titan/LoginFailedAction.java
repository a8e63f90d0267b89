/*
 * Posted when login succeeds without token or player id; run passes the message to loginFailed.
 */
package com.sellerex.titan;

public final class LoginFailedAction implements Runnable {
    public final String message;

    public LoginFailedAction(String message) {
        this.message = message;
    }

    @Override
    public void run() {
        Kakao.loginFailed(this.message);
    }
}
