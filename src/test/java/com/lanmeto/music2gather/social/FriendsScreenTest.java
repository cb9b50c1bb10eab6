package com.lanmeto.music2gather.social;

import static org.junit.Assert.assertEquals;
import static stubserver.Db.num;

import android.content.Intent;

import com.lanmeto.music2gather.activities.FriendsActivity;
import com.lanmeto.music2gather.activities.MainActivity;
import com.lanmeto.music2gather.data.store.RLMFriend;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.AppLauncher;
import stubserver.StubServer;

/**
 * FriendsActivity reloads the signed-in user's friends from the server into the store.
 * Nothing in the app opens it, so it is started by its intent, as the system would.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsScreenTest {

    @Before
    @After
    public void freshServer() {
        StubServer.reset();
    }

    private static List<String> storedFriends() {
        List<String> names = new ArrayList<>();
        for (RLMFriend f : Realm.getDefaultInstance().where(RLMFriend.class).findAll()) names.add(f.name);
        return names;
    }

    @Test
    public void friendsScreenStoresTheFriendsFromTheServer() {
        MainActivity main = AppLauncher.launchSignedIn("alice@example.com", "alice123");
        // Alice accepted Erin's invitation elsewhere (another device): the server has a third friend.
        synchronized (StubServer.db()) {
            StubServer.db().first("friendships", f -> num(f, "from") == 5 && num(f, "to") == 1).addProperty("status", 1);
        }
        Robolectric.buildActivity(FriendsActivity.class, new Intent(main, FriendsActivity.class)).setup();
        AppLauncher.waitUntil("friends stored", () -> storedFriends().size() == 3);
        List<String> names = storedFriends();
        names.sort(null);
        assertEquals(Arrays.asList("Bob Lin", "Dave Huang", "Erin Kao"), names);
    }
}
