/*
 * Background task that opens the URL given to setUrl and closes its input stream without reading,
 * just so the request is made. Failures, including a URL never set, are only printed, and the
 * result is always null.
 */
package com.dralatro.hdvoicerecorder;

import android.os.AsyncTask;

import java.net.URL;
import java.net.URLConnection;

public final class UrlPingTask extends AsyncTask {
	
	private String url;

	
	@Override
	protected final Object doInBackground(Object... objs) {
		return ping();
	}
	

	
	public final void setUrl(String url) {
		this.url = url;
	}
	
	
	
	private Void ping() {
		
		try {
			URL site = new URL(this.url);
			URLConnection connection = site.openConnection();
			
			connection.setDefaultUseCaches(false);
			connection.setConnectTimeout(10000);
						
			connection.getInputStream().close();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
}
