/*
 * Models the package document as its attribute strings plus its metadata, manifest and spine parts
 * and a guide list. Each part starts null and stays null until its setter is called. Only the
 * guide list is created lazily, on the first call to getGuide. EPub reaches the spine, manifest
 * and metadata through this object.
 */
package com.zendanor.epub.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OPFDocument implements Serializable {

    private String version;
    private String uniqueIdentifier;
    private String prefix;
    private String lang;
    private String dir;
    private String id;

    private Metadata metadata;
    private Manifest manifest;
    private Spine spine;


    /**
     * This field has no setter, so guide references are added to the list that getGuide returns.
     */
    private List<GuideReference> guide;

    public String getVersion() {
        return version;
    }

    public String getUniqueIdentifier() {
        return uniqueIdentifier;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getLang() {
        return lang;
    }

    public String getDir() {
        return dir;
    }

    public String getId() {
        return id;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setUniqueIdentifier(String uniqueIdentifier) {
        this.uniqueIdentifier = uniqueIdentifier;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Metadata getMetadata() {
        return metadata;
    }

    /**
     * EPub.getAllBookContent and getBookListContent call this without a null check, so setManifest
     * must be called before they are used.
     */
    public Manifest getManifest() {
        return manifest;
    }

    /**
     * EPub.getSpine returns this value directly, so it is null until setSpine is called.
     */
    public Spine getSpine() {
        return spine;
    }

    public void setMetadata(Metadata metadata) {
        this.metadata = metadata;
    }

    public void setManifest(Manifest manifest) {
        this.manifest = manifest;
    }

    public void setSpine(Spine spine) {
        this.spine = spine;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Prints only the three parts and leaves out the attribute strings and the guide. A part
        // that is null prints as "null".
        builder.append("Metadata=")
                .append(metadata)
                .append(",Manifest=")
                .append(manifest)
                .append(",Spine=")
                .append(spine);
        return builder.toString();
    }

    public List<GuideReference> getGuide() {
        if (guide == null) {
            guide = new ArrayList<GuideReference>();
        }
        return guide;
    }
}
