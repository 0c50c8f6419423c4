/*
 * Turns epoch-millisecond strings into relative or absolute display text, large counts into short
 * labels and "yyyy.MM.dd" strings into titled day labels, and also provides string, URL and
 * clipboard helpers. Every convertDisplayTime overload that takes a format array funnels into the
 * four-argument version, which picks a slot of that array by elapsed time and calendar day and
 * hands absolute dates to getFormattedTime. getFormattedTime falls back to CommonConstant.LANG
 * when no locale is given. All members are static and keep no state between calls.
 */
package jp.quatenex.android.artist.ygfamily.common;

import android.app.AlertDialog;
import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import jp.quatenex.android.artist.ygfamily.R;

public class StringUtility {
	
	/**
	 * Loads the eight resource strings in the slot order the four-argument overload reads:
	 * seconds, minutes, hours, yesterday, day before yesterday, this-year date, other-year date,
	 * and the time appended after the yesterday labels. With no default format and no locale
	 * passed, absolute dates use CommonConstant.LANG.
	 */
	public static String convertDisplayTime(Context context, String strMilliSec) {
		String[] formatArray = new String[]{
									context.getString(R.string.before_second),
									context.getString(R.string.before_minute),
									context.getString(R.string.before_hour),
									context.getString(R.string.before_1day),
									context.getString(R.string.before_2day),
									context.getString(R.string.format_month_day),
									context.getString(R.string.format_year_month_day),
									context.getString(R.string.default_date_format)
								};
		
		return convertDisplayTime(strMilliSec, formatArray, null, null);
	}
	/**
	 * msec를 날짜형식으로 변경함(현재시간 기준)
	 * 초 -> 분 -> 시간 -> 일 -> 지난년도 -> 일반적인 날짜형식
	 * 	0 -> 60 -> 60 -> 24 -> ...
	 * 
	 * 0:초, 1:분, 2:시간, 3:어제, 4:그저께, 5:올해 날짜, 6:다른 년도 날짜, 7:어제/그저께에 덧붙일 시간
	 * @param strMilliSec
	 * @param formatArray
	 * @return
	 */
	public static String convertDisplayTime(String strMilliSec, String[] formatArray) {
		return convertDisplayTime(strMilliSec, formatArray, null, null);
	}
	public static String convertDisplayTime(String strMilliSec, String[] formatArray, String defaultFormat) {
		return convertDisplayTime(strMilliSec, formatArray, defaultFormat, null);
	}
	/**
	 * A null formatArray returns the input unchanged, while a null or non-numeric strMilliSec
	 * throws NumberFormatException from Long.valueOf. Each unit also requires its slot to exist.
	 * For example, with a one-element array and a gap of 30 minutes, every check fails, and the
	 * result is defaultFormat's output, or the raw input when defaultFormat is null.
	 */
	public static String convertDisplayTime(String strMilliSec, String[] formatArray, String defaultFormat, Locale loc) {
		String ret = strMilliSec;	
		if(formatArray != null) {
			Calendar currentCale = Calendar.getInstance();
			
			int curYear = currentCale.get(Calendar.YEAR);
			// Clearing hour, minute and second and then stepping back two days gives the start of
			// the day before yesterday; one day forward gives the start of yesterday.
			currentCale.set(Calendar.HOUR_OF_DAY, 0);
			currentCale.set(Calendar.MINUTE, 0);
			currentCale.set(Calendar.SECOND, 0);
			currentCale.add(Calendar.DAY_OF_MONTH, -2);
			long thatDayBeforeYesterday = currentCale.getTimeInMillis();
			currentCale.add(Calendar.DATE, 1);
			long thatYesterday = currentCale.getTimeInMillis();
			long timeInMillis = Long.valueOf(strMilliSec);
			// A future timestamp gives a negative gap, which is below 60 and so takes the seconds
			// slot.
			long gap = System.currentTimeMillis() - timeInMillis;
			
			currentCale.setTimeInMillis(timeInMillis);
			int cmtYear = currentCale.get(Calendar.YEAR);
			
			gap/=1000;//초
			if(60 > gap && formatArray.length > 0) {
				ret = formatArray[0];
			}
			else{
				// Each step divides the previous unit down. For example, 150000 ms becomes 150 s,
				// which is not under 60, and then 2 minutes, giving "2" followed by
				// formatArray[1].
				gap/=60;//분				
				if(60 > gap && formatArray.length > 1) {
					ret = String.format("%1$d%2$s", gap, formatArray[1]);					
				}
				else {
					gap/=60;//시간
					if(24 > gap && formatArray.length > 2) {
						ret = String.format("%1$d%2$s", gap, formatArray[2]);
					}
					else if(thatYesterday < timeInMillis && formatArray.length > 3) {
						// 시간 포맷이 있으면 시간을 덧붙여 리턴
						if (formatArray.length > 7) {
							// Slot 7 formats the time of day, and it is joined after the day label
							// with a single space.
							ret = getFormattedTime(timeInMillis, formatArray[7], loc);
							ret = formatArray[3] + " " + ret;
						} else {
							ret = formatArray[3];
						}
					}
					else if(thatDayBeforeYesterday < timeInMillis && formatArray.length > 4) {
						// 시간 포맷이 있으면 시간을 덧붙여 리턴
						if (formatArray.length > 7) {
							ret = getFormattedTime(timeInMillis, formatArray[7], loc);
							ret = formatArray[4] + " " + ret;
						} else {
							ret = formatArray[4];
						}
					}
					else {
						// currentCale was moved to the timestamp above, so cmtYear is the
						// timestamp's calendar year and is compared with the year captured before
						// the calendar was changed.
						if(cmtYear == curYear && formatArray.length > 5) {
							ret = getFormattedTime(timeInMillis, formatArray[5], loc);
						}
						else if(formatArray.length > 6){
							ret = getFormattedTime(timeInMillis, formatArray[6], loc);
						}
						else if(defaultFormat != null) {
							ret = getFormattedTime(timeInMillis, defaultFormat, loc);
						}
					}
				}
			}
		}
		return ret;
	}
	
	public static String convertDisplayTime(String strMilliSec, String format) {
		return convertDisplayTime(strMilliSec, format, null);
	}
	/**
	 * msec를 format 형식으로 변경함
	 * @param strMilliSec
	 * @param format
	 * 
	 *  ex) String ex1 = "HH:mm:ss";
	 *  	String ex2 = "yyyy-MM-dd HH:mm:ss.SSS a";
	 *  
	 * @return
	 */
	public static String convertDisplayTime(String strMilliSec, String format, Locale loc) {
		// A null strMilliSec returns "". Without a locale, SimpleDateFormat uses the JVM default
		// locale rather than CommonConstant.LANG, unlike getFormattedTime.
		String ret = "";
		long timeInMillis = 0L;
		if(strMilliSec != null) {
			timeInMillis = Long.valueOf(strMilliSec);
		}
						
		if(strMilliSec != null) {
			SimpleDateFormat sdfTime = null;
			if(loc != null) {
				sdfTime = new SimpleDateFormat(format, loc);
			}
			else {
				sdfTime = new SimpleDateFormat(format);
			}
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(timeInMillis);
			ret = sdfTime.format(cal.getTime());
		}
		return ret;
	}
	
	/**
	 * msec를 날짜형식으로 변경함
	 * 올해이면 strOldFormat, 다른 년도이면 strOtherFormat을 사용함. 해당 포맷이 없으면 ""를 리턴
	 * @param strMilliSec : 원본시간
	 * @param strOldFormat : 올해 날짜 포맷 (Month, Day는 언어별처리를 위해 사용함)
	 * @param strOtherFormat : 다른년도 포맷.
	 * @return
	 */
	public static String convertDisplayYearMonthDay(String strMilliSec, String strOldFormat, String strOtherFormat, Locale loc) {
		// Picks strOldFormat only when the timestamp is in the current year and that format is
		// non-null; otherwise it uses strOtherFormat. A this-year timestamp with a null
		// strOldFormat therefore also uses strOtherFormat, and "" is returned when both are null.
		String ret = "";
	
		Calendar currentCale = Calendar.getInstance();
		
		int curYear = currentCale.get(Calendar.YEAR);
		currentCale.set(Calendar.HOUR_OF_DAY, 0);
		currentCale.set(Calendar.MINUTE, 0);
		currentCale.set(Calendar.SECOND, 0);
		// Long.valueOf throws NumberFormatException for a null or non-numeric input.
		long timeInMillis = Long.valueOf(strMilliSec);
				
		currentCale.setTimeInMillis(timeInMillis);
		int cmtYear = currentCale.get(Calendar.YEAR);
			
		if(cmtYear == curYear && strOldFormat != null) {
			ret = getFormattedTime(timeInMillis, strOldFormat, loc);
		}
		else if(strOtherFormat != null){
			ret = getFormattedTime(timeInMillis, strOtherFormat, loc);
		}
		
		return ret;
	}
	
	private static String getFormattedTime(long timeInMillis, String strOtherFormat, Locale loc) {
		String strRet = "";
		if(strOtherFormat != null) {
			Locale locale = (loc == null) ? CommonConstant.LANG : loc;
			SimpleDateFormat sdfNormal = new SimpleDateFormat(strOtherFormat, locale);
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(timeInMillis);
			strRet = sdfNormal.format(cal.getTime());
		}
		return strRet;
	}
	
	/**
	 * 영어인 경우 백만 개 이상은 고정 문구, 만개 이상은 1,000 단위. 그 외 언어는 만개 이상이면 10,000 단위.
	 * 만개 미만은 원래 count(like_count)
	 * @param context
	 * @param count : like_count
	 * @return
	 */
	public static String convertDisplayCount(Context context, int count) {
		// A null context returns null.
		String strCount = null;
		if(context != null) {
			if(count >= 10000) {
				// English is detected by comparing the English display names of the languages, so
				// any English region counts.
				String strLocale = Locale.ENGLISH.getDisplayLanguage(Locale.ENGLISH);
				String strCurrentLocale = CommonConstant.LANG.getDisplayLanguage(Locale.ENGLISH);
				if(strLocale.equals(strCurrentLocale)) {
					if(count >= 1000000) {
						strCount = context.getString(R.string.comment_like_count_over_1000000);
					}
					else {
						// Integer division truncates: 25300 becomes 25 in English, while in other
						// languages it becomes 25300 / 10000 = 2. Other languages have no fixed
						// upper label, so 1500000 shows 150.
						strCount = String.format(context.getString(R.string.comment_like_count_over_10000), (int)Math.floor(count/1000));
					}
				}
				else {
					strCount = String.format(context.getString(R.string.comment_like_count_over_10000), (int)Math.floor(count/10000));
				}
			}
			else {
				strCount = String.valueOf(count);
			}
		}
		return strCount;
	}
	
	/**
	 * comment date(yyyy.MM.dd) 형식으로 넘겨주면 스트링으로 만들어서 리턴.
	 * 경우에 따라서 그저께,어제,오늘,내일,모레 는 붙여서 리턴.
	 * @param context
	 * @param commentDate
	 * @return
	 */
	public static String getDateTitle(Context context, String commentDate)
	{
		// A commentDate outside today ±2 days, or in another format, is returned unchanged. A null
		// commentDate throws NullPointerException at the first equals call.
		String ret = commentDate;
		String strYesterdayDate;
		String strTodayDate;
		String strTomorrowDate;
		String strDayBeforeYesterdayDate;
		String strDayAfterTomorrowDate;
		
		Calendar currentCale = Calendar.getInstance();
		// Comparison is on exact strings in the JVM default locale. Calendar.add carries across
		// month and year ends, so the five neighbouring dates are always valid.
		SimpleDateFormat sdfDayDate = new SimpleDateFormat("yyyy.MM.dd");
		currentCale.add(Calendar.DAY_OF_MONTH, -2);
		strDayBeforeYesterdayDate = sdfDayDate.format(currentCale.getTime());
		currentCale.add(Calendar.DATE, 1);
		strYesterdayDate = sdfDayDate.format(currentCale.getTime());
		currentCale.add(Calendar.DATE, 1);
		strTodayDate = sdfDayDate.format(currentCale.getTime());
		currentCale.add(Calendar.DATE, 1);
		strTomorrowDate = sdfDayDate.format(currentCale.getTime());
		currentCale.add(Calendar.DATE, 1);
		strDayAfterTomorrowDate = sdfDayDate.format(currentCale.getTime());
		
		if(commentDate.equals(strDayBeforeYesterdayDate)) {
			ret = String.format(context.getString(R.string.title_daybeforeyesterday_format), commentDate);
		}
		else if(commentDate.equals(strYesterdayDate)) {
			ret = String.format(context.getString(R.string.title_yesterday_format), commentDate);
		}
		else if(commentDate.equals(strTodayDate)) {
			ret = String.format(context.getString(R.string.title_today_format), commentDate);
		}
		else if(commentDate.equals(strTomorrowDate)) {
			ret = String.format(context.getString(R.string.title_tomorrow_format), commentDate);
		}
		else if(commentDate.equals(strDayAfterTomorrowDate)) {
			ret = String.format(context.getString(R.string.title_dayaftertomorrow_format), commentDate);
		}
		return ret;
	}

	@SuppressWarnings("deprecation")
	public static void copyText(Context context, String strData, String strMsg) {
		// Uses the older text-only ClipboardManager. The context must be able to host an
		// AlertDialog, because a dialog with strMsg is shown right after the copy.
		android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setText(strData);
		AlertDialog.Builder ab = new AlertDialog.Builder(context);
		ab.setMessage(strMsg);
		// A null listener leaves the button to do nothing beyond dismissing the dialog.
		ab.setPositiveButton(R.string.confirm, null);
		ab.show();
	}
	
    public static String appendLocale(String strUrl) {
        String strAppendedUrl = strUrl;
        Locale locale = CommonConstant.LANG;
        // Appends the language and an "r"-prefixed country: "name" with Japanese/Japan becomes
        // "name_ja_rJP". An empty country leaves a trailing "_r".
        strAppendedUrl = String.format("%s_%s_r%s", strUrl, locale.getLanguage(), locale.getCountry());
        return strAppendedUrl;
    }
    
    public static boolean isNotNull(String str) {
    	// Strings that are empty or whitespace-only count as null here.
    	return str != null && str.trim().length() > 0;
    }
    
    /**
     * strNorm이 NULL이면 default값을, default값도 NULL이면 ""를 리턴
     * @param strNorm
     * @param strDefault
     * @return
     */
    public static String nullSafety(String strNorm, String strDefault) {
    	// Blank strings fall through just like null, so (" ", "x") returns "x".
    	return isNotNull(strNorm) ? strNorm : isNotNull(strDefault) ? strDefault : "";
    }
    
	/**
	 * A null array or separator gives "". The separator goes only between elements, so
	 * {"a","b","c"} with "," gives "a,b,c". Null elements are appended as the text "null".
	 */
	public static String join(String[] strArray, String strConcat) {
		String strRet = "";
		if(strArray != null && strConcat != null) {
			StringBuilder sb = new StringBuilder();
			for(int i=0; i<strArray.length; i++) {
				sb.append(strArray[i]);
				if(i+1 < strArray.length) {
					sb.append(strConcat);
				}
			}
			strRet = sb.toString();
		}
		return strRet;
	}
	
    /**
     * Any Number instance is true. A String is true only if, after trimming, it is one or more
     * ASCII digits, so " 7 " is true and "-1", "1.5" and "   " are false. All other types are
     * false.
     */
    public static boolean isNumber(Object o) {
    	boolean ret = false;
    	if(o != null) {
    		if(o instanceof Number) {
    			ret = true;
    		}
    		else if(o instanceof String) {
    			String strTarget = (String)o;
    			if(strTarget.length() == 0) {
    				ret = false;
    			}
    			else {
	    			strTarget = strTarget.trim();
		    		boolean isNumber = false;
		    		isNumber = strTarget.matches("^\\d+") ; // 숫자인가?
		    		isNumber &= !strTarget.matches("\\D") ; // 숫자가 아닌 문자 하나인가?
		    		if(isNumber) {
		    			ret = true;
		    		}
    			}
    		}
    	}
   		return ret;
    }
	
	public static String[] split(String str, String divider) {
		return split(str, divider, -1, false);
	}
	
	/**
	 * Each character of separatorChars is a separator on its own, not part of a substring: "a-b+c"
	 * with "-+" gives {"a","b","c"}. A null separator splits on whitespace. A null str returns
	 * null and "" returns an empty array. With preserveAllTokens false, as in the public split,
	 * runs of separators collapse, so "a,,b" gives {"a","b"}.
	 */
	private static String[] split(String str, String separatorChars, int max, boolean preserveAllTokens) {
		if(str == null) {
			return null;
		}
	    int len = str.length();
	    if (len == 0) {
	        return new String[0];
	    }
	    List<String> list = new ArrayList<String>();
	    // sizePlus1 runs one ahead of the token count. When it equals max, i jumps to len so this
	    // token takes the rest of the string. A max of -1 never matches.
	    int sizePlus1 = 1;
	    int i = 0, start = 0;
	    boolean match = false;
	    // lastMatch records that the scan ended on a separator, so a trailing empty token is added
	    // only when preserveAllTokens is set.
	    boolean lastMatch = false;
	    if (separatorChars == null) {
	        // Null separator means use whitespace
	        while (i < len) {
	            if (Character.isWhitespace(str.charAt(i))) {
	                if (match || preserveAllTokens) {
	                    lastMatch = true;
	                    if (sizePlus1++ == max) {
	                        i = len;
	                        lastMatch = false;
	                    }
	                    list.add(str.substring(start, i));
	                    match = false;
	                }
	                start = ++i;
	                continue;
	            }
	            lastMatch = false;
	            match = true;
	            i++;
	        }
	    } else if (separatorChars.length() == 1) {
	        // Optimize 1 character case
	        char sep = separatorChars.charAt(0);
	        while (i < len) {
	            if (str.charAt(i) == sep) {
	                if (match || preserveAllTokens) {
	                    lastMatch = true;
	                    if (sizePlus1++ == max) {
	                        i = len;
	                        lastMatch = false;
	                    }
	                    list.add(str.substring(start, i));
	                    match = false;
	                }
	                start = ++i;
	                continue;
	            }
	            lastMatch = false;
	            match = true;
	            i++;
	        }
	    } else {
	        // standard case
	        while (i < len) {
	            if (separatorChars.indexOf(str.charAt(i)) >= 0) {
	                if (match || preserveAllTokens) {
	                    lastMatch = true;
	                    if (sizePlus1++ == max) {
	                        i = len;
	                        lastMatch = false;
	                    }
	                    list.add(str.substring(start, i));
	                    match = false;
	                }
	                start = ++i;
	                continue;
	            }
	            lastMatch = false;
	            match = true;
	            i++;
	        }
	    }
	    // Adds the characters after the last separator. In collapse mode a trailing separator adds
	    // nothing.
	    if (match || preserveAllTokens && lastMatch) {
	        list.add(str.substring(start, i));
	    }
	    return list.toArray(new String[list.size()]);
	}
	
	public static boolean isObsUrl(String strUrl) {
		boolean ret = false;
		if(strUrl != null) {
			// True whenever "oid=" appears anywhere in a non-empty string.
			if(strUrl.length() != 0 && strUrl.indexOf("oid=") != -1) {
				ret = true;
			}
		}
		return ret;
	}
	
	/**
	 * Sets the value after "tid=" to strTid, or adds the parameter. A null or empty URL returns
	 * null. "a?tid=1&x=2" becomes "a?tid=9&x=2", and "a?x=2" becomes "a?x=2&tid=9".
	 */
	public static String appendTidParameter(String strUrl, String strTid) {
		String strRet = null;
		if(strUrl != null) {
			if(strUrl.length() != 0) {
				String strTidPostfix = "tid=";
				int nIdx = strUrl.indexOf(strTidPostfix);
				if (nIdx != -1) {
					int nLen = nIdx + strTidPostfix.length();
					
					String strTemp = new String(strUrl).substring(0, nLen);
					// When "tid=" ends the URL there is no old value, so strTid is simply
					// appended.
					if (strTemp.length() == strUrl.length()) {
						strUrl += strTid;
					} else {
						strTemp += strTid;
						// The old value runs up to the next '&'. Without one, everything after
						// "tid=" is dropped.
						int nEnd = strUrl.indexOf('&', nLen);
						strTemp += (nEnd != -1) ? strUrl.substring(nEnd) : "";
						strUrl = strTemp;
					}
				} else {
					if(strUrl.indexOf('?')  != -1) {
						strUrl += ("&" + strTidPostfix + strTid);
					}
					else {
						// No query string yet, so "a" becomes "a?tid=9".
						strUrl += ("?" + strTidPostfix + strTid);
					}
				}
				strRet = strUrl;
			}
		}
		return strRet;
	}
}
