package com.zendanor.epub.vo;

import com.zendanor.android.commons.StringUtil;

import java.io.Serializable;

/**
 * Class which represents an OEBPS OPF rootfile. EBooks may contain multiple
 * rootfiles while only the first will be used for display.
 *
 */
public class RootFile implements Serializable {

    /**
     * Public fields, so they can be set without the constructor.
     */
    public String fullPath;
    public String mediaType;

    public RootFile(String fullPath, String mediaType) {
        this.fullPath = fullPath;
        this.mediaType = mediaType;
    }

    /**
     * Returns the first path segment: "OEBPS/content.opf" gives "OEBPS", "content.opf" gives "",
     * and a blank path gives null.
     */
    public String getRootFolderPath() {
        if (StringUtil.isNotBlank(this.fullPath)) {
            String rootPath = StringUtil.substringBefore(this.fullPath, '/');
            // Without a '/' the whole path comes back, meaning the file sits at the archive root,
            // so "" is returned.
            return  rootPath.equals(this.fullPath) ? "" : rootPath ;
        } else {
            return null;
        }
    }

    public RootFile() {
    }


    public String getFullPath() {
        return fullPath;
    }


    public String getMediaType() {
        return mediaType;
    }



    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Full-path=")
                .append(fullPath)
                .append(",media-type=")
                .append(mediaType);
        return builder.toString();
    }
}
