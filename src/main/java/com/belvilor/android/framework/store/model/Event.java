/*
 * Builds a loggable event from a type, a time, the network mode and key:value argument strings,
 * and stores it in the events table. Only id, info and time are columns, so type, netState and
 * args live only in memory. A stored event keeps them solely inside the info string that getInfo
 * produced when the event was written.
 */
package com.belvilor.android.framework.store.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@DatabaseTable(tableName = "events")
public class Event implements Serializable {

    private static final long serialVersionUID = -1227939717518142102L;
    public static final String REGULAR = "[\\|,:]";
    @DatabaseField(generatedId = true)
    public long id;
    public String type;
    @DatabaseField(useGetSet = true)
    public String info;
    public String netState;
    @DatabaseField
    public long time;
    public List<String> args = new ArrayList<String>();

    public Event() {
    }

    /**
     * 例子: new Event(Constants.START,
     * "m:101,n:wifi/mobile/none","ts:1398867741","r:href","i:100x200x42"...)
     *
     * @param type
     * @param args
     */
    public Event(String type, String... args) {
        this.type = type;
        this.time = System.currentTimeMillis();
        this.netState = NetworkUtil.getNetMode();
        // Arrays.asList returns a fixed-size view of the varargs array, so adding to or removing
        // from args afterwards throws UnsupportedOperationException.
        this.args = Arrays.asList(args);
    }

    /**
     * decode为入参都以:(冒号)间隔,以","(逗号)闭合,故在结果串中出现"|"(竖线)","(逗号):(冒号)进行过滤
     */
    public String getInfo() {
        // A set info wins; otherwise the string is rebuilt on each call, and because the column
        // uses useGetSet, ORMLite calls this when writing a new event. Example: type "start", time
        // 1000, netState "wi:fi" and args "m:101", "r:a|b", "x:null" give
        // "t:start,ts:1000,n:wifi,m:101,r:ab". Colons are stripped only from netState, and any arg
        // containing ":null" is dropped.
        if (!StringUtil.isNull(info)) {
            return info;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("t:").append(type).append(",")
                .append("ts:").append(time).append(",")
                .append("n:").append(netState.replaceAll(REGULAR, ""));
        if (args != null) {
            for (String arg : args) {
                if (!arg.contains(":null")) {
                    sb.append(",").append(arg.replaceAll("[\\|,]", ""));
                }
            }
        }
        LogUtil.d("-----event:" + sb.toString());
        return sb.toString();
    }

    public void setInfo(String info) {
        this.info = info;
    }

}
