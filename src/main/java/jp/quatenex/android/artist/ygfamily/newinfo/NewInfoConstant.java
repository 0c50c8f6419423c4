package jp.quatenex.android.artist.ygfamily.newinfo;

/**
 * Description: NewInfo의 상수<br>
 * 
 */
public class NewInfoConstant {
    /** インテント Key */
    public static final String NEWINFO_NSTAT_ID_INTENT_KEY = "newInfoNstatId";
}
