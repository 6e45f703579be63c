/*
 * Record in the ldw table for a video wid shown at a position under a refer, with cid, ctag, an
 * isSend flag, an optional query and referWid, and three int flags. The three constructors set the
 * same base fields and key, and differ only in whether they also set referWid or query.
 */
package com.belvilor.android.framework.store.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "ldw")
public class LdwEvent implements Serializable {

	private static final long serialVersionUID = -1227939717518142102L;
	
	@DatabaseField(id = true, canBeNull = false)
    public String id;

    @DatabaseField
    public String wid;
    
    @DatabaseField
    public String cid;
    
    @DatabaseField
    public String ctag;
    
	@DatabaseField
	public String refer;
    
    @DatabaseField
    public int position;
    
    @DatabaseField
    public int isSend;

    @DatabaseField
    public String query;

    @DatabaseField
    public String referWid;
    
    @DatabaseField
    public int offlineable;

    @DatabaseField
    public int keepable;

    @DatabaseField
    public int autoOffline;

    public LdwEvent() {

    }

    public LdwEvent(String wid, String cid, String ctag, int position, String refer) {
        this.wid = wid;
        this.cid = cid;
        this.ctag = ctag;
        this.refer = refer;
        // The key is wid + refer + position in all three constructors: wid "w9", refer "home" and
        // position 0 give "w9home0".
        this.id=this.wid+refer+position;
    }

    public LdwEvent(String wid, String cid, String ctag, int position, String refer, String re) {
        this.wid = wid;
        this.cid = cid;
        this.ctag = ctag;
        this.refer = refer;
        this.referWid = re;
        this.id = this.wid + refer + position;
    }

    /**
     * The argument order differs from the other two constructors: query comes before position,
     * which is what separates this overload from the one that takes referWid last.
     */
    public LdwEvent(String wid, String cid, String ctag, String query, int position, String refer) {
        this.wid = wid;
        this.cid = cid;
        this.ctag = ctag;
        this.refer = refer;
        this.query = query;
        this.id = this.wid + refer + position;
    }

}
