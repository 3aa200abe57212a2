/*
 * Shows the audio folder list in a bottom sheet and tracks which folder is selected. The
 * constructor builds the list and sets up a click handler that moves the checked flag from the old
 * folder to the new one and refreshes both rows. It tells the caller's listener only when the
 * folder really changed, and the dialog always closes. onCreate then sizes the window and colours
 * the system bars.
 */
package com.yanzhenjie.album.app.album;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.fenletia.piclock.R;
import com.yanzhenjie.album.AlbumFolder;
import com.yanzhenjie.album.api.widget.Widget;
import com.yanzhenjie.album.impl.OnItemClickListener;

import java.util.List;

public class AudioFolderDialog extends BottomSheetDialog {

    private Widget mWidget;
    private List<AlbumFolder> mAlbumFolders;
    private AudioFolderAdapter mAudioFolderAdapter;

    /**
     * Starts at 0, so the first folder is taken as the one already selected when the dialog opens.
     */
    private int mCurrentPosition = 0;
    private OnItemClickListener mItemClickListener;


    public AudioFolderDialog(Context context, Widget widget, List<AlbumFolder> albumFolders,
                             OnItemClickListener listener) {
        super(context, R.style.Album_Dialog_Folder);
        setContentView(R.layout.album_dialog_floder);

        this.mWidget = widget;
        this.mAlbumFolders = albumFolders;
        this.mItemClickListener = listener;

        RecyclerView rvContentList = getDelegate().findViewById(R.id.rv_content_list);
        rvContentList.setLayoutManager(new LinearLayoutManager(getContext()));
        mAudioFolderAdapter = new AudioFolderAdapter(context, mAlbumFolders, widget.getBucketItemCheckSelector());
        mAudioFolderAdapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Picking the folder that is already selected skips the update and the callback,
                // but the dialog still closes.
                if (mCurrentPosition != position) {
                    // The old row is unchecked and refreshed before the index moves, so only one
                    // folder stays checked.
                    mAlbumFolders.get(mCurrentPosition).setChecked(false);
                    mAudioFolderAdapter.notifyItemChanged(mCurrentPosition);

                    mCurrentPosition = position;

                    mAlbumFolders.get(mCurrentPosition).setChecked(true);
                    mAudioFolderAdapter.notifyItemChanged(mCurrentPosition);

                    if (mItemClickListener != null)
                        mItemClickListener.onItemClick(v, position);
                }
                dismiss();
            }
        });
        rvContentList.setAdapter(mAudioFolderAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            final Display display = window.getWindowManager().getDefaultDisplay();
            final DisplayMetrics outMetrics = new DisplayMetrics();
            // From API 17 the real metrics include the area taken by system bars, while older
            // versions report only the usable area.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                display.getRealMetrics(outMetrics);
            } else {
                display.getMetrics(outMetrics);
            }
            // The width is the shorter side of the screen, so a 1920x1080 screen gives a sheet
            // 1080 pixels wide in either orientation.
            window.setLayout(Math.min(outMetrics.widthPixels, outMetrics.heightPixels),
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // These bar colour setters exist only from API 21, so older devices keep their default
            // bar colours.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(Color.TRANSPARENT);
                window.setNavigationBarColor(mWidget.getNavigationBarColor());
            }
        }
    }
}
