package com.google.android.play.core.assetpacks;

/** A dependency of the web chat's event handling (obfuscated name kept); the web-chat code only holds it (WebEventDeps.assetPacks). */
public final class u1_2 {
}
