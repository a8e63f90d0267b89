/*
 * Shows a non-cancelable alert whose message is the UnsatisfiedLinkErrorReinstallPrompt string
 * with {GAME} replaced by app.gameName. "OK" only finishes the app. "Uninstall" first opens the
 * system app-details settings page for this package and then finishes the app.
 */
package com.sellerex.titan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public final class ReinstallPromptRunnable implements Runnable {
	public final GameApp app;

	public ReinstallPromptRunnable(GameApp gameApp) {
		app = gameApp;
	}

	@Override
	public final void run() {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(DialogInterface dialogInterface, int i) {
				if (i == DialogInterface.BUTTON_NEGATIVE) { // == -2
					Intent intent = new Intent();
					intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
					intent.setData(Uri.fromParts("package", GameApp.getInstance().getPackageName(), null));
					app.startActivity(intent);
				}
				app.finish();
			}
		};

		String string = app
				.getResources()
				.getString(R.string.UnsatisfiedLinkErrorReinstallPrompt)
				.replace("{GAME}", app.gameName);

        AlertDialog.Builder builder = new AlertDialog.Builder(this.app);
        builder.setMessage(string);
        builder.setPositiveButton("OK", listener);
        builder.setNegativeButton("Uninstall", listener);
        // Because the dialog can't be cancelled, pressing one of its two buttons is the only way
        // to close it, and either button ends the activity.
        builder.setCancelable(false);
        builder.create().show();
	}
}
