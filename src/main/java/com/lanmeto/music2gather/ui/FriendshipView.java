/*
 * Shows one of three friendship states (an add-friend button, an invited marker or a friend
 * marker) and exposes clicks on the button as an Observable.
 */
package com.lanmeto.music2gather.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.options.Friendship;
import com.jakewharton.rxbinding.view.RxView;

import rx.Observable;

public class FriendshipView extends FrameLayout {

  @BindView(R.id.add_friend)
  Button addFriendButton;

  @BindView(R.id.invited)
  View invitedView;

  @BindView(R.id.is_friend)
  View isFriendView;

  public FriendshipView(Context context) {
    this(context, null);
  }

  public FriendshipView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public FriendshipView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    ButterKnife.bind(this, inflate(context, R.layout.view_friendship, this));
  }

  /**
   * Emits once per click on the add-friend button for as long as the subscription lasts.
   */
  public Observable<Void> didClickAddFriend() {
    return RxView.clicks(this.addFriendButton);
  }

  public void setFriendship(Friendship friendship) {
    // All three are hidden first so exactly one is visible after the branch below.
    isFriendView.setVisibility(GONE);
    addFriendButton.setVisibility(GONE);
    invitedView.setVisibility(GONE);

    if (Friendship.NONE == friendship) {
      addFriendButton.setVisibility(VISIBLE);
    } else if (Friendship.INVITED == friendship || Friendship.DENIED == friendship) {
      invitedView.setVisibility(VISIBLE);
    } else {
      // Any other value, including null, shows the friend marker.
      isFriendView.setVisibility(VISIBLE);
    }
  }
}
