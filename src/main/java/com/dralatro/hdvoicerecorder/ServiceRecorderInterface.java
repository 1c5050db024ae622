/*
 * Binder contract for controlling the recorder service across processes, written by hand in the
 * shape of AIDL output. The service extends RecorderStub and implements the methods. Clients get a
 * ServiceRecorderInterface from asInterface: the stub itself in the same process, or a
 * RecorderProxy otherwise. Each proxy call writes DESCRIPTOR and any argument into a Parcel, sends
 * it under a TRANSACTION_ code, then reads an exception header and the result; onTransact on the
 * service side undoes those steps in the same order. Proxy and stub must agree on every code,
 * argument order and value type.
 */
package com.dralatro.hdvoicerecorder;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
* Interface for the servicerecorder service
*/
public interface ServiceRecorderInterface extends IInterface {
	/**
	 * Every method may throw RemoteException when called through the proxy, for instance if the
	 * service process has died.
	 */
	public void startRecording() throws RemoteException;
	public void stopRecording()  throws RemoteException;
	public boolean isRecordingNow() throws RemoteException;
	public boolean isMonitoringNow() throws RemoteException;
	public void setMonitoring(boolean value) throws RemoteException;
	public void setSilenceMode(boolean value) throws RemoteException;
	public boolean isSilenceMode() throws RemoteException;
	public boolean isPausedNow() throws RemoteException;
	public void pauseRecording() throws RemoteException;
	/**
	 * Elapsed time travels as a long, written with writeLong and read with readLong.
	 */
	public long getElapsedMillis() throws RemoteException;	
	public boolean isLimitReached() throws RemoteException;
	/**
	 * Status is passed as a raw int whose values the implementation decides.
	 */
	public int getStatus() throws RemoteException;
	public void resumeRecording() throws RemoteException;
	public void saveRecording() throws RemoteException;
	public void release() throws RemoteException;

    
    
        /**
         * Service-side base class: the service supplies the fifteen methods, and this class
         * supplies the binder plumbing that dispatches incoming codes to them.
         */
        public abstract static class RecorderStub extends Binder implements ServiceRecorderInterface 
        {
        /**
         * Registering this object under DESCRIPTOR lets queryLocalInterface in asInterface give
         * callers in the same process the stub itself, which skips parceling.
         */
        public RecorderStub() 
                {
                this.attachInterface(this, DESCRIPTOR);
                }
        private static final class RecorderProxy implements ServiceRecorderInterface 
                {
                /**
                 * Binder of the service that every call is sent through.
                 */
                private IBinder remote;
                RecorderProxy(IBinder remote) 
                        {
                        this.remote = remote;
                        }
                /**
                 * Returns the wrapped remote binder rather than this proxy, so the binder passed
                 * to asInterface is what gets handed on.
                 */
                public final IBinder asBinder() 
                        {
                        return remote;
                        }

 
                /**
                 * Pattern for calls without arguments or results: obtain request and reply
                 * parcels, write the interface token, transact, then check the reply for an
                 * exception.
                 */
                public final void startRecording() throws RemoteException 
                        {
                        Parcel _data = Parcel.obtain();
                        Parcel _reply = Parcel.obtain();
                         try 
                                {
                                        _data.writeInterfaceToken(DESCRIPTOR);
                                        // Flags 0 makes the call synchronous: the thread waits
                                        // until the service's onTransact has filled the reply.
                                        remote.transact(TRANSACTION_startRecording, _data, _reply, 0);
                                        // Rethrows on this side any exception the service wrote
                                        // into the reply. It must come before any result is read,
                                        // because the exception header comes first.
                                        _reply.readException();
                                }
                         finally 
                                {
                                          // Recycling in finally returns both parcels to the pool
                                          // even when transact or readException throws.
                                          _reply.recycle();
                                          _data.recycle();

                                }
                        }
                /**
                 * Same sequence as startRecording, under its own code.
                 */
                public final void stopRecording() throws RemoteException 
                        {
                        Parcel _data = Parcel.obtain();
                        Parcel _reply = Parcel.obtain();
                        try 
                                {
                                        _data.writeInterfaceToken(DESCRIPTOR);
                                        remote.transact(TRANSACTION_stopRecording, _data, _reply, 0);
                                        _reply.readException();

                                } 
                        finally 
                                {
                                        _reply.recycle();
                                        _data.recycle();

                                }
                        }
                /**
                 * Query calls add a result read; if transact or readException throws, the
                 * exception propagates before _result is used.
                 */
                public final boolean isRecordingNow() throws RemoteException 
                        {
                        Parcel _data = Parcel.obtain();
                        Parcel _reply = Parcel.obtain();
                        boolean _result;
                        try 
                                {
                                        _data.writeInterfaceToken(DESCRIPTOR);
                                        remote.transact(TRANSACTION_isRecordingNow, _data, _reply, 0);
                                        _reply.readException();
                                        // Booleans travel as ints: the stub writes 1 for true and
                                        // 0 for false, and any nonzero value reads back as true.
                                        _result = 0 != _reply.readInt();

                                } 
                        finally 
                                {
                                        _reply.recycle();
                                        _data.recycle();

                                }
                        return _result;
                        }
                
                /**
                 * Setters write their argument after the interface token, and the stub reads it in
                 * that same order after enforceInterface.
                 */
                public final void setSilenceMode(boolean val) throws RemoteException 
                        {
                        Parcel _data = Parcel.obtain();
                        Parcel _reply = Parcel.obtain();
                        try 
                                {
                                        _data.writeInterfaceToken(DESCRIPTOR);
                                        _data.writeInt(val ? 1 : 0);	
                                        remote.transact(TRANSACTION_setSilenceMode, _data, _reply, 0);
                                        _reply.readException();

                                } 
                        finally 
                                {
                                        _reply.recycle();
                                        _data.recycle();

                                }
                        }
                
                
                /**
                 * Reads the silence flag set by setSilenceMode, decoded from an int the same way
                 * as in isRecordingNow.
                 */
                public final boolean isSilenceMode() throws RemoteException 
                        {
                        Parcel _data = Parcel.obtain();
                        Parcel _reply = Parcel.obtain();
                        boolean _result;
                        try 
                                {
                                        _data.writeInterfaceToken(DESCRIPTOR);
                                        remote.transact(TRANSACTION_isSilenceMode, _data, _reply, 0);
                                        _reply.readException();
                                        _result = 0 != _reply.readInt();

                                } finally 
                                {
                                        _reply.recycle();
                                        _data.recycle();

                                }
                        return _result;
                        }

                /**
                 * Paused-state query with the same reply layout as the other boolean queries.
                 */
                public final boolean isPausedNow() throws RemoteException 
	                        {
                	        Parcel _data = Parcel.obtain();
	                        Parcel _reply = Parcel.obtain();
		                    boolean _result;
	                        try 
	                                {
	                                        _data.writeInterfaceToken(DESCRIPTOR);
	                                        remote.transact(TRANSACTION_isPausedNow, _data, _reply, 0);
	                                        _reply.readException();
	                                        _result = 0 != _reply.readInt();

	                                } finally 
	                                {
                                        _reply.recycle();
	                                        _data.recycle();

	                                }
	                        return _result;
	                        }
                
                /**
                 * Pause, resume and save carry nothing beyond the token on the way out and the
                 * exception header on the way back.
                 */
                public final void pauseRecording() throws RemoteException 
                        {
                        Parcel _data = Parcel.obtain();
                        Parcel _reply = Parcel.obtain();
                        try 
                                {
                                        _data.writeInterfaceToken(DESCRIPTOR);
                                        remote.transact(TRANSACTION_pauseRecording, _data, _reply, 0);
                                        _reply.readException();

                                } 
                        finally 
                                {
                                        _reply.recycle();
                                        _data.recycle();

                                }
                        }
    
                public final void resumeRecording() throws RemoteException 
                        {
                        Parcel _data = Parcel.obtain();
                        Parcel _reply = Parcel.obtain();
                        try 
                                {
                                        _data.writeInterfaceToken(DESCRIPTOR);
                                        remote.transact(TRANSACTION_resumeRecording, _data, _reply, 0);
                                        _reply.readException();

                                } 
                        finally 
                                {
                                        _reply.recycle();
                                        _data.recycle();

                                }
                        }    
             
                public final void saveRecording() throws RemoteException 
                        {
                        Parcel _data = Parcel.obtain();
                        Parcel _reply = Parcel.obtain();
                        try 
                                {
                                        _data.writeInterfaceToken(DESCRIPTOR);
                                        remote.transact(TRANSACTION_saveRecording, _data, _reply, 0);
                                        _reply.readException();

                                } 
                        finally 
                                {
                                        _reply.recycle();
                                        _data.recycle();

                                }
                        }    
             
                /**
                 * Monitoring query, using the boolean reply layout shared with isRecordingNow.
                 */
                public final boolean isMonitoringNow() throws RemoteException 
	                {
                	Parcel _data = Parcel.obtain();
	                Parcel _reply = Parcel.obtain();
                    boolean _result;
	                try 
	                        {
	                        _data.writeInterfaceToken(DESCRIPTOR);
	                        remote.transact(TRANSACTION_isMonitoringNow, _data, _reply, 0);
	                        _reply.readException();
	                        _result = 0 != _reply.readInt();

	                        } 
	                finally 
	                        {
	                        _reply.recycle();
	                        _data.recycle();

	                        }
	                return _result;
	                }
                	
                /**
                 * Sends the monitoring flag as an int, which the TRANSACTION_setMonitoring case
                 * reads back with readInt.
                 */
                public final void setMonitoring(boolean val) throws RemoteException 
                	{
                	Parcel _data = Parcel.obtain();
                	Parcel _reply = Parcel.obtain();
                	try 
                		{
                		_data.writeInterfaceToken(DESCRIPTOR);
                		_data.writeInt(val ? 1 : 0);	
                		remote.transact(TRANSACTION_setMonitoring, _data, _reply, 0);
                		_reply.readException();	
                		} 
                	finally 
                		{
                		_reply.recycle();
                		_data.recycle();
                		}
                	}
               
                /**
                 * readLong pairs with writeLong in the stub; changing either type alone would
                 * misread the reply.
                 */
                public final long getElapsedMillis() throws RemoteException 
            	{
            	Parcel _data = Parcel.obtain();
            	Parcel _reply = Parcel.obtain();
            	long retval;
            	try 
            		{
            		_data.writeInterfaceToken(DESCRIPTOR);
            		remote.transact(TRANSACTION_getElapsedMillis, _data, _reply, 0);
            		_reply.readException();	
            		retval=_reply.readLong();
            		} 
            	finally 
            		{
            		_reply.recycle();
            		_data.recycle();
            		}
            	return retval;
            	}
               
            	
            /**
             * The limit flag comes back as a 0 or 1 int, like the other boolean queries.
             */
            public final boolean isLimitReached() throws RemoteException 
        	{
        	Parcel _data = Parcel.obtain();
        	Parcel _reply = Parcel.obtain();
        	boolean retval;
        	try 
        		{
        		_data.writeInterfaceToken(DESCRIPTOR);
        		remote.transact(TRANSACTION_isLimitReached, _data, _reply, 0);
        		_reply.readException();	
        		retval=0 != _reply.readInt();
        		} 
        	finally 
        		{
        		_reply.recycle();
        		_data.recycle();
        		}
        	return retval;
        	}
        
            
            /**
             * Returns the service's status int exactly as the stub wrote it, with no decoding.
             */
            public final int getStatus() throws RemoteException 
        	{
        	Parcel _data = Parcel.obtain();
        	Parcel _reply = Parcel.obtain();
        	int retval;
        	try 
        		{
        		_data.writeInterfaceToken(DESCRIPTOR);
        		remote.transact(TRANSACTION_getStatus, _data, _reply, 0);
        		_reply.readException();	
        		retval=_reply.readInt();
        		} 
        	finally 
        		{
        		_reply.recycle();
        		_data.recycle();
        		}
        	return retval;
        	}            
            
            
            /**
             * Release sends only the token; what it does is decided entirely by the service's
             * implementation.
             */
            public final void release() throws RemoteException 
        	{
        	Parcel _data = Parcel.obtain();
        	Parcel _reply = Parcel.obtain();
        	try 
        		{
        		_data.writeInterfaceToken(DESCRIPTOR);
        		remote.transact(TRANSACTION_release, _data, _reply, 0);
        		_reply.readException();	
        		} 
        	finally 
        		{
        		_reply.recycle();
        		_data.recycle();
        		}
        	}

            
                }
        /**
         * A null binder gives null. A local stub registered under DESCRIPTOR is returned directly,
         * and any other binder, normally one from another process, is wrapped in a new proxy.
         */
        public static ServiceRecorderInterface asInterface(IBinder obj) 
                {
                if (obj == null) 
                       {
                       return null;
                       }
                // Within the same process this finds the object attached by the RecorderStub
                // constructor; for a remote binder it finds nothing.
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                if (iin instanceof ServiceRecorderInterface) 
                        {
                        return (ServiceRecorderInterface) iin;
                        }
                return new RecorderProxy(obj);
                }
        /**
         * The stub is both the interface and the binder, so it returns itself.
         */
        public IBinder asBinder() 
                {
                return this;
                }

	    /**
	     * Identity string written as the interface token by every proxy call and checked by
	     * enforceInterface; both sides must use the same value, or each call fails with a
	     * SecurityException.
	     */
	    public static final String DESCRIPTOR = "com.dralatro.hdvoicerecorder.Iservicerecorder";
	    /**
	     * Transaction codes count up from FIRST_CALL_TRANSACTION and must each be unique. The
	     * proxy and onTransact both take them from these constants, so their order need not follow
	     * the method declarations.
	     */
	    static final int TRANSACTION_startRecording = IBinder.FIRST_CALL_TRANSACTION + 0;
	    
            static final int TRANSACTION_stopRecording = IBinder.FIRST_CALL_TRANSACTION + 1;
            static final int TRANSACTION_isRecordingNow = IBinder.FIRST_CALL_TRANSACTION + 2;
            static final int TRANSACTION_setSilenceMode = IBinder.FIRST_CALL_TRANSACTION + 3;
            static final int TRANSACTION_isSilenceMode = IBinder.FIRST_CALL_TRANSACTION + 4;
            static final int TRANSACTION_isPausedNow = IBinder.FIRST_CALL_TRANSACTION + 5;
            static final int TRANSACTION_pauseRecording = IBinder.FIRST_CALL_TRANSACTION + 6;
            static final int TRANSACTION_isMonitoringNow = IBinder.FIRST_CALL_TRANSACTION + 7;
            static final int TRANSACTION_setMonitoring = IBinder.FIRST_CALL_TRANSACTION + 8;
            static final int TRANSACTION_getElapsedMillis = IBinder.FIRST_CALL_TRANSACTION + 9;
            static final int TRANSACTION_isLimitReached = IBinder.FIRST_CALL_TRANSACTION + 10;
            static final int TRANSACTION_getStatus = IBinder.FIRST_CALL_TRANSACTION + 11;
            static final int TRANSACTION_resumeRecording = IBinder.FIRST_CALL_TRANSACTION + 12;
            static final int TRANSACTION_saveRecording = IBinder.FIRST_CALL_TRANSACTION + 13;
            static final int TRANSACTION_release = IBinder.FIRST_CALL_TRANSACTION + 14;

        /**
         * Runs on the service side for each incoming transaction: checks the token, reads any
         * argument, calls the implementation, then writes the no-exception header followed by any
         * result. Returning true tells the binder the code was handled.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                    throws RemoteException 
		{
                switch (code) 
                    	{
                    	// Standard interface query: replies with DESCRIPTOR without checking a
                    	// token.
                    	case INTERFACE_TRANSACTION: 
                    		{
  				reply.writeString(DESCRIPTOR);
  				return true;
                    		}
			// Commands with no result just run the implementation and write the header; an
			// exception thrown by the implementation leaves onTransact before writeNoException.
			case TRANSACTION_startRecording: 
                    		{
				// Throws SecurityException before the implementation runs when the token is not
				// DESCRIPTOR.
				data.enforceInterface(DESCRIPTOR);
  				this.startRecording();
  				reply.writeNoException();
  				return true;
                    		}
                    		
			case TRANSACTION_stopRecording: 
                    		{
				data.enforceInterface(DESCRIPTOR);
 				this.stopRecording();
				reply.writeNoException();
				return true;
                    		}
                    		
			// writeNoException then writeInt mirrors the proxy's readException then readInt.
			case TRANSACTION_isRecordingNow: 
		    		{
                    		data.enforceInterface(DESCRIPTOR);
				boolean _result = this.isRecordingNow();
				reply.writeNoException();
 				reply.writeInt((_result ? 1 : 0));
				return true;
                    		
		    		}
                    		
			// Reads the int the proxy wrote after the token; nonzero becomes true.
			case TRANSACTION_setMonitoring: 
                    		{
				data.enforceInterface(DESCRIPTOR);
				this.setMonitoring(0 != data.readInt());
				reply.writeNoException();
				return true;
                    		}
			
			case TRANSACTION_setSilenceMode: 
	    		{
	        		data.enforceInterface(DESCRIPTOR);
				this.setSilenceMode(0 != data.readInt());
				reply.writeNoException();
				return true;
                    		}
			
			case TRANSACTION_isSilenceMode: 
	    		{
	        		data.enforceInterface(DESCRIPTOR);
				boolean _result = this.isSilenceMode();
				reply.writeNoException();
         			reply.writeInt((_result ? 1 : 0));
				return true;
                    		
	    		}
			case TRANSACTION_isPausedNow: 
	    		{
                    		data.enforceInterface(DESCRIPTOR);
				boolean _result = this.isPausedNow();
				reply.writeNoException();
 				reply.writeInt((_result ? 1 : 0));
				return true;
                    		
	    		}
			case TRANSACTION_pauseRecording: 
			    		{
		                    data.enforceInterface(DESCRIPTOR);
				this.pauseRecording();
				reply.writeNoException();
				return true;
		                    		
			    		}
			case TRANSACTION_isMonitoringNow: 
		    		{
                   		data.enforceInterface(DESCRIPTOR);
		    		boolean _result = this.isMonitoringNow();
		            	reply.writeNoException();
                   		reply.writeInt((_result ? 1 : 0));
		    		return true;
                   		}
			
			// Long result, read on the proxy side with readLong.
			case TRANSACTION_getElapsedMillis: 
		    		{
                    		data.enforceInterface(DESCRIPTOR);
                    		long res=this.getElapsedMillis();	    		
                    		reply.writeNoException();
                    		reply.writeLong(res);
                    		return true;
		    		}
			// Status is written unchanged as an int.
			case TRANSACTION_getStatus: 
		    		{
				data.enforceInterface(DESCRIPTOR);
                    		int result=this.getStatus();	    		
				reply.writeNoException();
				reply.writeInt(result);
				return true;
		    		}
			// The limit flag is encoded as 1 or 0.
			case TRANSACTION_isLimitReached: 
	    		{
				data.enforceInterface(DESCRIPTOR);
                		boolean result=this.isLimitReached();
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
                    		return true;
                    		
	    		}
                
			// Release, resume and save take no arguments and return nothing, so only the header
			// goes back.
			case TRANSACTION_release: 
	    		{
				data.enforceInterface(DESCRIPTOR);
                	this.release();	    		
	        	reply.writeNoException();
                return true;
                	}			
			
			case TRANSACTION_resumeRecording: 
				{
				data.enforceInterface(DESCRIPTOR);
				this.resumeRecording();
				reply.writeNoException();
				return true;
				}	
			case TRANSACTION_saveRecording: 
			{
			data.enforceInterface(DESCRIPTOR);
				this.saveRecording();
				reply.writeNoException();
			return true;
			}	
			}
        // Codes not listed fall to Binder's default handling, which deals with framework codes and
        // otherwise returns false.
        return super.onTransact(code, data, reply, flags);
		}
	
	
    }
}
