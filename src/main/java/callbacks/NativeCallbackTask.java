package callbacks;

import com.sellerex.titan.TitanWebView;

/**
 * Reports a page event of a web view to the engine, on the view thread. Kind 0 is a load error
 * for the URL, kind 1 a finished page.
 */
public final class NativeCallbackTask implements Runnable {
    public final int kind;
    public final TitanWebView.TitanWebViewClient client;
    public final String url;

    public NativeCallbackTask(int kind, TitanWebView.TitanWebViewClient client, String url) {
        this.kind = kind;
        this.client = client;
        this.url = url;
    }

    @Override
    public void run() {
        if (kind == 0) {
            client.owner.onReceivedError(url);
        } else {
            client.owner.onPageFinished(url);
        }
    }
}
