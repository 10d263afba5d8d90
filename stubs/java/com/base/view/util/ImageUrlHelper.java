// Stand-in for the in-house base library's ImageUrlHelper: turns an image address into a URI the image loader takes.
package com.base.view.util;

public class ImageUrlHelper {

    /** Trims the address; a bare local path ("/...") becomes a file:// URI. A null address stays null. */
    public static String formatUrl(String url) {
        if (url == null) {
            return null;
        }
        String trimmed = url.trim();
        return trimmed.startsWith("/") ? "file://" + trimmed : trimmed;
    }
}
