/*
 * An EditText that rejects pasted or typed text containing characters outside the ranges that
 * isNonEmojiCharacter accepts. beforeTextChanged snapshots the text. onTextChanged checks each
 * insertion of two or more chars; on a hit it shows a toast, restores the snapshot and puts the
 * cursor at the end. The resetText flag marks the restoring setText call, so the watcher callbacks
 * that call fires neither overwrite the snapshot nor re-check the restored text.
 */
package com.soltedex.dogblood.common.util;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

/************************************************************
 *
 * 禁止输入框输入emoji表情
 *
 ************************************************************/
public class CheckEmojiUtil extends EditText {

    private Context mContext;
    /**
     * Copy of the whole text taken just before each user change, used to undo a rejected
     * insertion.
     */
    private String textBeforeInput;
    private int cursorPos;
    /**
     * True only between the restoring setText and the onTextChanged call it fires.
     */
    private boolean resetText;

    public CheckEmojiUtil(Context context) {
        super(context);
        mContext = context;
        initEditText();
    }

    public CheckEmojiUtil(Context context, AttributeSet attrs){
        super(context, attrs);
        mContext = context;
        initEditText();
    }

    public CheckEmojiUtil(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initEditText();
    }

    private void initEditText() {
        addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                Log.i("====",""+s);
                if (!resetText) {
                    // A code point above 0xFFFF takes a surrogate pair of two chars, so
                    // single-char insertions are never checked.
                    if (count >= 2) {//表情符号的字符长度最小为2
                        // Checks the inserted text alone: a paste over a longer selection leaves
                        // the text shorter than the cursor position captured before the change.
                        CharSequence input = s.subSequence(start, start + count);
                        if (containsEmoji(input.toString())) {
                            resetText = true;
                            Toast.makeText(mContext, "文字中包含不可识别的符号...", Toast.LENGTH_SHORT).show();
                            //是表情符号就将文本还原为输入表情符号之前的内容
                            CheckEmojiUtil.this.setText(textBeforeInput);
                            // setText leaves the cursor at the start, so the selection is moved to
                            // the end of the restored text.
                            CharSequence text = CheckEmojiUtil.this.getText();
                            if (text instanceof Spannable) {
                                Spannable spanText = (Spannable)text;
                                Selection.setSelection(spanText, text.length());
                            }
                        }
                    }

                } else {
                    // This onTextChanged is the one fired by the restoring setText, so the flag is
                    // cleared and checking resumes on the next edit.
                    resetText = false;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                if (!resetText) {
                    cursorPos = CheckEmojiUtil.this.getSelectionEnd();
                    // 这里用s.toString()而不直接用s是因为如果用s，
                    // 那么，textBeforeInput和s在内存中指向的是同一个地址，s改变了，
                    // textBeforeInput也就改变了，那么表情符号的监听就不起作用了
                    textBeforeInput = s.toString();
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    /**
     * 检测是否有emoji表情
     */
    public static boolean containsEmoji(String source) {
        // Returns true at the first rejected char; an empty string returns false.
        int len = source.length();

        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);

            if (!isNonEmojiCharacter(codePoint)) {
                //判断到了这里表明，确认有表情字符
                return true;
            }
        }

        return false;
    }

    private static boolean isNonEmojiCharacter(char codePoint) {
        // A Java char never exceeds 0xFFFF, so the last range never matches. Surrogate halves
        // 0xD800–0xDFFF fail every test, as do control chars other than tab, LF and CR, and 0xFFFE
        // and 0xFFFF. Example: U+1F600 arrives as 0xD83D 0xDE00, and 0xD83D is rejected.
        return (codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA)
                || (codePoint == 0xD) || ((codePoint >= 0x20) && (codePoint <= 0xD7FF))
                || ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) || ((codePoint >= 0x10000)
                && (codePoint <= 0x10FFFF));
    }


}
