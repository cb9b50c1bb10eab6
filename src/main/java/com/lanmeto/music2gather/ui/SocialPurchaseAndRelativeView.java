/*
 * Combines a social-and-purchase panel with a count of related courses, inflating one layout and
 * binding both parts through ButterKnife in the constructor. Most setters forward straight to the
 * inner SocialAndPurchaseView, so callers can treat both parts as one view. The two update
 * overloads fill the panel from a course or a score and then write the related count, and clicks
 * on the courses area are exposed as an Rx stream.
 */
package com.lanmeto.music2gather.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.data.api.model.CourseDetail;
import com.lanmeto.music2gather.data.api.model.ScoreDetail;
import com.lanmeto.music2gather.data.store.OfflineProduct;
import com.jakewharton.rxbinding.view.RxView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import rx.Observable;

public class SocialPurchaseAndRelativeView extends LinearLayout {
	@BindView(R.id.social_and_purchase)
	SocialAndPurchaseView socialAndPurchaseView;
	@BindView(R.id.course_qty)
	TextView courseQtyView;

	public SocialPurchaseAndRelativeView(@NonNull Context context) {
		this(context, null);
	}

	public SocialPurchaseAndRelativeView(@NonNull Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SocialPurchaseAndRelativeView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Inflating with this as root attaches the layout to this view, so ButterKnife finds both
		// bound children under it; the fields stay null until this line runs.
		ButterKnife.bind(this, inflate(context, R.layout.view_social_and_relative_bundles, this));
	}

	@Deprecated
	public void setPrice(int value) { }

	public void setOnPurchaseClickListener(@NonNull Function0<Unit> purchaseListener) {
		socialAndPurchaseView.setOnPurchaseClickListener(purchaseListener);
	}

	@NonNull
	public Observable<Void> coursesDidClick() {
		// Builds a fresh click stream on each call, looking up the courses view by id every time.
		return RxView.clicks(ButterKnife.findById(this, R.id.courses));
	}

	public void setOnLikeClickListener(@NonNull Function0<Unit> likeListener) {
		socialAndPurchaseView.setOnLikeClickListener(likeListener);
	}

	public void setOnCommentsClickListener(@NonNull Function0<Unit> commentsListener) {
		socialAndPurchaseView.setOnCommentsClickListener(commentsListener);
	}

	public void setOnShareClickListener(@NonNull Function0<Unit> shareListener) {
		socialAndPurchaseView.setOnShareClickListener(shareListener);
	}
	public void update(@NonNull CourseDetail course) {
		socialAndPurchaseView.update(course);
		// The course's relatives value becomes the parenthesised count.
		setRelativeCourses(course.getRelatives());
	}
	public void update(@NonNull ScoreDetail score, boolean forcePurchased) {
		socialAndPurchaseView.update(score, forcePurchased);
		// For scores the count comes from getCourses; forcePurchased goes only to the panel.
		setRelativeCourses(score.getCourses());
	}

	@Deprecated
	public void setPurchased() { }

	@Deprecated
	public void setUnPublished() { }

	public void setBuyable(boolean isBuyable) { socialAndPurchaseView.setBuyable(isBuyable); }

	public void setLiked(boolean isLiked) { socialAndPurchaseView.setLiked(isLiked); }

	public void setLikes(int qty) { socialAndPurchaseView.setLikes(qty); }

	public void setComments(int qty) { socialAndPurchaseView.setComments(qty); }

	public int getComments() { return socialAndPurchaseView.getComments();}

	public void updateDownloadable(@NonNull OfflineProduct offlineProduct, int downloaded) {
		socialAndPurchaseView.updateDownloadable(offlineProduct, downloaded);
	}

	public void setDownloadable(boolean isDownloadable) {
		socialAndPurchaseView.showDownloadable(isDownloadable);
	}

	public void setShares(int qty){
		socialAndPurchaseView.setShares(qty);
	}

	@SuppressLint("DefaultLocale")
	public void setRelativeCourses(int qty) { courseQtyView.setText(String.format("(%d)", qty)); }

	public void setRemainCredits(int qty) {socialAndPurchaseView.setRemainCredits(qty);}

	@NonNull
	public Point getCenterOfLikeButton() { return socialAndPurchaseView.getCenterOfLikeButton(); }

	@NonNull
	public View getLikeView() { return socialAndPurchaseView.getLikeView(); }
}
