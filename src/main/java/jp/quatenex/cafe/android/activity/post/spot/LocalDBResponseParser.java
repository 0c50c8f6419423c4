/*
 * Turns a JSON response string into a LocalDBResponseModel tree. parse() reads the top-level
 * status and details, then passes the responseData object to helpers that build the result list
 * (with nested phone numbers and address lines), the paging cursor and the map viewport. Each
 * helper returns a freshly created object or list even when its JSON node is absent, so this class
 * never hands the model a null child. Absent scalar fields fall back to org.json defaults: 0 for
 * ints, empty string for strings and NaN for doubles. A malformed string or a non-object array
 * element aborts the whole parse with JSONException.
 */
package jp.quatenex.cafe.android.activity.post.spot;

import java.util.ArrayList;
import java.util.List;

import jp.quatenex.cafe.android.activity.post.spot.LocalDBResponseModel.ResponseData;
import jp.quatenex.cafe.android.activity.post.spot.LocalDBResponseModel.ResponseData.Viewport;
import jp.quatenex.cafe.android.util.LongUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalDBResponseParser {
    /**
     * JSON member names read by the helpers below; KEY_LAT and KEY_LNG serve both result entries
     * and the four viewport points, so renaming either changes both lookups.
     */
    public static final String KEY_ACCURACY = "accuracy";
    public static final String KEY_PHONE_NUMBERS = "phoneNumbers";
    public static final String KEY_NUMBER = "number";
    public static final String KEY_TYPE = "type";
    public static final String KEY_VIEWPORTMODE = "viewportmode";
    public static final String KEY_TITLE_NO_FORMATTING = "titleNoFormatting";
    public static final String KEY_MAX_AGE = "maxAge";
    public static final String KEY_MORE_RESULTS_URL = "moreResultsUrl";
    public static final String KEY_ESTIMATED_RESULT_COUNT = "estimatedResultCount";
    public static final String KEY_PAGES = "pages";
    public static final String KEY_START = "start";
    public static final String KEY_LABEL = "label";
    public static final String KEY_CURRENT_PAGE_INDEX = "currentPageIndex";
    public static final String KEY_CURSOR = "cursor";
    public static final String KEY_SW = "sw";
    public static final String KEY_NE = "ne";
    public static final String KEY_SPAN = "span";
    public static final String KEY_CENTER = "center";
    public static final String KEY_VIEWPORT = "viewport";
    public static final String KEY_ADDRESS_LINES = "addressLines";
    public static final String KEY_COUNTRY = "country";
    public static final String KEY_REGION = "region";
    public static final String KEY_CITY = "city";
    public static final String KEY_STREET_ADDRESS = "streetAddress";
    public static final String KEY_STATIC_MAP_URL = "staticMapUrl";
    public static final String KEY_DD_URL_FROM_HERE = "ddUrlFromHere";
    public static final String KEY_DD_URL_TO_HERE = "ddUrlToHere";
    public static final String KEY_DD_URL = "ddUrl";
    public static final String KEY_LNG = "lng";
    public static final String KEY_LAT = "lat";
    public static final String KEY_LISTING_TYPE = "listingType";
    public static final String KEY_G_SEARCH_RESULT_CLASS = "GsearchResultClass";
    public static final String KEY_CONTENT = "content";
    public static final String KEY_URL = "url";
    public static final String KEY_TITLE = "title";
    public static final String KEY_RESULTS = "results";
    public static final String KEY_RESPONSE_DETAILS = "responseDetails";
    public static final String KEY_RESPONSE_STATUS = "responseStatus";
    public static final String KEY_RESPONSE_DATA = "responseData";
    /**
     * Raw input kept until parse() is called; nothing is parsed in the constructor, so syntax
     * errors surface only as the JSONException thrown by parse(), and each call rebuilds a new
     * model from this string.
     */
    private String jsonString;

    public LocalDBResponseParser(String jsonString) {
        this.jsonString = jsonString;
    }

    public LocalDBResponseModel parse() throws JSONException{
        JSONObject jsonRoot = new JSONObject(jsonString);
        LocalDBResponseModel rootModel = new LocalDBResponseModel();
        // optInt and optString never throw on a missing key: a response without responseStatus
        // yields 0 and one without responseDetails yields an empty string, so absence looks the
        // same as a real 0 or empty value.
        rootModel.setResponseStatus(jsonRoot.optInt(KEY_RESPONSE_STATUS));
        rootModel.setResponseDetails(jsonRoot.optString(KEY_RESPONSE_DETAILS));
        // optJSONObject returns null when responseData is missing or not an object, and
        // parseResponseData turns that into an empty ResponseData.
        rootModel.setResponseData(parseResponseData(jsonRoot.optJSONObject(KEY_RESPONSE_DATA)));
        return rootModel;
    }

    private LocalDBResponseModel.ResponseData parseResponseData(JSONObject jsonObject) throws JSONException {
        LocalDBResponseModel.ResponseData responseData = new LocalDBResponseModel.ResponseData();
        // With no responseData node, results, cursor and viewport keep whatever ResponseData's
        // constructor gives them.
        if (null != jsonObject) {
            responseData.setResults(parseResults(jsonObject.optJSONArray(KEY_RESULTS)));
            responseData.setCursor(parseCursor(jsonObject.optJSONObject(KEY_CURSOR)));
            responseData.setViewport(parseViewport(jsonObject.optJSONObject(KEY_VIEWPORT)));
        }
        return responseData;
    }

    private ResponseData.Viewport parseViewport(JSONObject jsonObject) throws JSONException {
        ResponseData.Viewport viewport = new ResponseData.Viewport();
        if (null != jsonObject) {
            // A missing sub-object is replaced by an empty JSONObject so the optDouble calls below
            // still run and produce NaN instead of failing; for example, a viewport holding only
            // center gets NaN latitude and longitude for span, sw and ne.
            JSONObject centerJSONObject = null != jsonObject.optJSONObject(KEY_CENTER) ? jsonObject.optJSONObject(KEY_CENTER) : new JSONObject();
            JSONObject spanJSONObject = null != jsonObject.optJSONObject(KEY_SPAN) ? jsonObject.optJSONObject(KEY_SPAN) : new JSONObject();
            JSONObject swJSONObject = null != jsonObject.optJSONObject(KEY_SW) ? jsonObject.optJSONObject(KEY_SW) : new JSONObject();
            JSONObject neJSONObject = null != jsonObject.optJSONObject(KEY_NE) ? jsonObject.optJSONObject(KEY_NE) : new JSONObject();
            // The setters are chained, so GeoPointCoordination's setLat must return the same
            // instance for setLng to apply to it.
            viewport.setCenter(new Viewport.GeoPointCoordination().setLat(centerJSONObject.optDouble(KEY_LAT)).setLng(centerJSONObject.optDouble(KEY_LNG)));
            viewport.setSpan(new Viewport.GeoPointCoordination().setLat(spanJSONObject.optDouble(KEY_LAT)).setLng(spanJSONObject.optDouble(KEY_LNG)));
            viewport.setSouthWest(new Viewport.GeoPointCoordination().setLat(swJSONObject.optDouble(KEY_LAT)).setLng(swJSONObject.optDouble(KEY_LNG)));
            viewport.setNorthEast(new Viewport.GeoPointCoordination().setLat(neJSONObject.optDouble(KEY_LAT)).setLng(neJSONObject.optDouble(KEY_LNG)));
        }
        return viewport;
    }

    private ResponseData.Cursor parseCursor(JSONObject jsonObject) throws JSONException {
        ResponseData.Cursor cursor = new ResponseData.Cursor();
        if (null != jsonObject) {
            // A missing or non-array pages member skips the loop and leaves the page list as
            // Cursor created it.
            JSONArray pageArray = jsonObject.optJSONArray(KEY_PAGES);
            if (null != pageArray) {
                int pageCount = pageArray.length();
                for (int i = 0; i < pageCount; i++) {
                    // getJSONObject throws if a page entry is not an object, which aborts parsing
                    // of the entire response rather than skipping that page.
                    JSONObject pageJSONObject = pageArray.getJSONObject(i);
                    ResponseData.Cursor.Page page = new ResponseData.Cursor.Page();
                    page.setStart(pageJSONObject.optInt(KEY_START));
                    page.setLabel(pageJSONObject.optInt(KEY_LABEL));
                    // Pages are appended in array order to the list returned by getPages(), so
                    // that list must exist and accept additions.
                    cursor.getPages().add(page);
                }
            }
            // optInt also converts numeric strings, so "estimatedResultCount":"42" becomes 42; a
            // missing or non-numeric value becomes 0.
            cursor.setEstimatedResultCount(jsonObject.optInt(KEY_ESTIMATED_RESULT_COUNT));
            cursor.setCurrentPageIndex(jsonObject.optInt(KEY_CURRENT_PAGE_INDEX));
            cursor.setMoreResultsUrl(jsonObject.optString(KEY_MORE_RESULTS_URL));
        }
        return cursor;
    }

    private List<ResponseData.Result> parseResults(JSONArray jsonArray) throws JSONException {
        List<ResponseData.Result> results = new ArrayList<ResponseData.Result>();
        if (null != jsonArray) {
            int resultsCount = jsonArray.length();
            for (int i = 0; i < resultsCount; i++) {
                // Same rule as for pages: one non-object entry in results throws and discards
                // every result parsed so far.
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                ResponseData.Result result = new ResponseData.Result();
                result.setgSearchResultClass(jsonObject.optString(KEY_G_SEARCH_RESULT_CLASS));
                result.setViewportmode(jsonObject.optString(KEY_VIEWPORTMODE));
                result.setListingType(jsonObject.optString(KEY_LISTING_TYPE));
                // Coordinates and accuracy come from optDouble, so a missing or unparsable value
                // is stored as NaN rather than 0; a numeric string such as "35.68" is converted.
                result.setLat(jsonObject.optDouble(KEY_LAT));
                result.setLng(jsonObject.optDouble(KEY_LNG));
                result.setAccuracy(jsonObject.optDouble(KEY_ACCURACY));
                result.setTitle(jsonObject.optString(KEY_TITLE));
                result.setTitleNoFormatting(jsonObject.optString(KEY_TITLE_NO_FORMATTING));
                result.setDdUrl(jsonObject.optString(KEY_DD_URL));
                result.setDdUrlToHere(jsonObject.optString(KEY_DD_URL_TO_HERE));
                result.setDdUrlFromHere(jsonObject.optString(KEY_DD_URL_FROM_HERE));
                result.setStreetAddress(jsonObject.optString(KEY_STREET_ADDRESS));
                result.setCity(jsonObject.optString(KEY_CITY));
                result.setRegion(jsonObject.optString(KEY_REGION));
                result.setCountry(jsonObject.optString(KEY_COUNTRY));
                result.setStaticMapUrl(jsonObject.optString(KEY_STATIC_MAP_URL));
                result.setUrl(jsonObject.optString(KEY_URL));
                result.setContent(jsonObject.optString(KEY_CONTENT));
                // maxAge is read as a string, empty when absent, and its conversion to a long is
                // left to LongUtils.valueOf.
                result.setMaxAge(LongUtils.valueOf(jsonObject.optString(KEY_MAX_AGE)));
                // Both nested arrays go through helpers that return an empty list when the member
                // is absent.
                result.setPhoneNumbers(parsePhoneNumber(jsonObject.optJSONArray(KEY_PHONE_NUMBERS)));
                result.setAddressLines(parseAddressLine(jsonObject.optJSONArray(KEY_ADDRESS_LINES)));
                results.add(result);
            }
        }
        return results;
    }

    /**
     * Copies each address line as a string in array order; an absent member gives an empty list.
     */
    private List<String> parseAddressLine(JSONArray jsonArray) throws JSONException {
        List<String> addressLines = new ArrayList<String>();
        if (null != jsonArray) {
            int addressLineCount = jsonArray.length();
            for (int i = 0; i < addressLineCount; i++) {
                addressLines.add(jsonArray.getString(i));
            }
        }
        return addressLines;
    }

    /**
     * Builds one PhoneNumber per array entry with its type and number strings, each empty when
     * missing; a non-object entry throws JSONException.
     */
    private List<ResponseData.Result.PhoneNumber> parsePhoneNumber(JSONArray jsonArray) throws JSONException {
        List<ResponseData.Result.PhoneNumber> phoneNumbers = new ArrayList<ResponseData.Result.PhoneNumber>();
        if (null != jsonArray) {
            int phoneNumberCount = jsonArray.length();
            for (int i = 0; i < phoneNumberCount; i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                ResponseData.Result.PhoneNumber phoneNumber = new ResponseData.Result.PhoneNumber();
                phoneNumber.setType(jsonObject.optString(KEY_TYPE));
                phoneNumber.setNumber(jsonObject.optString(KEY_NUMBER));
                phoneNumbers.add(phoneNumber);
            }
        }
        return phoneNumbers;
    }
}
