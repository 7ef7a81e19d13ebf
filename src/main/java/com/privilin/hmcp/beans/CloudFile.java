package com.privilin.hmcp.beans;

/**
 * A file to upload to or download from the instance: its name and local folder.
 */
public class CloudFile {
    private String name;
    private String path;

    public CloudFile(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
