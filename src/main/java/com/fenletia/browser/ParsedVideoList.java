/*
 * Shows the video URL strings passed in the "VIDEO_URL" intent extra, one per row, and lets the
 * user act on one of them. Tapping a row opens a dialog titled with a file name derived from that
 * URL. Play hands the URL to whatever app views video/mp4. Download returns the URL to the calling
 * activity with result code 7 and closes this screen. The videoUrl list is shared by the adapter
 * and the dialog buttons, so onCreate fills it in getIntentData before displayListView attaches
 * the adapter.
 */
package com.fenletia.browser;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.fenletia.piclock.R;
import com.fenletia.browser.webdownloader.util.FileUtil;

import java.util.List;

public class ParsedVideoList extends AppCompatActivity implements AdapterView.OnItemClickListener {

    ListView parseVideoListView;
    ParseVideoAdapter adapter;
    /**
     * URL list read from the intent; adapter rows and dialog buttons both index into it by list
     * position.
     */
    List<String> videoUrl;
    /**
     * Holds the holder of the row most recently bound by the adapter; it is shared across rows, so
     * it is only meaningful inside one getView call.
     */
    VideoHolderView holder;
    /**
     * Dialog most recently shown; each row tap builds a new one and replaces this reference.
     */
    AlertDialog alertDialog;
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.parse_video);
        // Must run before displayListView, because the adapter's getCount reads videoUrl as soon
        // as it is attached.
        getIntentData();
        initializeViews();
        displayListView();
    }

    private void getIntentData(){
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
        // The caller must supply this extra: the size call just below dereferences the list
        // directly.
        videoUrl = getIntent().getStringArrayListExtra("VIDEO_URL");
        System.out.println("Size of videoUrl : " + videoUrl.size());
        System.out.println("video url coming : " +videoUrl.toString());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up arrow enabled in getIntentData closes the screen without setting a result.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /*
       * Initialize UI views
       * */
    private void initializeViews()
    {
        parseVideoListView = findViewById(R.id.parseVideoListView) ;
        parseVideoListView.setOnItemClickListener(this);
        // Both callbacks are empty, so scrolling triggers no work.
        parseVideoListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /*
       * display video urls in listview
       * */
    private void displayListView() {
        adapter = new ParseVideoAdapter();
        parseVideoListView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row position is the index into videoUrl, because the adapter maps positions
        // one-to-one onto the list.
        showDownloadDialog(position);
    }

    private void showDownloadDialog(final int position)
    {
        getLayoutInflater().inflate(R.layout.video_view, null);
        alertDialog = new AlertDialog.Builder(ParsedVideoList.this).create();
        // The title comes from FileUtil.getFileNameByUrl on the selected URL, and the full URL is
        // shown as the message.
        alertDialog.setTitle(FileUtil.getFileNameByUrl(videoUrl.get(position)));
        alertDialog.setMessage(videoUrl.get(position));

        // Setting Neutral "Cancel" Button
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL,"CANCEL", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        // Setting Negative "Play" Button
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,"PLAY", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The MIME type is fixed to video/mp4 whatever the URL points to, so the system
                // picks the viewer by that type.
                intent.setDataAndType(Uri.parse(videoUrl.get(position)), "video/mp4");
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

        // Setting Positive "Download" Button
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "DOWNLOAD",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                Intent intent=new Intent();
                intent.putExtra("DOWNLOAD_URL",videoUrl.get(position));
                // The caller receives result code 7 and the DOWNLOAD_URL extra in
                // onActivityResult; finishing at once delivers them.
                setResult(7,intent);
                finish();
            }
        });

        // Tapping outside the dialog cancels it without a result; the cancel and dismiss listeners
        // below do nothing.
        alertDialog.setCanceledOnTouchOutside(true);

        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });

        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });

        alertDialog.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Leaving by Back sets no result, so the caller gets the default canceled result.
        finish();
    }

    /*
      * listview adapter class
      * */
    public class ParseVideoAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return videoUrl.size();
        }

        @Override
        public Object getItem(int position) {
            return videoUrl.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id, since rows map one-to-one to list indices.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A null convertView means no recycled row is available, so a row is inflated and its
            // TextView is cached in a holder stored as the view's tag. Otherwise the cached holder
            // is reused and findViewById is skipped.
            if (convertView == null)
            {
                holder = new VideoHolderView();
                convertView = getLayoutInflater().inflate(R.layout.parse_video_row, parent, false);
                holder.textView = convertView.findViewById(R.id.textView);
                convertView.setTag(holder);
            }

            else
            {
                holder = (VideoHolderView)convertView.getTag();
            }

            System.out.println("parsed video url : "+videoUrl.get(position));
            holder.textView.setText(videoUrl.get(position));

            return convertView;
        }
    }

    /*
         * a view holder keeps references to children views to avoid unneccessary calls
         * to findViewById() on each row.
         * */
    public class VideoHolderView {
        TextView textView;
    }
}
