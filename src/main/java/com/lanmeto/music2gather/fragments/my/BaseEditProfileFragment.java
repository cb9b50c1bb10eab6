/*
 * Base for profile-editing screens. On attach it takes the navigation bar from a hosting
 * Navigator. While resumed it keeps a Realm open and registers itself as a change listener on the
 * current user, and onPause undoes both. onChange does nothing here, so subclasses override it to
 * react to user updates, and tryFinish hides the keyboard and finishes the activity.
 */
package com.lanmeto.music2gather.fragments.my;

import android.content.Context;
import android.support.annotation.Nullable;

import com.lanmeto.music2gather.data.store.RLMUser;
import com.lanmeto.music2gather.fragments.BaseFragment;
import com.lanmeto.music2gather.helper.CommonUtils;
import com.lanmeto.music2gather.ui.NavigationBar;
import com.lanmeto.music2gather.ui.Navigator;

import io.realm.Realm;
import io.realm.RealmChangeListener;

public class BaseEditProfileFragment extends BaseFragment implements RealmChangeListener<RLMUser> {
    /**
     * Null when the host is not a Navigator and again after onDetach.
     */
    @Nullable protected NavigationBar navigationBar;
    /**
     * Open only between onResume and onPause; Realm change listeners fire only while the Realm
     * holding the object is open.
     */
    @Nullable private Realm realm;

    @Override public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Navigator) {
            navigationBar = ((Navigator) context).getNavigationBar();
        }
    }

    @Override public void onDetach() {
        super.onDetach();
        navigationBar = null;
    }

    @Override public void onResume() {
        super.onResume();

        realm = Realm.getDefaultInstance();
        RLMUser currentUser = getUserCenter().currentUser(realm);
        if (currentUser != null) {
            currentUser.addChangeListener(this);
        }
    }

    @Override public void onPause() {
        if (realm != null) {
            // The user is looked up on the same Realm so the listener is removed before that Realm
            // closes.
            RLMUser currentUser = getUserCenter().currentUser(realm);
            if (currentUser != null) {
                currentUser.removeChangeListener(this);
            }
            realm.close();
            realm = null;
        }
        super.onPause();
    }

    @Override public void onChange(RLMUser realmUser) {
    }

    /**
     * Hides the keyboard for this fragment's view and then finishes the activity, both inside the
     * callback given to runWithActivity.
     */
    protected void tryFinish() {
        runWithActivity(activity -> {
            CommonUtils.hideKeyboard(activity, getView());
            finishActivity();
            return null;
        });
    }
}
