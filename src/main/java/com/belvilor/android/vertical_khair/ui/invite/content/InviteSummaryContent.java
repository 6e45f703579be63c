/*
 * Serializable Gson model for an invite summary: two top-level int counts plus a nested Summary
 * under the integral key, which holds an sid string and four int amounts.
 */
package com.belvilor.android.vertical_khair.ui.invite.content;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class InviteSummaryContent implements Serializable {
	
   	@Expose
	public int invateCount;
   	
   	@Expose
	public int usableCount;
   	
   	@Expose
	public Summary integral;
   	
   	/**
   	 * The nested type is Serializable too, so a parent object that holds it can be serialized
   	 * whole.
   	 */
   	public static class Summary implements Serializable {
   		
   		@Expose
    	public String sid;
    	
    	@Expose
	    public int cash;
	
	    @Expose
	    public int usable;
	
	    @Expose
	    public int hitIntegral;

        @Expose
        public int instalIntegral;
    }

}
