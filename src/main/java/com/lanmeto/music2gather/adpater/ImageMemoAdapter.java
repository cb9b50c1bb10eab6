package com.lanmeto.music2gather.adpater;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.data.ResourceItem;
import com.lanmeto.music2gather.options.BundleKey;
import com.lanmeto.music2gather.options.ResourceFrom;
import com.lanmeto.music2gather.ui.AspectRatioImageView;
import com.lanmeto.music2gather.view.activities.ViewMemoImagesActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Square thumbnails of a memo's images, local files or remote links. Tapping one opens
 * ViewMemoImagesActivity at that image; it reads the same images from the shared MemoPresenter,
 * so the positions match.
 */
public class ImageMemoAdapter extends RecyclerView.Adapter<ImageMemoAdapter.ImageViewHolder> {

    @NonNull private final Context context;
    private final int maxCount;
    @NonNull private final List<ResourceItem> imageItems = new ArrayList<>();

    /**
     * @param maxCount the most thumbnails shown; 0 shows them all
     */
    public ImageMemoAdapter(@NonNull Context context, int maxCount) {
        this.context = context;
        this.maxCount = maxCount;
    }

    /**
     * Copies the items, so later changes to the passed list do not change the cells.
     */
    public void setImageItems(@NonNull List<ResourceItem> items) {
        imageItems.clear();
        imageItems.addAll(items);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View cell = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cell_memo_image, parent, false);
        return new ImageViewHolder(cell);
    }

    @Override
    public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
        holder.bind(imageItems.get(position));
    }

    @Override
    public int getItemCount() {
        int size = imageItems.size();
        return maxCount > 0 ? Math.min(maxCount, size) : size;
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {
        final AspectRatioImageView imageView;

        ImageViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.memo_image);
            imageView.setAspectRatio(1f);
            itemView.setOnClickListener(v -> {
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;
                Intent intent = new Intent(context, ViewMemoImagesActivity.class);
                intent.putExtra(BundleKey.INIT_IMAGE_INDEX, position);
                context.startActivity(intent);
            });
        }

        void bind(@NonNull ResourceItem item) {
            // Local items load from a File, remote ones from their link.
            if (item.from == ResourceFrom.LOCAL) {
                Glide.with(context).load(new File(item.path)).into(imageView);
            } else {
                Glide.with(context).load(item.path).into(imageView);
            }
        }
    }
}
