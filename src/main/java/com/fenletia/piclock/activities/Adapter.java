/*
 * Binds a list of album files to grid cells inflated from item_album_file. Taps and long presses
 * go to the listeners given in the constructor, with the cell's adapter position. The list arrives
 * only through notifyDataSetChanged(List), which replaces it and redraws every cell, so until then
 * the grid is empty. Files of media type 3 get the type_music icon and their file name. Any other
 * file loads its path through Glide, with default_logo shown while it loads and if the load fails.
 */
package com.fenletia.piclock.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fenletia.piclock.R;
import com.fenletia.utilities.OnItemLongClickListener;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.impl.OnItemClickListener;

import java.io.File;
import java.util.List;

/**
 * The grid of the import screens: each device file as its thumbnail (an audio file as a music
 * icon with its name), with a check mark while it is checked.
 */
public class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder> {

    private LayoutInflater mInflater;
    private OnItemClickListener mItemClickListener;
    private OnItemLongClickListener mItemLongClickListener;
    private List<AlbumFile> mAlbumFiles;

    public Adapter(Context context, OnItemClickListener itemClickListener, OnItemLongClickListener itemLongClickListener) {
        this.mInflater = LayoutInflater.from(context);
        this.mItemClickListener = itemClickListener;
        this.mItemLongClickListener = itemLongClickListener;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes to that list show at the next
     * redraw; passing null empties the grid.
     */
    public void notifyDataSetChanged(List<AlbumFile> albumFiles) {
        this.mAlbumFiles = albumFiles;
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mAlbumFiles == null ? 0 : mAlbumFiles.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.item_album_file, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        AlbumFile albumFile = mAlbumFiles.get(position);
        if (albumFile.getMediaType() == 3) {
            holder.mImageView.setImageResource(R.drawable.type_music);
            holder.mNameView.setText(new File(albumFile.getPath()).getName());
            holder.mNameView.setVisibility(View.VISIBLE);
        } else {
            Glide.with(holder.mImageView).load(albumFile.getPath())
                    .error(R.drawable.default_logo)
                    .placeholder(R.drawable.default_logo)
                    .into(holder.mImageView);
            // Hiding the name matters because holders are recycled: without it, a cell that last
            // showed an audio file would keep that file's name over a photo.
            holder.mNameView.setVisibility(View.GONE);
        }
        // Set on every bind for the same reason, e.g. an unchecked file landing in a recycled cell
        // that last showed a checked one.
        holder.mCheckView.setVisibility(albumFile.isChecked() ? View.VISIBLE : View.GONE);
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        ImageView mImageView;
        TextView mNameView;
        ImageView mCheckView;

        ViewHolder(View itemView) {
            super(itemView);
            mImageView = itemView.findViewById(R.id.item_image);
            mNameView = itemView.findViewById(R.id.item_name);
            mCheckView = itemView.findViewById(R.id.item_check);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            mItemClickListener.onItemClick(v, getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View v) {
            mItemLongClickListener.onItemLongClick(v, getAdapterPosition());
            // Returning true consumes the long press, so a plain click does not also fire after
            // it.
            return true;
        }
    }
}
