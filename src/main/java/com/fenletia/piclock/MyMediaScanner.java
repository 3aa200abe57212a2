/*
 * Scans one file into the media store. The constructor connects to the scanner service, the
 * connected callback asks for a scan with the given MIME type, and the completion callback
 * disconnects, so each instance handles exactly one file.
 */
package com.fenletia.piclock;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

public class MyMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
  private MediaScannerConnection mConn;
  private String mfilename;
  private String mmimetype;

  public MyMediaScanner(Context c, File f_name, String mime) {
    mfilename = f_name.getAbsolutePath();
    mmimetype = mime;
    mConn=new MediaScannerConnection(c, this);
    mConn.connect();
  }

  @Override
  public void onMediaScannerConnected() {
    mConn.scanFile(mfilename, mmimetype);
  }

  @Override
  public void onScanCompleted(String path, Uri uri) {
    mConn.disconnect();
  }
}
