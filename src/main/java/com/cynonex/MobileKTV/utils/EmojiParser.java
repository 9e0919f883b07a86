/*
 * Loads emoji definitions from the emoji_config XML resource when init builds the shared instance,
 * and turns text into spans that draw each emoji's image over its text value. Each entry's file
 * attribute is resolved to a drawable id by reflection on R.drawable, and only entries that
 * resolve go into both the list and the value-to-id map. One alternation regex built from those
 * values finds the occurrences in a text, and the map supplies the image for each match.
 * getInstance returns null until init has run.
 */
package com.cynonex.MobileKTV.utils;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.util.Log;

import com.cynonex.MobileKTV.R;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class EmojiParser {

	private static final boolean DEBUG = true;
	private static final String TAG = "EmojiParser";

	private static EmojiParser sInstance;

	public static EmojiParser getInstance() {
		return sInstance;
	}

	/**
	 * Each call replaces the shared instance and reads the whole config again.
	 */
	public static void init(Context context) {
		sInstance = new EmojiParser(context);
	}

	public static class Emoji {
		String name;

		String value;

		int resId;

		static Emoji create(String name, String value, int resId) {
			return new Emoji(name, value, resId);
		}

		private Emoji(String name, String value, int resId) {
			this.name = name;
			this.value = value;
			this.resId = resId;
		}

		public String getName() {
			return name;
		}

		public String getValue() {
			return value;
		}

		public int getResId() {
			return resId;
		}
	}

	public List<Emoji> getEmojiList() {
		return mEmojiList;
	}

	private ArrayList<Emoji> mEmojiList;

	private Pattern mPattern;

	private HashMap<String, Integer> mEmojiValueToRes;

	private final Context mContext;

	/**
	 * loadEmojiConfig must run first, since buildPattern reads the list it fills.
	 */
	private EmojiParser(Context context) {
		mContext = context;
		loadEmojiConfig();
		mPattern = buildPattern();
	}

	private void loadEmojiConfig() {
		mEmojiList = new ArrayList<Emoji>();
		mEmojiValueToRes = new HashMap<String, Integer>();

		XmlResourceParser parser = mContext.getResources().getXml(R.xml.emoji_config);

		if (parser == null) {
			if (DEBUG) {
				Log.e(TAG, "emoji_config file not found");
			}
			return;
		}

		// Every start tag after the root element is treated as an emoji entry, nested or not; an
		// entry missing name, value or file is skipped rather than ending the parse.
		try {
			beginDocument(parser, "emoji_config");
			while (true) {
				nextElement(parser);

				final String xmlElement = parser.getName();

				// nextElement stops at END_DOCUMENT, where getName is null, which ends the loop.
				if (xmlElement == null) {
					break;
				}

				final String name = parser.getAttributeValue(null, "name");

				if (name == null) {
					if (DEBUG) {
						Log.d(TAG, "emoji name attr not found");
					}
					continue;
				}

				final String value = parser.getAttributeValue(null, "value");

				if (value == null) {
					if (DEBUG) {
						Log.d(TAG, "emoji value attr not found");
					}
					continue;
				}

				String file = parser.getAttributeValue(null, "file");

				if (file == null) {
					if (DEBUG) {
						Log.d(TAG, "emoji file attr not found");
					}
					continue;
				}

				int resId;

				try {

					// Strips the extension to get the field name: "smile.png" becomes "smile", and
					// a name with no dot is used whole.
					int index = file.lastIndexOf('.');
					if (index == -1) {
						index = file.length();
					}
					String shortName = file.substring(0, index);
					Field field = R.drawable.class.getField(shortName);
					resId = field.getInt(R.drawable.class);
				} catch (NoSuchFieldException e1) {

					if (DEBUG) {
						Log.e(TAG, "not such file: " + file, e1);
					}
					continue;
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					continue;
				} catch (IllegalAccessException e) {
					e.printStackTrace();
					continue;
				}

				mEmojiList.add(Emoji.create(name, value, resId));
				// A duplicate value keeps the last resId in the map while both entries stay in the
				// list.
				mEmojiValueToRes.put(value, resId);
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			parser.close();
		}
	}

	public CharSequence addEmojiSpans(CharSequence text) {
		// Works on a copy and leaves the argument unchanged; the Spannable overload below edits
		// its argument in place.
		SpannableStringBuilder ssb =  new SpannableStringBuilder(text);

		// Each match's text is a map key, because the pattern is built only from values that were
		// also put in the map.
		for (Matcher matcher = mPattern.matcher(text); matcher.find();) {
			int resId = mEmojiValueToRes.get(matcher.group());
			ssb.setSpan(
					new ImageSpan(mContext, resId, DynamicDrawableSpan.ALIGN_BOTTOM),
					matcher.start(), matcher.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		return ssb;
	}

	public void addEmojiSpans(Spannable s) {

		for (Matcher matcher = mPattern.matcher(s); matcher.find();) {
			int resId = mEmojiValueToRes.get(matcher.group());
			s.setSpan(
					new ImageSpan(mContext, resId, DynamicDrawableSpan.ALIGN_BOTTOM),
					matcher.start(), matcher.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	private Pattern buildPattern() {
		StringBuilder patternString = new StringBuilder(mEmojiList.size() * 4);
		patternString.append('(');

		for (Emoji emoji : mEmojiList) {
			// Values are quoted so regex characters in them match literally; alternatives are
			// tried in list order, so a value that is a prefix of a later one wins at the same
			// position.
			patternString.append(Pattern.quote(emoji.getValue()));
			patternString.append('|');
		}
		// Overwrites the trailing '|' with the closing parenthesis.
		patternString.replace(patternString.length() - 1, patternString.length(), ")");

		return Pattern.compile(patternString.toString());
	}

	private final void beginDocument(XmlPullParser parser, String firstElementName)
			throws XmlPullParserException, IOException {
		int type;
		while ((type = parser.next()) != XmlPullParser.START_TAG
				&& type != XmlPullParser.END_DOCUMENT) {
			;
		}

		if (type != XmlPullParser.START_TAG) {
			throw new XmlPullParserException("No start tag found");
		}

		if (!parser.getName().equals(firstElementName)) {
			throw new XmlPullParserException("Unexpected start tag: found " + parser.getName()
					+ ", expected " + firstElementName);
		}
	}

	private final void nextElement(XmlPullParser parser) throws XmlPullParserException, IOException {
		int type;
		while ((type = parser.next()) != XmlPullParser.START_TAG
				&& type != XmlPullParser.END_DOCUMENT) {
			;
		}
	}
}
