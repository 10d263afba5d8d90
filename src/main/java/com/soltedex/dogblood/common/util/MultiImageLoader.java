/*
 * Implements Universal Image Loader's ImageDownloader, turning an image URI into an InputStream
 * according to its scheme. getStream asks Scheme.ofUri for the scheme and hands off to one
 * protected method per source: HTTP/HTTPS, file, content, assets or drawable. Unknown schemes
 * throw UnsupportedOperationException. The HTTP path follows redirects up to MAX_REDIRECTS,
 * opening each connection with the configured timeouts. File and network streams are wrapped in a
 * BufferedInputStream of BUFFER_SIZE. Subclasses can override any protected method to change one
 * source.
 */
package com.soltedex.dogblood.common.util;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.ContactsContract;

import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MultiImageLoader implements ImageDownloader {

    /**
     * {@value}
     */
    public static final int DEFAULT_CONNECT_TIMEOUT = 5 * 1000; // milliseconds
    /**
     * {@value}
     */
    public static final int DEFAULT_READ_TIMEOUT    = 20 * 1000; // milliseconds

    /**
     * {@value}
     */
    protected static final int BUFFER_SIZE       = 124 * 1024; // 124 Kb
    /**
     * {@value}
     */
    protected static final String ALLOWED_URI_CHARS = "@#&=*+-_.,:!?()/~'%";
    /**
     * {@value}
     */
    protected static final int MAX_REDIRECTS = 5; // 最大重定向次数
    /**
     * The %s is filled with the rejected URI.
     */
    private static final String UNSUPPORTED_SCHEME_MSG = "UIL doesn't support scheme(protocol) by default [%s]. "
            + "You should implement this support yourself (BaseImageDownloader.getStreamFromOtherSource(...))";

    protected final Context context;
    protected final int     connectTimeout;  // 连接超时时间
    protected final int     readTimeout;    // 读取超时时间

    public MultiImageLoader(Context context) {
        // Keeps only the application context, so the downloader does not hold on to an activity.
        this.context = context.getApplicationContext();
        this.connectTimeout = DEFAULT_CONNECT_TIMEOUT;
        this.readTimeout = DEFAULT_READ_TIMEOUT;
    }

    public MultiImageLoader(Context context, int connectTimeout, int readTimeout) {
        this.context = context.getApplicationContext();
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    @Override
    public InputStream getStream(String imageUri, Object extra) throws IOException {
        InputStream imageStream;
        switch (Scheme.ofUri(imageUri)) {
            case HTTP:
            case HTTPS:
                imageStream = getHttpStream(imageUri, extra);
                break;
            case FILE:
                imageStream = getFileStream(imageUri, extra);
                break;
            case CONTENT:
                imageStream = getContentStream(imageUri, extra);
                break;
            case ASSETS:
                imageStream = getAssetStream(imageUri, extra);
                break;
            case DRAWABLE:
                imageStream = getDrawableStream(imageUri, extra);
                break;
            case UNKNOWN:
            default:
                imageStream = getUnsupportedStream(imageUri, extra);
        }
        return imageStream;
    }

    protected InputStream getHttpStream(String imageUri, Object extra) throws IOException {
        HttpURLConnection conn = createHttpConnection(imageUri, extra);

        int redirectCount = 0;
        // Any 3xx status counts as a redirect. After five follow-ups the loop stops, and the last
        // connection is read as it is.
        while (conn.getResponseCode() / 100 == 3 && redirectCount < MAX_REDIRECTS) {
            // Each hop opens a fresh connection to the Location header, with the same timeouts.
            conn = createHttpConnection(conn.getHeaderField("Location"), extra);
            redirectCount++;
        }

        return new BufferedInputStream(conn.getInputStream(), BUFFER_SIZE);
    }

    /**
     * Create {@linkplain HttpURLConnection HTTP connection} for incoming URL
     *
     * @param url
     *            URL to connect to
     * @return {@link HttpURLConnection} for incoming URL. Connection isn't
     *         established so it still configurable.
     */
    protected HttpURLConnection createHttpConnection(String url, Object extra) throws IOException {
        // The whole URL is encoded, not just its path, which is why ALLOWED_URI_CHARS must keep
        // ':', '/', '?' and '%'.
        String encodedUrl = Uri.encode(url, ALLOWED_URI_CHARS);
        HttpURLConnection conn = (HttpURLConnection) new URL(encodedUrl).openConnection();
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
        return conn;
    }

    protected InputStream getFileStream(String imageUri, Object extra) throws IOException {
        String filePath = Scheme.FILE.crop(imageUri);
        return new BufferedInputStream(new FileInputStream(filePath), BUFFER_SIZE);
    }

    protected InputStream getContentStream(String imageUri, Object extra) throws FileNotFoundException {
        ContentResolver res = context.getContentResolver();

        Uri uri = Uri.parse(imageUri);
        // A contact URI gives the contact's photo, null when the contact has none; any other
        // content URI (gallery, media store) is read from its provider.
        if (imageUri.startsWith(ContactsContract.Contacts.CONTENT_URI.toString())) {
            return ContactsContract.Contacts.openContactPhotoInputStream(res, uri);
        }
        // Throws FileNotFoundException when the provider cannot open the URI.
        return res.openInputStream(uri);
    }

    protected InputStream getAssetStream(String imageUri, Object extra) throws IOException {
        String filePath = Scheme.ASSETS.crop(imageUri);
        return context.getAssets().open(filePath);
    }

    protected InputStream getDrawableStream(String imageUri, Object extra) {
        // The part after the scheme must be a numeric resource id, or NumberFormatException is
        // thrown.
        int drawableId = Integer.parseInt(Scheme.DRAWABLE.crop(imageUri));
        // The cast assumes the resource is a BitmapDrawable; any other drawable type throws
        // ClassCastException.
        Bitmap bitmap = ((BitmapDrawable)context.getResources().getDrawable(drawableId)).getBitmap();

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument 0 is ignored.
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
        return new ByteArrayInputStream(bos.toByteArray());
    }

    protected InputStream getUnsupportedStream(String imageUri, Object extra) throws IOException {
        // Throws instead of returning null, so a URI with an unknown scheme fails the load with
        // this message.
        throw new UnsupportedOperationException(String.format(UNSUPPORTED_SCHEME_MSG, imageUri));
    }

}
