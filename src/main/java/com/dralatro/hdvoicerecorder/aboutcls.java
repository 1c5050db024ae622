/*
 * Activity that shows the about layout. visithome opens a fixed web address in whichever app
 * handles a VIEW intent, and its public one-View-parameter form is what an XML onClick handler
 * needs.
 */
package com.dralatro.hdvoicerecorder;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

public class aboutcls extends Activity {
	
    public void visithome(View view) {
    	Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.audiotools.example"));
    	startActivity(browserIntent);
    }
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
