/*
 * Text helpers for display: emoji detection by UTF-16 unit, blank checks that count the full-width
 * space as blank, count formatting, and turning a plain message into HTML with anchors for URLs
 * and @mentions. getCountStringOf reads strings through a static Context, so setContext must run
 * first.
 */
package jp.quatenex.cafe.android.util;

import android.content.Context;
import android.text.TextUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.quatenex.android.commons.lang.StringUtils;
import jp.quatenex.cafe.R;
import jp.quatenex.cafe.android.api.model.user.UserModel;
import jp.quatenex.cafe.android.enums.CountType;
import jp.quatenex.cafe.android.helper.OtherAppHelper;
import jp.quatenex.cafe.android.lang.NaverCafeStringUtils;

public class JapaneseStringUtils {
	
	private static final String HTML_TAG_NEWLINE = "<br/>";
	private static final String PLAINTEXT_NEWLINE = "\n";
	
	private static Context context;

	
	public static boolean containsEmoji(String targetString) {
	    
		char high;
	    boolean result = false;
	    
	    for (int i = 0; i < targetString.length(); i++) {            
	    	high = targetString.charAt(i);
	        
	    	// The first range covers the high-surrogate block, so a character outside the Basic
	    	// Multilingual Plane, as most emoji are, is caught by its first unit. The loop stops
	    	// at the first hit.
	    	if (high >= 0xD800 && high <= 0xEFFF || high >= 0xDB80 && high <= 0xDBFF) {
	           result = true;
	           break;
	        }       
	    }
	    
	    return result;
	}
	
	public static boolean isNotBlank(String str) {
		// Mapping the ideographic space U+3000 to an ASCII space lets a string of only full-width
		// spaces count as blank. str must not be null.
		str = str.replace('　', ' ');
		return StringUtils.isNotBlank(str);
	}

	
	public static char safeCharAt(String target, int index) {
		char word = '\0';
		
		try {
			word = target.charAt(index);
		} catch (StringIndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		
		return word;
	}
	
	public static String getCountStringOf(int targetCount, CountType type) {
		return getCountStringOf(targetCount, type, Locale.getDefault());
	}
	
	/**
	 * TYPE_A counts of 10000 or more are divided and given a suffix. Smaller counts stay plain
	 * digits, even when the divisor is 1000. Example: 25000 / 10000 = 2 gives "2" plus the
	 * over-10k string.
	 */
	public static String getCountStringOf(int targetCount, CountType type, Locale targetLocale) {
		
		final int denominatorForTen = 10000;
		final int denominatorForMillion = 1000000;
		
		String counterString = "";
		int denominator = denominatorForTen;
		
		switch (type) {
	    case TYPE_A:
	    	String descriptor = context.getString(R.string.cafe_count_over_10k);
	    	// is in Other Cafe Applications?
	    	if (OtherAppHelper.isInOtherApp()) {
	    		String targetDisplayLang = targetLocale.getDisplayLanguage();
	    		
	    		// Only in other apps, and only when the display language is not Japanese, Korean
	    		// or Chinese, the divisor changes. Below a million it is 1000, so 25000 gives 25.
	    		// Otherwise it is a million, so 2500000 gives 2 with the over-1m string.
	    		if (!Locale.JAPANESE.getDisplayLanguage().equals(targetDisplayLang)
	    			&& !Locale.KOREAN.getDisplayLanguage().equals(targetDisplayLang)
	    			&& !Locale.CHINESE.getDisplayLanguage().equals(targetDisplayLang)) {

	    			if (targetCount < denominatorForMillion) {
	    				denominator = 1000;
	    				descriptor = context.getString(R.string.cafe_count_over_10k);
	    			} else {
	    				denominator = denominatorForMillion;
	    				descriptor = context.getString(R.string.cafe_count_over_1m);
	    			}
	    		}
	    	}
	    	
	    	if (targetCount >= denominatorForTen) {
	    		int resultDivision = targetCount / denominator;
				counterString = String.format("%s%s", Integer.toString(resultDivision), descriptor);
			} else {
	        	counterString = Integer.toString(targetCount);
	        }
	        break;
	    default:
	    	NumberFormat formatter = new DecimalFormat("#,###,###");
	        counterString = formatter.format(targetCount);
	    }
		
		return counterString;
	}

	public static String getHttpUrl(String url) {
		if (!url.startsWith("https://") && !url.startsWith("http://")) {
			return "http://" + url;
		}
		return url;
	}
	
	public static String makeLink(String targetMessage, List<UserModel> referenceUsers) {
		
		// Encoding first escapes the user text, so the tags inserted later are the only live
		// markup.
		StringBuffer wrappedMessage = new StringBuffer(TextUtils.htmlEncode(targetMessage));
		int pointer = 0;
			
		// convert new-line characters to [HTML tag newline]
		while ((pointer = wrappedMessage.indexOf(JapaneseStringUtils.PLAINTEXT_NEWLINE)) != -1){	        	
			wrappedMessage.replace(pointer, pointer + JapaneseStringUtils.PLAINTEXT_NEWLINE.length(), "");
        	wrappedMessage.insert(pointer, JapaneseStringUtils.HTML_TAG_NEWLINE);
		}
		
		// Links are found in the raw message and encoded at the loop head so that they match their
		// escaped form in the buffer.
		List<String> extractedHttpLinks = NaverCafeStringUtils.extractRegexTokens("(?i)((?:(?:https?)://|www[.])[a-z0-9-]+(?:[.][a-z0-9-]+)+(?::[0-9]+)?)((?:/[^/?\\s　]*)*)(?:[?]([^\\s　]*))?", targetMessage);
		
		pointer = 0;
		for (String httpLink: extractedHttpLinks) {
			httpLink = TextUtils.htmlEncode(httpLink);
			// Searching from pointer, which moves past each inserted anchor, stops a repeated link
			// from matching text inside an earlier anchor.
			pointer = wrappedMessage.indexOf(httpLink, pointer);
			
			String linkElement = "";
			if (OtherAppHelper.isInOtherApp()) {
				linkElement = String.format("<a href=\"%s\">%s</a>", getHttpUrl(httpLink), httpLink);
			} else {
				linkElement = String.format("<a href=\"cafeinapplink://%s\">%s</a>", httpLink, httpLink);
			}
			
			wrappedMessage.replace(pointer, pointer + httpLink.length(), "");
			wrappedMessage.insert(pointer, linkElement);
			
			pointer += linkElement.length();
		}
		
		// will not execute in other applications
		if (!OtherAppHelper.isInOtherApp()) {
			
			// match with every referenceUsers
			for (UserModel singleUser: referenceUsers) {

				// A mention needs @ or ＠, the quoted name, then a space or <br/>. A mention at the
				// very end of the text has no such delimiter and is handled after this loop.
				Pattern p = Pattern.compile("(@|＠)(" + Pattern.quote(singleUser.getName()) + ")( |<br/>)", Pattern.CASE_INSENSITIVE);
				Matcher m = p.matcher(wrappedMessage.toString());

				while (m.find()) {		
					String summonName = "@" + singleUser.getName();
					// if matched name is followed by newline
					if (m.group().endsWith(JapaneseStringUtils.HTML_TAG_NEWLINE)) {
						// A trailing <br/> is put back after the match is removed. Otherwise all
						// but the last matched character is removed, which keeps the space after
						// the inserted anchor.
						wrappedMessage = wrappedMessage.replace(m.start(), m.end(), JapaneseStringUtils.HTML_TAG_NEWLINE);
					} else {
						// except newline token, followed by a blank space
						wrappedMessage = wrappedMessage.replace(m.start(), m.end() - 1, "");
					}

					wrappedMessage = wrappedMessage.insert(m.start(), String.format("<a href=\"cafeinapplink://%s\">%s</a>", summonName, summonName));

					// Matching restarts on the edited text because the offsets have moved. The
					// inserted anchor is followed by </a>, not a space, so it is not matched
					// again.
					m = p.matcher(wrappedMessage.toString());				
				}
			}
			
			// Takes the later of the two at-sign forms. The text after it becomes a link only if
			// it equals a user's name exactly and no space follows the sign. For example, "hi
			// @taro" ends with an anchor for @taro.
			int localAtSign = wrappedMessage.lastIndexOf("@");
			int serverAtSign = wrappedMessage.lastIndexOf("＠");
			
			localAtSign = Math.max(localAtSign, serverAtSign);
			
			int blankSpace = wrappedMessage.lastIndexOf(" ");
			
			if (localAtSign > -1) {
				String summonName = wrappedMessage.substring(localAtSign + 1);
				
				for (UserModel singleUser: referenceUsers) {
					// if reference user is found
					if (singleUser.getName().equals(summonName)) {
						// only when no blank space follows the at sign
						if (blankSpace < localAtSign) {
							String linkName = "@" + summonName;
							wrappedMessage = wrappedMessage.replace(localAtSign, wrappedMessage.length(), "");
							wrappedMessage = wrappedMessage.insert(localAtSign, String.format("<a href=\"cafeinapplink://%s\">%s</a>", linkName, linkName));
						}							
					}
				}
			}
			
		}
		
		return wrappedMessage.toString();
	}
	
	public static void setContext(Context context) {
		JapaneseStringUtils.context = context;
	}
}
