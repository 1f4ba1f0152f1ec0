/*
 * Public-field record of a font resource: code, download URL, local path, icon, name, id,
 * timestamp, list index and a custom-API flag that starts false.
 */
package com.rd.veuisdk.model;

import app.device.FileUtils;

public class TtfInfo
{
    public String code;
    public String url;
    public String localPath;
    public String icon;
    public String name;
    public int id;
    public long timeUnix;
    public int index;

    public boolean customApi = false;

    /**
     * Asks the file system on every call, using the current localPath field.
     */
    public boolean isLocalExists() {
        return FileUtils.exists(localPath) ;
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        // Prints fields under snake-case labels such as local_path and timeunix, and leaves out
        // name.
        buffer.append("TtfInfo{");
        buffer.append("code='" + code + "', ");
        buffer.append("url='" + url + "', ");
        buffer.append("local_path='" + localPath + "', ");
        buffer.append("icon='" + icon + "', ");
        buffer.append("id=" + id + ", ");
        buffer.append("timeunix=" + timeUnix + ", ");
        buffer.append("index=" + index + ", ");
        buffer.append("bCustomApi=" + customApi);
        buffer.append("}");
        return buffer.toString();
    }
}
