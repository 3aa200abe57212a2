package com.fenletia.browser;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/** Hands results sent to it on to a Receiver, such as WebDownloads. */
public class WebResultReceiver extends ResultReceiver {

    private Receiver receiver;

    public WebResultReceiver(Handler handler) {
        super(handler);
    }

    public void setReceiver(Receiver receiver) {
        this.receiver = receiver;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        if (receiver != null) {
            receiver.onReceiveResult(resultCode, resultData);
        }
    }

    public interface Receiver {
        void onReceiveResult(int resultCode, Bundle resultData);
    }
}
