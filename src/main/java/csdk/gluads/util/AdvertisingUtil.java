package csdk.gluads.util;

import android.app.Activity;
import android.content.Intent;

import csdk.gluads.Consts;
import csdk.gluads.PrivacyStatus;
import csdk.gluads.impl.AdvertisingImpl;

public class AdvertisingUtil {
    /**
     * Records the SDK's privacy stage in the impl and broadcasts it from the activity. A callback
     * is run with every privacy status the impl receives.
     */
    public static void updatePrivacyInfoAndBroadcast(Activity activity, String sdk, String stage,
                                                     IAction1<PrivacyStatus> callback,
                                                     AdvertisingImpl impl) {
        impl.setPrivacyStage(sdk, stage);
        activity.sendBroadcast(new Intent(Consts.SDK_PRIVACY_STAGE_PREFIX + sdk)
                .putExtra("stage", stage));
        if (callback != null) {
            impl.addPrivacyCallback(callback);
        }
    }
}
