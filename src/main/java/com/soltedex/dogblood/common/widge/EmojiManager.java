/*
 * Turns bracketed tokens from [EM01_1] to [EM01_79] in text into inline images. init must run once
 * with a Context before getInstance returns anything but null. The constructor fills a
 * token-to-drawable map and then builds one regex from the same 79 tokens, so every match has a
 * map entry. Both replace methods copy the text into a SpannableStringBuilder and lay an image
 * span over each token's characters, leaving the token text itself in place. Both also cast the
 * stored Context to Activity to read the display density, so init needs an Activity.
 */
package com.soltedex.dogblood.common.widge;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.base.util.AppInfo;
import com.soltedex.dogblood.R;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiManager {
	/**
	 * Singleton slot; each init call replaces it, so a later init drops the earlier instance and
	 * its Context.
	 */
	private static EmojiManager sInstance;
	/**
	 * Held for the instance's lifetime; used for resources and cast to Activity on every
	 * replacement call.
	 */
	private final Context mContext;
	/**
	 * Keys are exact tokens, brackets included, mapped to drawable resource ids.
	 */
	private final HashMap<String, Integer> mEmojiMap;
	/**
	 * One alternation over all tokens, so a single scan finds every token in the text.
	 */
	private final Pattern mPattern;

	public static EmojiManager getInstance() {
		return sInstance;
	}

	public static void init(Context context) {
		sInstance = new EmojiManager(context);
	}

	private EmojiManager(Context context) {
		mContext = context;
		mEmojiMap = createEmojiMap();
		mPattern = createPattern();
	}

	/**
	 * @return 表情map
	 */
	private HashMap<String, Integer> createEmojiMap() {
		final HashMap<String, Integer> map = new HashMap<String, Integer>();
		map.put("[EM01_1]", R.drawable.em01_1);
		map.put("[EM01_2]", R.drawable.em01_2);
		map.put("[EM01_3]", R.drawable.em01_3);
		map.put("[EM01_4]", R.drawable.em01_4);
		map.put("[EM01_5]", R.drawable.em01_5);
		map.put("[EM01_6]", R.drawable.em01_6);
		map.put("[EM01_7]", R.drawable.em01_7);
		map.put("[EM01_8]", R.drawable.em01_8);
		map.put("[EM01_9]", R.drawable.em01_9);
		map.put("[EM01_10]", R.drawable.em01_10);
		map.put("[EM01_11]", R.drawable.em01_11);
		map.put("[EM01_12]", R.drawable.em01_12);
		map.put("[EM01_13]", R.drawable.em01_13);
		map.put("[EM01_14]", R.drawable.em01_14);
		map.put("[EM01_15]", R.drawable.em01_15);
		map.put("[EM01_16]", R.drawable.em01_16);
		map.put("[EM01_17]", R.drawable.em01_17);
		map.put("[EM01_18]", R.drawable.em01_18);
		map.put("[EM01_19]", R.drawable.em01_19);
		map.put("[EM01_20]", R.drawable.em01_20);
		map.put("[EM01_21]", R.drawable.em01_21);
		map.put("[EM01_22]", R.drawable.em01_22);
		map.put("[EM01_23]", R.drawable.em01_23);
		map.put("[EM01_24]", R.drawable.em01_24);
		map.put("[EM01_25]", R.drawable.em01_25);
		map.put("[EM01_26]", R.drawable.em01_26);
		map.put("[EM01_27]", R.drawable.em01_27);
		map.put("[EM01_28]", R.drawable.em01_28);
		map.put("[EM01_29]", R.drawable.em01_29);
		map.put("[EM01_30]", R.drawable.em01_30);
		map.put("[EM01_31]", R.drawable.em01_31);
		map.put("[EM01_32]", R.drawable.em01_32);
		map.put("[EM01_33]", R.drawable.em01_33);
		map.put("[EM01_34]", R.drawable.em01_34);
		map.put("[EM01_35]", R.drawable.em01_35);
		map.put("[EM01_36]", R.drawable.em01_36);
		map.put("[EM01_37]", R.drawable.em01_37);
		map.put("[EM01_38]", R.drawable.em01_38);
		map.put("[EM01_39]", R.drawable.em01_39);
		map.put("[EM01_40]", R.drawable.em01_40);
		map.put("[EM01_41]", R.drawable.em01_41);
		map.put("[EM01_42]", R.drawable.em01_42);
		map.put("[EM01_43]", R.drawable.em01_43);
		map.put("[EM01_44]", R.drawable.em01_44);
		map.put("[EM01_45]", R.drawable.em01_45);
		map.put("[EM01_46]", R.drawable.em01_46);
		map.put("[EM01_47]", R.drawable.em01_47);
		map.put("[EM01_48]", R.drawable.em01_48);
		map.put("[EM01_49]", R.drawable.em01_49);
		map.put("[EM01_50]", R.drawable.em01_50);
		map.put("[EM01_51]", R.drawable.em01_51);
		map.put("[EM01_52]", R.drawable.em01_52);
		map.put("[EM01_53]", R.drawable.em01_53);
		map.put("[EM01_54]", R.drawable.em01_54);
		map.put("[EM01_55]", R.drawable.em01_55);
		map.put("[EM01_56]", R.drawable.em01_56);
		map.put("[EM01_57]", R.drawable.em01_57);
		map.put("[EM01_58]", R.drawable.em01_58);
		map.put("[EM01_59]", R.drawable.em01_59);
		map.put("[EM01_60]", R.drawable.em01_60);
		map.put("[EM01_61]", R.drawable.em01_61);
		map.put("[EM01_62]", R.drawable.em01_62);
		map.put("[EM01_63]", R.drawable.em01_63);
		map.put("[EM01_64]", R.drawable.em01_64);
		map.put("[EM01_65]", R.drawable.em01_65);
		map.put("[EM01_66]", R.drawable.em01_66);
		map.put("[EM01_67]", R.drawable.em01_67);
		map.put("[EM01_68]", R.drawable.em01_68);
		map.put("[EM01_69]", R.drawable.em01_69);
		map.put("[EM01_70]", R.drawable.em01_70);
		map.put("[EM01_71]", R.drawable.em01_71);
		map.put("[EM01_72]", R.drawable.em01_72);
		map.put("[EM01_73]", R.drawable.em01_73);
		map.put("[EM01_74]", R.drawable.em01_74);
		map.put("[EM01_75]", R.drawable.em01_75);
		map.put("[EM01_76]", R.drawable.em01_76);
		map.put("[EM01_77]", R.drawable.em01_77);
		map.put("[EM01_78]", R.drawable.em01_78);
		map.put("[EM01_79]", R.drawable.em01_79);
		return map;
	}

	private Pattern createPattern() {
		// The capacity is only a starting size; the builder grows as the 79 quoted alternatives
		// are appended.
		final StringBuilder patternString = new StringBuilder(mEmojiMap.size()
				* 3);
		patternString.append('(');
		// The loop bound must match the map: it emits tokens 1 to 79, the same keys createEmojiMap
		// puts. A match therefore always finds its map entry, and unboxing the result of get never
		// sees null.
		for (int i = 0; i < 79; i++) {
			// Pattern.quote makes the brackets literal. Because each alternative ends in ']',
			// [EM01_1] cannot match the start of [EM01_10].
			patternString.append(Pattern.quote("[EM01_" + (i + 1) + "]"));
			patternString.append('|');
		}
		// 将最后一个 '|' 替换为 ')'
		patternString.replace(patternString.length() - 1,
				patternString.length(), ")");
		return Pattern.compile(patternString.toString());
	}

	public CharSequence replaceEmojis(CharSequence text) {
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		// Matching runs on the original text; the builder holds the same characters, so match
		// offsets index the builder directly.
		Matcher matcher = mPattern.matcher(text);
		while (matcher.find()) {
			int resId = mEmojiMap.get(matcher.group());
			Drawable drawable = mContext.getResources().getDrawable(resId);
			// Density times 17 gives the square's edge in pixels; for example, density 2.0 gives
			// 34 px. The cast fails unless init was given an Activity.
			int size = (int) (AppInfo.getDisplayMetrics((Activity) mContext).density * 17);
			drawable.setBounds(0, 0, size, size);
			ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
			// EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the token outside the
			// image span.
			builder.setSpan(span, matcher.start(), matcher.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}

	/**
	 * Same scan as replaceEmojis, but the images are 18 dp and use EmojiSpan, which sets its own
	 * line metrics and vertical placement.
	 */
	public SpannableStringBuilder replaceEmojisWithTextSpans(CharSequence text) {
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		Matcher matcher = mPattern.matcher(text);
		while (matcher.find()) {
			int resId = mEmojiMap.get(matcher.group());
			Drawable drawable = mContext.getResources().getDrawable(resId);
			int size = (int) (AppInfo.getDisplayMetrics((Activity) mContext).density * 18);
			drawable.setBounds(0, 0, size, size);
			// The matched token is stored as the span's source, so getSource on the span returns
			// it.
			EmojiSpan span = new EmojiSpan(drawable, matcher.group());
			builder.setSpan(span, matcher.start(), matcher.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}

}
