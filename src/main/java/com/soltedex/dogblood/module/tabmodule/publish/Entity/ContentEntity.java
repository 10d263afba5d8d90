/*
 * Serializable holder for a post being published; CommentPoster sends each imageContents entry as
 * a Pictures[] parameter and imageType as Ext.
 */
package com.soltedex.dogblood.module.tabmodule.publish.Entity;

import java.io.Serializable;
import java.util.List;

public class ContentEntity implements Serializable {
    public String ContentId;
    public String title;
    public String content;
    public String imageType;
    public List<String> imagePaths;
    public List<String> imageContents;
}
