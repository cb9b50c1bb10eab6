/*
 * Signs in and checks that the push SDK's device id is kept in PrefsHelper. It also checks that
 * the id is registered on the stub server as an Android device bound to uid 5, the same record
 * EditProfileTest reads for this account.
 */
package com.lanmeto.music2gather.account;

import static org.junit.Assert.assertEquals;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.google.gson.JsonObject;
import com.lanmeto.music2gather.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.AppLauncher;
import stubserver.Db;
import stubserver.StubServer;

/** The push service's device id reaches POST device, and the signed-in user is bound to it. */
@RunWith(RobolectricTestRunner.class)
public class PushDeviceTest {

    @Test
    public void pushDeviceIdIsRegisteredAndBoundToUser() {
        MainActivity main = AppLauncher.launchSignedIn("erin@example.com", "erin1234");
        String deviceId = PushServiceFactory.getCloudPushService().getDeviceId();
        assertEquals(deviceId, main.prefsHelper.getDeviceId());
        AppLauncher.waitUntil("device bound to Erin", () -> {
            JsonObject d = StubServer.db().first("devices", r -> deviceId.equals(Db.str(r, "device_id")));
            // d is null until a row with this device_id exists; platform and uid are checked in
            // the same pass, so the wait ends only when all three match.
            return d != null && "Android".equals(Db.str(d, "platform")) && Db.num(d, "uid") == 5;
        });
    }
}
