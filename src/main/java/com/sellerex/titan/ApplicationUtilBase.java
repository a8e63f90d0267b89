package com.sellerex.titan;

/**
 * Base of the engine's static application helpers (ApplicationUtil).
 */
public class ApplicationUtilBase {
}
