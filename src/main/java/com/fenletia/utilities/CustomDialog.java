/*
 * Builds and shows dialogs for an Activity: a one-button message dialog, a custom rating popup and
 * an exit dialog that finishes the Activity. The rating popup inflates its own layout, writes a
 * "locked" flag to the default shared preferences when the user rates or declines, and opens the
 * app's store page for high ratings. Each choice in the popup cancels it and finishes the host
 * Activity. Each method shows its dialog before returning it.
 */
package com.fenletia.utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenletia.piclock.R;

public class CustomDialog {
    Activity context;
    AlertDialog dialog;
    /**
     * Label from the rate_now string, used as the single button text of both plain dialogs.
     */
    String positiveButtonText;

    public CustomDialog(Activity context) {
        this.context = context;
        positiveButtonText = context.getResources().getString(R.string.rate_now);
    }

    public Dialog showDialog(int dialogType, String title, String message) {
        // Its button only dismisses the dialog; the Activity keeps running, unlike in exitApp.
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setButton(positiveButtonText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
        return alertDialog;
    }

    public Dialog showRatePopup(int dialogType) {
        View layout;
        RatingBar rb;
        RelativeLayout notinay,maybelay;
        layout = View.inflate(context, R.layout.rating_view, null);
        rb = layout.findViewById(R.id.ratingBar1);
        notinay = layout.findViewById(R.id.notInlay);


        Typeface.createFromAsset(context.getAssets(), "Santosh.ttf");
        Typeface santosh = Typeface.createFromAsset(context.getAssets(), "santoshlight.ttf");

        TextView header,message,notInterested,mayLater;

        header = layout.findViewById(R.id.header);
        message = layout.findViewById(R.id.message);
        notInterested = layout.findViewById(R.id.notInterested);
        mayLater = layout.findViewById(R.id.maybelater);

        header.setTypeface(santosh);
        message.setTypeface(santosh);
        notInterested.setTypeface(santosh);
        mayLater.setTypeface(santosh);


        maybelay = layout.findViewById(R.id.maybelay);
        // The listeners below use the dialog field rather than a local because it is only assigned
        // after they are attached; they can fire only once the dialog is shown, by which time the
        // field is set.
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(layout);
        builder.setCancelable(true);
        rb.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            public void onRatingChanged(RatingBar ratingBar, float rating,
                                        boolean fromTouch) {
                // Rounding decides the branch: a rating of 3.5 rounds to 4 and opens the store,
                // while 3.4 rounds to 3 and only closes.
                int barvale = Math.round(rating);
                System.out.println("this is barvale :" + barvale);
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("locked", true);
                // commit writes synchronously, so the flag is stored before the Activity is
                // finished below.
                editor.commit();
                if (barvale >= 4) {
                    dialog.cancel();
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                    // Targets the store listing of this app's own package name.
                    marketIntent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
                    context.startActivity(marketIntent);
                    context.finish();
                } else {
                    dialog.cancel();
                    context.finish();
                }
            }
        });

        notinay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("locked", true);
                editor.commit();
                dialog.cancel();
                context.finish();
            }
        });

        // Maybe later closes without writing the flag, unlike the other two choices.
        maybelay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                context.finish();
            }
        });


        dialog = builder.create();
        dialog.show();
        return dialog;
    }

    public Dialog exitApp(int dialogType, String title, String message) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setButton(positiveButtonText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Here the button also ends the host Activity, not just the dialog.
                context.finish();
                alertDialog.dismiss();
            }
        });
        alertDialog.show();

        return alertDialog;
    }

}
