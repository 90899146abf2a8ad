// Stand-in for Huawei HMS push's HmsMessageService (com.huawei.hms:push, not served here): a plain
// service whose token hook the push module overrides; without HMS no token ever arrives.
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HmsMessageService extends Service {

    /**
     * Called with a new push token.
     */
    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
