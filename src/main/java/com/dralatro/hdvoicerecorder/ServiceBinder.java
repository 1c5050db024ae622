/*
 * Starts and binds the recorder service for an activity and returns a token that unbind needs
 * later. ConnectionRelay converts the binder with asInterface into the static serviceInterface and
 * forwards each callback. serviceInterface is cleared on disconnect, and by unbind once no binding
 * is left.
 */
package com.dralatro.hdvoicerecorder;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import java.util.HashMap;

/**
* Bind to the recorder service..
*/
public final class ServiceBinder 
{
public static final class BindToken 
	{
	ContextWrapper context;
	BindToken(ContextWrapper context) 
		{
		this.context = context;
		}
	}
private static final class ConnectionRelay implements ServiceConnection 
	{
	ServiceConnection delegate;
	ConnectionRelay(ServiceConnection delegate) 
		{
		this.delegate = delegate;
		}
	public final void onServiceConnected(ComponentName className, IBinder service) 
		{
		Log.v("ServiceBinder", "onServiceConnected");
		// Stored before the delegate runs so its callback can already use serviceInterface.
		ServiceBinder.serviceInterface = ServiceRecorderInterface.RecorderStub.asInterface(service);
		if (delegate != null) 
			{
			delegate.onServiceConnected(className, service);
			}
		}
	public final void onServiceDisconnected(ComponentName className) 
		{
		Log.v("ServiceBinder", "onServiceDisconnected");
		if (delegate != null) 
			{
			delegate.onServiceDisconnected(className);
			}
		serviceInterface = null;
		}
	}
public static ServiceRecorderInterface serviceInterface = null;
private static HashMap<Context, ConnectionRelay> bindings = new HashMap<Context, ConnectionRelay>();
public static BindToken bind(final Activity context, final ServiceConnection callback) 
	{
	// An activity embedded in another has a parent, and binding then goes through that parent
	// instead.
	Activity realActivity = context.getParent();
	if (realActivity == null) 
		{
		realActivity = context;
		}
	ContextWrapper contextWrapper = new ContextWrapper(realActivity);
	// bindService below passes no flags, so it does not create the service itself; starting it
	// first makes sure it exists, and a started service keeps running after its clients unbind.
	contextWrapper.startService(new Intent(contextWrapper, servicerecorder.class));
	
	ConnectionRelay cr = new ConnectionRelay(callback);
	if (contextWrapper.bindService((new Intent()).setClass(contextWrapper, servicerecorder.class), cr, 0)) 
		{
		// The key is the fresh wrapper made by this call, which the token carries back to unbind.
		bindings.put(contextWrapper, cr);
		return new BindToken(contextWrapper);
		}
	
	// On failure the relay is not stored and null is returned; unbind logs a null token and does
	// nothing.
	Log.e("ServiceBinder", "Failed to bind to service");
	return null;
	}
public static void unbind(final BindToken token) 
	{
	if (token == null) 
		{
		Log.e("ServiceBinder", "Trying to unbind with null token");
		return;
		}
	ContextWrapper contextWrapper = token.context;
	ConnectionRelay cr = bindings.remove(contextWrapper);
	if (cr == null) 
		{
		Log.e("ServiceBinder", "Trying to unbind for unknown Context");
		return;
		}
	contextWrapper.unbindService(cr);
	if (bindings.isEmpty()) 
		{
		serviceInterface = null;
		}
	}

}
