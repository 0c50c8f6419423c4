/*
 * Builds a list of notification choices by SAX-parsing the "noti" raw resource once, when the
 * singleton is first requested. Each entry pairs a text with a sound. The sound is either a raw
 * resource name or a marker for "none" or "random". Texts of the form @string/name are resolved to
 * strings, and entries whose sound resource does not exist are dropped. The selected index is kept
 * in preferences, and lookups turn an index into a text, a sound type or an android.resource URI.
 */
package jp.quatenex.android.artist.ygfamily.dao;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import jp.quatenex.android.artist.ygfamily.common.ArtistApplication;
import jp.quatenex.android.artist.ygfamily.common.ExceptionHandler;
import jp.quatenex.android.artist.ygfamily.common.Utility;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Application 에서 사용하는 notification 데이터 type
 *
 * <pre>
 * raw resource 에 있는 xml 을 parsing 해서 data list 를 구성함.
 *
 * </pre>
 *
 *
 */
public class NotificationDataProvider {
	private static final String TAG = "NotificationProvider";

	/**
	 * Preference key under which the selected index is stored as a decimal string.
	 */
	private static final String NOTIFICATION_SELECT_INDEX = "NotificationSelectIndex";

	private static final String STRING_RESOURCE = "@string/";

	/**
	 * Special sound values: "-1" means no sound and "-2" means a random sound. Any other non-empty
	 * value is a resource name, typed SOUND_UNKNOWN (0). Random selection skips the first
	 * SOUND_BASE_COUNT entries.
	 */
	public static final int SOUND_UNKNOWN = 0;
	public static final int SOUND_BASE_COUNT = 2;
	public static final int SOUND_NONE = -1;
	public static final int SOUND_RANDOM = -2;

	/**
	 * Static and filled once by loadNotification; it stays null if the "noti" resource cannot be
	 * found.
	 */
	private static List<NotificationData> container = null;

	public static class NotificationData {
		private String text;
		private String sound;


		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		public String getSound() {
			return sound;
		}

		public void setSound(String sound) {
			this.sound = sound;
		}

	}

	/**
	 * Notification 데이터를 파싱하기 위한 SAX handler.
	 *
	 **/
	private static class NotificationHandler extends DefaultHandler {
		/**
		 * Tracks which element the parser is inside, so characters() knows which field receives
		 * the text.
		 */
		private static final int ELEMENT_NONE = 0;
		private static final int ELEMENT_DATA = 1;
		private static final int ELEMENT_TEXT = 2;
		private static final int ELEMENT_SOUND = 3;

		private List<NotificationData> result = null;
		private NotificationData curData = null;
		private int curElement = ELEMENT_NONE;

		public List<NotificationData> getResult() {
			return result;
		}

		public NotificationHandler() {

		}

		@Override
		public void startDocument() throws SAXException {
			// A fresh list per parse, so entries never pile up from an earlier document.
			result = new ArrayList<NotificationData>();
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

			if ("data".equals(localName))
			{
				curElement = ELEMENT_DATA;
				curData = new NotificationData();
				// Added as soon as <data> opens, so its text and sound are filled in place as
				// later events arrive.
				result.add(curData);
			}
			else if ("text".equals(localName))
			{
				curElement = ELEMENT_TEXT;
			}
			else if ("sound".equals(localName))
			{
				curElement = ELEMENT_SOUND;
			}
		}

		@Override
		public void characters(char ch[], int start, int length) throws SAXException {
			switch (curElement) {
				case ELEMENT_DATA :
					break;
				case ELEMENT_TEXT :
					if (curData != null) {
						// The parser may split the text across calls, so the chunks are joined.
						curData.setText((curData.getText() == null ? "" : curData.getText()) + new String(ch, start, length));
					}
					break;
				case ELEMENT_SOUND :
					if (curData != null) {
						curData.setSound((curData.getSound() == null ? "" : curData.getSound()) + new String(ch, start, length));
					}
					break;

			}
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			// Resetting on every close tag makes whitespace between elements fall into
			// ELEMENT_NONE and be ignored instead of being appended to a field.
			curElement = ELEMENT_NONE;
		}

		@Override
		public void endDocument() throws SAXException {
			// Runs only after a complete parse; if parsing throws, the partial list is kept
			// without text resolution or sound checks.
			verifyDatas(result);
		}

		/**
		 * sound 로 선언되었지만, 해당 sound 파일이 없는 data 들은 data 구성에서 제외함
		 *
		 * @param datas
		 */
		private static void verifyDatas(List<NotificationData> datas) {
			final Context context = ArtistApplication.getInstance();

			int type;
			List<NotificationData> invalidates = new ArrayList<NotificationData>();

			if (datas != null && datas.size() > 0) {

				// For each entry, the text is resolved first; the sound is then checked only for
				// named sounds, not for the -1 and -2 markers or an empty value.
				for(NotificationData data : datas) {
					data.setText(makeResText(data.getText()));

					String sound = data.getSound();
					type = getSoundType(sound);
					if (0 == type)
					{
						int resId = context.getResources().getIdentifier(data.getSound(), "raw", context.getPackageName());
						if (resId == 0) {
							invalidates.add(data);
						}
					}
				}

				// Removal is done after the loop because removing inside the for-each would throw
				// ConcurrentModificationException.
				for(NotificationData invalidate : invalidates) {
					datas.remove(invalidate);
				}
			}
		}

		/**
		 * 	@string/xxx 형태의 resource 를 실제 string 값으로 변환해주기 위한 method
		 */
		private static String makeResText(String text) {
			String result = text;

			if (null == text)
			{
				result = null;
			}
			else
			{
				// The separator "@string/" has no regex metacharacters. Example: "@string/title"
				// splits into ["", "title"], so "title" is looked up; plain "Hello" gives one part
				// and is returned unchanged.
				String[] split = text.split(NotificationDataProvider.STRING_RESOURCE);
				if (1 < split.length)
				{
					String stringRes = split[1];
					final Context context = ArtistApplication.getInstance();
					int resId = context.getResources().getIdentifier(stringRes, "string", context.getPackageName());

					result = context.getString(resId);
				}
			}

			return result;
		}
	}


	private NotificationDataProvider() {
		initialize();
	}

	public static NotificationDataProvider getInstance() {
		return SingletonHolder.INSTANCE;
	}

	private static class SingletonHolder {
		public static NotificationDataProvider INSTANCE = new NotificationDataProvider();
	}




	private void initialize() {
		loadNotification();
	}

	/**
	 * 	Notification 정보 parsing
	 */
	private void loadNotification()
	{
		final Context context = ArtistApplication.getInstance();

		int resId = context.getResources().getIdentifier("noti", "raw", context.getPackageName());

		if (resId != 0)
		{
			InputStream is = null;

			NotificationHandler handler = new NotificationHandler();

			try {
				is = context.getResources().openRawResource(resId);

				SAXParserFactory factory = SAXParserFactory.newInstance();
				// Namespace awareness makes the parser fill localName, which startElement compares
				// against.
				factory.setNamespaceAware(true);

				SAXParser parser = factory.newSAXParser();

				parser.parse(is, handler);

			}catch(Exception e) {
				ExceptionHandler.printException(TAG, e);
			} finally
			{
				if(is != null)
				{
					try {
						is.close();
					} catch (IOException e) {
						ExceptionHandler.printException(TAG, e);
					}
				}
			}

			// Read after finally so that a parse error still leaves whatever entries were built
			// before it.
			container = handler.getResult();
			int oldPos = getSelectedPos();
			// Example: a saved index of 7 with 5 entries is reset to 0; a null container leaves
			// the saved index alone.
			if (container != null && oldPos >= container.size())
			{
				setSelectedPos(0);
			}
		}
	}



	public List<NotificationData> getContainer() {
		return container;
	}


	public int size() {
		int result = 0;

		if (container != null)
		{
			result = container.size();
		}

		return result;
	}

	public boolean isEmpty() {
		boolean result = true;

		// True unless there is at least one entry beyond the first SOUND_BASE_COUNT, which is the
		// same range getRandomPos draws from.
		if (container != null && NotificationDataProvider.SOUND_BASE_COUNT < container.size())
		{
			result = false;
		}

		return result;
	}

	public String getText(int location) {
		String result = "";
		if (container != null)
		{
			NotificationData data = container.get(location);
			result = data.getText();
		}
		return result;
	}

	public String getSound(int location) {
		String result = "";
		if (container != null)
		{
			NotificationData data = container.get(location);
			result = data.getSound();
		}
		return result;
	}

	public Uri getUri(int location) {
		Uri result = null;

		String raw = getSound(location);

		if (raw != null && !"".equals(raw))
		{
			result = makeUri(raw);
		}

		return result;
	}

	public int getSelectedPos()	{
		String selectIndex = ArtistApplication.getInstance().getDataFromPreferences(NOTIFICATION_SELECT_INDEX);

		// A missing or empty preference gives index 0.
		return ("".equals(selectIndex) || selectIndex == null) ? 0 : Integer.valueOf(selectIndex);
	}


	public void setSelectedPos(int select) {
		String selectIndex = String.valueOf(select);
		ArtistApplication.getInstance().setDataToPreferences(NOTIFICATION_SELECT_INDEX, selectIndex);
	}


	public String getSelectedText() {
		int pos = getSelectedPos();
		return getText(pos);
	}

	public String getSelectedSound() {
		int pos = getSelectedPos();
		return getSound(pos);
	}

	public int getSelectedSoundType() {
		return getSoundType(getSelectedPos());
	}

	public Uri getCurrentUri()
	{
		return getTargetUri(getSelectedPos());
	}

	public Uri getTargetUri(int position)
	{
		Uri result;

		// SOUND_NONE gives no URI, SOUND_RANDOM gives the URI of a randomly drawn entry, and any
		// named sound gives that entry's own resource URI.
		switch(getSoundType(position))
		{
			case NotificationDataProvider.SOUND_NONE :
				result = null;
				break;
			case NotificationDataProvider.SOUND_RANDOM :
				result = NotificationDataProvider.getInstance().getRandomUri();
				break;
			default :
				result = NotificationDataProvider.getInstance().getUri(position);
				break;
		}
		return result;
	}

	public Uri getRandomUri()
	{
		return getUri(getRandomPos());
	}

	public int getSoundType(int pos) {
		String sound = getSound(pos);
		return getSoundType(sound);
	}

	/**
	 * Examples: null or "" gives SOUND_NONE; "-2" gives SOUND_RANDOM; "7" parses but is not a
	 * marker, so it becomes SOUND_UNKNOWN; "chime" fails to parse and the exception leaves
	 * SOUND_UNKNOWN.
	 */
	public static int getSoundType(String sound)
	{
		int result = SOUND_NONE;

		if (sound != null && !"".equals(sound))
		{
			result = SOUND_UNKNOWN;

			try {
				result = Integer.valueOf(sound);
				if (SOUND_NONE != result && SOUND_RANDOM != result) {
					result = SOUND_UNKNOWN;
				}
			}catch(Exception e) {

			}
		}

		return result;
	}

	private int getRandomPos()
	{
		int result;
		NotificationDataProvider ndp = NotificationDataProvider.getInstance();
		int rand = Utility.getRand( (int)SystemClock.elapsedRealtime());

		if (NotificationDataProvider.SOUND_BASE_COUNT < ndp.size())
		{
			// Example: with 5 entries, abs(rand) % (5 - 2) + 2 falls in 2..4, so the first
			// SOUND_BASE_COUNT entries are never picked. With SOUND_BASE_COUNT entries or fewer,
			// it falls back to 0.
			result = (Math.abs(rand) % ( ndp.size() - NotificationDataProvider.SOUND_BASE_COUNT )) + NotificationDataProvider.SOUND_BASE_COUNT;
		} else {
			result = 0;
		}

		return result;
	}

	private Uri makeUri(String rawResName) {
		return Uri.parse(String.format(Locale.ENGLISH, "android.resource://%s/raw/%s", ArtistApplication.getInstance().getPackageName(), rawResName));
	}

}
