/*
 * Holds an app's package name, activity name, label and icon. Only packageName, which is the
 * ORMLite id, and label are table columns.
 */
package com.belvilor.android.framework.store.model;

import android.graphics.drawable.Drawable;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public class AppInfo implements Serializable{

	private static final long serialVersionUID = -1227939717518142102L;
	@DatabaseField(id = true)
    public String packageName;
	public String activityName;
    @DatabaseField
    public String label;
    /**
     * transient keeps the Drawable out of Java serialization.
     */
    public transient Drawable icon;
    
    public AppInfo() {
        super();
    }

    public AppInfo(Drawable icon, String label) {
        this.icon = icon;
        this.label = label;
    }

}
