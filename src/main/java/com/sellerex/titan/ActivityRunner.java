package com.sellerex.titan;

/** Runs bridge results on the engine's view thread; GameApp is the runner. */
public interface ActivityRunner {
    void runOnView(Runnable runnable);
}
