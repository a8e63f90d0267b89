/*
 * Parses a JSON payload and saves its issueExists flag as the preference that decides whether the
 * chat icon shows in the help center.
 */
package webchat;

import org.json.JSONObject;

import yb.WebChatLog;

public final class IssueExistsTask implements Runnable {

    public final WebEventDeps owner;
    public final String payload;

    public IssueExistsTask(WebEventDeps owner, String payload) {
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public final void run() {
        try {
            JSONObject json = new JSONObject(payload);
            // A payload without the issueExists key stores false.
            owner.prefs.setBoolean(json.optBoolean("issueExists", false), "show_chat_icon_in_helpcenter");
        } catch (Exception e) {
            // Malformed JSON ends up here; it is logged and the preference stays unchanged.
            WebChatLog.logError("wbEvntHndlr", "error in getting the issue exist flag", e);
        }
    }
}
