/*
 * Record in the lad table for an ad id, a refer string and a position, with an isSend flag.
 */
package com.belvilor.android.framework.store.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "lad")
public class LadEvent implements Serializable {

	private static final long serialVersionUID = -1227939717518142102L;
	
	@DatabaseField(id = true, canBeNull = false)
    public String id;

    @DatabaseField
    public String adid;

	@DatabaseField
	public String refer;
    
    @DatabaseField
    public int position;
    
    @DatabaseField
    public int isSend;
    
    public LadEvent() {

    }

    public LadEvent(String adid, int position, String refer) {
    	this.adid = adid;
    	this.refer = refer;
        // The key is the three values joined as text: adid "a1", refer "home" and position 3 give
        // "a1home3".
        this.id = this.adid + refer + position;
    }
    
}
