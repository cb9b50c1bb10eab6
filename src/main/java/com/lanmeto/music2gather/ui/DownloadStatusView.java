/*
 * A download indicator that shows an icon, a spinner or an icon with a progress ring depending on
 * the download state. update reads a stored product and shows its status and progress only when
 * the given user id appears among the product's users; otherwise it shows the initial download
 * icon with zero progress. setDownloadStatus redraws only on a state change, hiding all three
 * views and then showing the ones that state needs, while progress is pushed to the ring on every
 * update.
 */
package com.lanmeto.music2gather.ui;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.data.store.OfflineProduct;
import com.lanmeto.music2gather.data.store.RLMUser;
import com.lanmeto.music2gather.options.DownloadStatus;
import com.github.lzyzsd.circleprogress.DonutProgress;

public class DownloadStatusView extends FrameLayout {

  @BindView(R.id.donutProgressView)
  DonutProgress donutProgressView;

  @BindView(R.id.imageView)
  ImageView imageView;

  @BindView(R.id.progressBar)
  ProgressBar progressBar;

  private DownloadStatus status;

  public DownloadStatusView(@NonNull Context context) {
    this(context, null);
  }

  public DownloadStatusView(@NonNull Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public DownloadStatusView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    ButterKnife.bind(this, inflate(context, R.layout.view_download_status, this));

    // Starts in the INIT look to match the initial status, so a first update with INIT changes
    // nothing on screen.
    donutProgressView.setProgress(0);
    progressBar.setIndeterminate(true);

    donutProgressView.setVisibility(GONE);
    imageView.setVisibility(GONE);
    progressBar.setVisibility(GONE);

    imageView.setVisibility(VISIBLE);
    imageView.setImageResource(R.drawable.icon_download);
    this.status = DownloadStatus.INIT;
  }

  public void update(@NonNull OfflineProduct product, int userId) {
    // Queries the product's user list for an entry whose id field equals userId; a null result
    // means the user is not linked to this product.
    RLMUser user = product.users.where().equalTo("id", userId).findFirst();
    if (user != null) {
      setDownloadStatus(DownloadStatus.from(product.status));
      setDownloadProgress(product.progress);
    } else {
      setDownloadStatus(DownloadStatus.INIT);
      setDownloadProgress(0);
    }
  }

  private void setDownloadStatus(@NonNull DownloadStatus status) {
    // Skipping equal states avoids resetting visibility and icons on every progress update; a
    // repeated status changes nothing.
    if (this.status != status) {
      this.status = status;
      donutProgressView.setVisibility(GONE);
      imageView.setVisibility(GONE);
      progressBar.setVisibility(GONE);

      switch (status) {
        case INIT:
          imageView.setVisibility(VISIBLE);
          imageView.setImageResource(R.drawable.icon_download);
          break;
        case WAITING:
          progressBar.setVisibility(VISIBLE);
          break;
        case DOWNLOADING:
          imageView.setVisibility(VISIBLE);
          imageView.setImageResource(R.drawable.icon_downloading);
          donutProgressView.setVisibility(VISIBLE);
          break;
        case DOWNLOAD_PAUSED:
          imageView.setVisibility(VISIBLE);
          imageView.setImageResource(R.drawable.icon_download_pause);
          donutProgressView.setVisibility(VISIBLE);
          break;
        case ERROR:
          imageView.setVisibility(VISIBLE);
          imageView.setImageResource(R.drawable.icon_download_error);
          break;
        case FINISHED:
          imageView.setVisibility(VISIBLE);
          imageView.setImageResource(R.drawable.icon_download_completed);
          break;
        // Both sheet stages, like any status without its own case, show only the indeterminate
        // spinner.
        case DOWNLOAD_SHEETS_BEGIN:
        case DOWNLOAD_SHEETS_ENDED:
          progressBar.setVisibility(VISIBLE);
          break;
        default:
          progressBar.setVisibility(VISIBLE);
          break;
      }
    }
  }

  private void setDownloadProgress(int progress) {
    // Set even while the ring is hidden, so it already shows the latest value when a downloading
    // or paused state reveals it.
    donutProgressView.setProgress(progress);
  }
}
