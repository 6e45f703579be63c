/*
 * Record in the lpw table for a cid shown at a position under a refer string, with an isSend flag.
 */
package com.belvilor.android.framework.store.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "lpw")
public class LpwEvent implements Serializable {

	private static final long serialVersionUID = -1227939717518142102L;
	
	@DatabaseField(id = true, canBeNull = false)
    public String id;

    @DatabaseField
    public String cid;

	@DatabaseField
	public String refer;
    
    @DatabaseField
    public int position;
    
    @DatabaseField
    public int isSend;
    
    public LpwEvent() {

    }

    public LpwEvent(String cid, int position, String refer) {
    	this.cid = cid;
    	this.refer = refer;
        // The key joins cid, refer and position as text: "c5", "list" and 1 give "c5list1".
        this.id = this.cid + refer + position;
    }
    
}
