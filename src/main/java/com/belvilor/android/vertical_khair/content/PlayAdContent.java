/*
 * Groups two AdContent lists, ads and flow, deserialized from one response.
 */
package com.belvilor.android.vertical_khair.content;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class PlayAdContent {
    @Expose
    public ArrayList<AdContent> ads;
    @Expose
    public ArrayList<AdContent> flow;
}
