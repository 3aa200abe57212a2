/*
 * Shows audio folders as a list of rows, each with a file count, a name, a radio button and album
 * art. A click first goes to the outside listener set through setItemClickListener, then to a
 * listener made per view holder that checks the clicked folder and unchecks the one it last saw.
 * The folder list is shared by reference with its owner, so checked flags set here and by the
 * owner change the same objects.
 */
package com.yanzhenjie.album.app.album;

import android.content.Context;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.recyclerview.widget.RecyclerView;

import com.fenletia.piclock.R;
import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.AlbumFolder;
import com.yanzhenjie.album.impl.OnItemClickListener;

import java.util.List;

class AudioFolderAdapter extends RecyclerView.Adapter<AudioFolderAdapter.FolderViewHolder> {

    private List<AlbumFolder> mAlbumFolders;
    private ColorStateList mSelector;

    private OnItemClickListener mItemClickListener;
    private LayoutInflater mInflater;
    /**
     * Kept so that setData can build the cover URI with the app's package name.
     */
    Context context;

    public AudioFolderAdapter(Context context, List<AlbumFolder> albumFolders, ColorStateList selector) {
        this.mInflater = LayoutInflater.from(context);
        this.mSelector = selector;
        this.mAlbumFolders = albumFolders;
        this.context = context;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public FolderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FolderViewHolder(mInflater.inflate(R.layout.album_item_dialog_folder, parent, false),
                mSelector, new OnItemClickListener() {

            // Each view holder gets its own listener, so each keeps its own oldPosition, and all
            // of them start at the first folder.
            private int oldPosition = 0;

            @Override
            public void onItemClick(View view, int adapterPosition) {
                // The outside listener runs before the checked flags change here, so it still sees
                // the old selection.
                if (mItemClickListener != null)
                    mItemClickListener.onItemClick(view, adapterPosition);

                AlbumFolder newAlbumFolder = mAlbumFolders.get(adapterPosition);
                // Clicking a folder that is already checked changes nothing here.
                if (!newAlbumFolder.isChecked()) {
                    newAlbumFolder.setChecked(true);
                    mAlbumFolders.get(this.oldPosition).setChecked(false);
                    notifyItemChanged(this.oldPosition);
                    notifyItemChanged(adapterPosition);
                    this.oldPosition = adapterPosition;
                }
            }
        });
    }

    @Override
    public void onBindViewHolder(@NonNull FolderViewHolder holder, int position) {
        // The holder's own adapter position is used to look up the folder, not the position
        // argument.
        int adapterPosition = holder.getAdapterPosition();
        AlbumFolder albumFolder = mAlbumFolders.get(adapterPosition);

        holder.setData(albumFolder, context);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are drawn and no lookups happen.
        return mAlbumFolders == null ? 0 : mAlbumFolders.size();
    }

    static class FolderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView mIvImage;
        private TextView mTvTitle;
        private AppCompatRadioButton mCheckBox;

        private OnItemClickListener mItemClickListener;

        private FolderViewHolder(View itemView, ColorStateList selector, OnItemClickListener itemClickListener) {
            super(itemView);
            this.mItemClickListener = itemClickListener;
            this.mIvImage = itemView.findViewById(R.id.iv_gallery_preview_image);
            this.mTvTitle = itemView.findViewById(R.id.tv_gallery_preview_title);
            this.mCheckBox = itemView.findViewById(R.id.rb_gallery_preview_check);

            itemView.setOnClickListener(this);
            mCheckBox.setSupportButtonTintList(selector);
        }

        public void setData(AlbumFolder albumFolder, Context context) {
            List<AlbumFile> albumFiles = albumFolder.getAlbumFiles();
            // The count comes first in the title, so a folder "Music" holding 3 files reads "(3)
            // Music".
            String name = "(" + albumFiles.size() + ") " + albumFolder.getName();
            this.mTvTitle.setText(name);
            this.mCheckBox.setChecked(albumFolder.isChecked());

            // The cover shows until the library's loader draws the first file, so a folder with no
            // files throws here.
            mIvImage.setImageURI(getAlbumArt(context));
            Album.getAlbumConfig().getAlbumLoader().load(mIvImage, albumFiles.get(0));
        }

        @Override
        public void onClick(View view) {
            if (mItemClickListener != null) {
                // Forwards the current adapter position, which may differ from the position at
                // bind time if the list has changed since.
                this.mItemClickListener.onItemClick(view, getAdapterPosition());
            }
        }

        private Uri getAlbumArt(Context context) {
            // Fallback cover drawable resource.
            return Uri.parse("android.resource://" + context.getPackageName() + "/" + R.drawable.audio_cover);
        }
    }
}
