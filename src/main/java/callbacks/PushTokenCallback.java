package callbacks;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.sellerex.titan.GameApp;

/** Hands the push token that PushMessageService.requestToken asked for to the engine (kind 0). */
public final class PushTokenCallback implements OnCompleteListener<String> {
    @Override
    public void onComplete(Task<String> task) {
        if (task.isSuccessful()) {
            GameApp.queuePushNotificationValueUpdate(0, task.getResult(), "");
        } else {
            GameApp.debuggerException(task.getException());
        }
    }
}
