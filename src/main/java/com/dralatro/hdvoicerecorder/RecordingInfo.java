/*
 * Serializable record of a recording's name, preformatted size text and date.
 */
package com.dralatro.hdvoicerecorder;

import java.io.Serializable;
import java.util.Date;

public final class RecordingInfo implements Serializable, Comparable{
	
	private String name;
	private String size;
	private Date date;
	
	
	public int compareTo(Object another){
		RecordingInfo t = (RecordingInfo) another;
	    // Compares the other item's date to this one, so sorting puts the newest date first; both
	    // dates must be non-null.
	    return t.date.compareTo(getDate());
	}

	
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	
}
