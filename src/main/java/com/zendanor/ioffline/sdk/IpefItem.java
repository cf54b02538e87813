/*
 * Holds an ipef file's name and path as a plain mutable pair, both null until set.
 */
package com.zendanor.ioffline.sdk;

public class IpefItem {
    private String ipefFilename = null;
    private String ipefFilePath = null;

    public String getIpefFilename() {
	return ipefFilename;
    }

    public void setIpefFilename(String ipefFilename) {
	this.ipefFilename = ipefFilename;
    }

    public String getIpefFilePath() {
	return ipefFilePath;
    }

    public void setIpefFilePath(String ipefFilePath) {
	this.ipefFilePath = ipefFilePath;
    }

    /**
     * Prints only the file name, so it returns null before setIpefFilename is called.
     */
    @Override
    public String toString() {
	return this.ipefFilename;
    }
}
