/*
 * Decides on each call whether to ask the user to rate the app, keeping its state in a private
 * preferences file: a "dontshowagain" flag, a launch counter and the first-launch time. Each call
 * made while the flag is unset counts one launch and stores the first-launch time if none is
 * stored yet. Once at least four launches and one day have passed, it builds a plain dialog in
 * code with three buttons. Choosing to rate or declining sets the flag, so later calls return at
 * once; "Remind me later" leaves it unset, so the prompt reappears on every following call.
 */
package com.dralatro.hdvoicerecorder;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AppRater {
    public static void maybeShowRatePrompt(final Context context) {
    	
    	// Mode 0 is Context.MODE_PRIVATE, so only this app reads the "apprater" file.
    	final SharedPreferences prefs = context.getSharedPreferences("apprater", 0);
	
		
        if (!prefs.getBoolean("dontshowagain", false)) {
        	// One editor collects the counter, the first-launch time and, later, the flag from a
        	// button, so each commit writes everything staged on it so far.
        	final SharedPreferences.Editor editor = prefs.edit();

            // Increment launch counter
            long launchCount = prefs.getLong("launch_count", 0) + 1;
            editor.putLong("launch_count", launchCount);

            // Get date of first launch
            long firstLaunchDate = prefs.getLong("date_firstlaunch", 0);
            // A stored 0 means no first launch was recorded yet, so the time of this call becomes
            // the first launch.
            if (firstLaunchDate == 0)
            {
                firstLaunchDate = System.currentTimeMillis();
                editor.putLong("date_firstlaunch", firstLaunchDate);
            }


            // Wait for at least 4 launches and one day before opening
            if (launchCount >= 4L) {
                // 24 * 60 * 60 * 1000 = 86,400,000 ms, one day; the int product fits without
                // overflow before it is added to the long.
                if (System.currentTimeMillis() >= firstLaunchDate + 
                        (24 * 60 * 60 * 1000)) {
                    final Dialog dialog = new Dialog(context);
                    dialog.setTitle("Rate HD Voice Recorder");

                    LinearLayout ll = new LinearLayout(context);
                    ll.setOrientation(LinearLayout.VERTICAL);
                    ll.setBackgroundColor(Color.WHITE);

                    TextView tv = new TextView(context);
                    tv.setText("If you enjoy using HD Voice Recorder, please take a moment to rate it. Thanks for your support!");
                    tv.setPadding(10, 0, 10, 10);
                    ll.addView(tv);

                    Button b1 = new Button(context);
                    b1.setText("Rate HD Voice Recorder");
                    b1.setOnClickListener(new View.OnClickListener() {
                           @Override
						public void onClick(View v) {
                                // Opens the store's details page through an ACTION_VIEW intent,
                                // then sets the flag so the prompt never returns.
                                context.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=com.example.hdvoicerecorder")));
                                if (editor != null) {
                                    editor.putBoolean("dontshowagain", true);
                                    editor.commit();
                                }
                                dialog.dismiss();
                            }
                    });
                    ll.addView(b1);

                    Button b2 = new Button(context);
                    b2.setText("Remind me later");
                    b2.setOnClickListener(new View.OnClickListener() {
                            @Override
								public void onClick(View v) {
                                dialog.dismiss();
                            }
                    });
                    ll.addView(b2);

                    Button b3 = new Button(context);
                    b3.setText("No, thanks");
                    b3.setOnClickListener(new View.OnClickListener() {
                            @Override
								public void onClick(View v) {
                                if (editor != null) {
                                    editor.putBoolean("dontshowagain", true);
                                    editor.commit();
                                    dialog.dismiss();
                                }
                            }
                    });
                    ll.addView(b3);

                    dialog.setContentView(ll);        
                    dialog.show();        
                }
            }
            // show() does not wait for a button, so this commit runs right away and saves the
            // counter and first-launch time whether or not the dialog appeared.
            editor.commit();
        }   
    }

}
