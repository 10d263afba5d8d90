// Stand-in for the Knife rich text editor: an EditText with bold spans and picture spans.
package io.github.mthli.knife;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class KnifeText extends EditText {

    /** Format type of bold text. */
    public static final int FORMAT_BOLD = 1;

    /** Told the text length after every change. */
    public interface ContentListener {
        void onContentChanged(int length);
    }

    /** One picture of the content; {@code imagePath} is its source (a file path or URL). */
    public static class EditData {
        public String imagePath;

        EditData(String source) {
            imagePath = source;
        }
    }

    /** The format that text typed with no selection gets (0 = plain). */
    public int FORMAT_STYPE;
    private ContentListener contentListener;

    public KnifeText(Context context) {
        this(context, null);
    }

    public KnifeText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            private int typedStart;
            private int typedEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                typedStart = start;
                typedEnd = start + count;
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (FORMAT_STYPE == FORMAT_BOLD && typedEnd > typedStart && typedEnd <= s.length()) {
                    s.setSpan(new StyleSpan(Typeface.BOLD), typedStart, typedEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                typedEnd = typedStart;
                if (contentListener != null) {
                    contentListener.onContentChanged(s.length());
                }
            }
        });
    }

    public void setContentListener(ContentListener listener) {
        contentListener = listener;
    }

    /** Switches the format of text typed next: on when it was off, off when it was on. */
    public void setFormatType(int type) {
        FORMAT_STYPE = FORMAT_STYPE == type ? 0 : type;
    }

    /** Whether every character of the selection has the format. */
    public boolean contains(int format) {
        if (format != FORMAT_BOLD) {
            return false;
        }
        int start = getSelectionStart();
        int end = getSelectionEnd();
        for (int i = start; i < end; i++) {
            if (boldSpans(i, i + 1).isEmpty()) {
                return false;
            }
        }
        // With an empty selection, this stub always answers false. Knife's KnifeText instead
        // checks the characters just before and just after the cursor, and answers true when both
        // carry the bold style.
        return start < end;
    }

    /** Makes the selection bold, or plain when {@code valid} is false. */
    public void bold(boolean valid) {
        Editable text = getText();
        int start = getSelectionStart();
        int end = getSelectionEnd();
        for (StyleSpan span : boldSpans(start, end)) {
            int spanStart = text.getSpanStart(span);
            int spanEnd = text.getSpanEnd(span);
            text.removeSpan(span);
            if (spanStart < start) {
                text.setSpan(new StyleSpan(Typeface.BOLD), spanStart, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (spanEnd > end) {
                text.setSpan(new StyleSpan(Typeface.BOLD), end, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        if (valid && start < end) {
            text.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private List<StyleSpan> boldSpans(int start, int end) {
        List<StyleSpan> spans = new ArrayList<StyleSpan>();
        for (StyleSpan span : getText().getSpans(start, end, StyleSpan.class)) {
            if (span.getStyle() == Typeface.BOLD && getText().getSpanStart(span) < end
                    && getText().getSpanEnd(span) > start) {
                spans.add(span);
            }
        }
        return spans;
    }

    /** Inserts the picture at the cursor, scaled down to the editor's width, on a line of its own. */
    public void insertImage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (width <= 0) {
            width = getResources().getDisplayMetrics().widthPixels;
        }
        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= width) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return;
        }
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
        int drawWidth = Math.min(width, bitmap.getWidth());
        drawable.setBounds(0, 0, drawWidth, bitmap.getHeight() * drawWidth / Math.max(1, bitmap.getWidth()));
        SpannableString picture = new SpannableString("\uFFFC");
        picture.setSpan(new ImageSpan(drawable, path), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        int at = Math.max(0, getSelectionStart());
        getText().insert(at, "\n");
        getText().insert(at + 1, picture);
        getText().insert(at + 2, "\n");
    }

    /** The pictures of the content in text order: plain image spans, not subclasses such as emotion spans. */
    public List<EditData> buildEditData() {
        final Editable text = getText();
        ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
        Arrays.sort(spans, new Comparator<ImageSpan>() {
            @Override
            public int compare(ImageSpan x, ImageSpan y) {
                return text.getSpanStart(x) - text.getSpanStart(y);
            }
        });
        List<EditData> data = new ArrayList<EditData>();
        for (ImageSpan span : spans) {
            if (span.getClass() == ImageSpan.class && span.getSource() != null) {
                data.add(new EditData(span.getSource()));
            }
        }
        return data;
    }
}
