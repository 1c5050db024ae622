/*
 * Static slot for a shared recorder service reference, null until something assigns it.
 */
package com.dralatro.hdvoicerecorder;

public final class ServiceHolder 
{
public static ServiceRecorderInterface recorderService = null;
}
