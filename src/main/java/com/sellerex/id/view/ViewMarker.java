/*
 * Declares an empty final class with no members or behavior.
 */
package com.sellerex.id.view;

public final class ViewMarker {
}
