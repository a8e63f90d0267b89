/*
 * Posted by Kakao.login when the SDK reports failure; run sends the result's toString text to
 * loginFailed.
 */
package com.sellerex.titan;

import com.teltarix.KGResult;

public final class LoginErrorAction implements Runnable {
    public final KGResult result;

    public LoginErrorAction(KGResult result) {
        this.result = result;
    }

    @Override
    public void run() {
        Kakao.loginFailed(this.result.toString());
    }
}
