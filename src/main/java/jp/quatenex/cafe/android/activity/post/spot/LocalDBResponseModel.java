/*
 * Models a search response as a tree of Parcelable value objects so that it can be passed between
 * Android components. An outer wrapper holds a status, a details string and a data block; the data
 * block holds result entries, a paging cursor and a map viewport, and each of these nests further
 * small types. Every class follows the same pattern: a no-argument constructor that fills
 * defaults, a Parcel constructor that reads fields in exactly the order writeToParcel writes them,
 * a CREATOR that the framework calls to rebuild instances, and its own isEmpty rule. Setters
 * return the receiver so that a builder can chain calls while filling the tree. Unparcelling the
 * root rebuilds the whole tree recursively, because each nested object is read back through its
 * own CREATOR.
 */
package jp.quatenex.cafe.android.activity.post.spot;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import jp.quatenex.cafe.android.api.model.AbstractBaseModel;

/**
 * Root of the response tree. The status code alone decides emptiness, so a response whose status
 * is still the default 0 counts as empty even if it holds data.
 */
public class LocalDBResponseModel extends AbstractBaseModel {

    private static final long serialVersionUID = -283723196956114066L;

    /**
     * Android looks up this public static field by reflection when it rebuilds a parcelled
     * LocalDBResponseModel, including when readValue meets one inside another parcel. Renaming it
     * or making it non-static breaks unparcelling.
     */
    public static final Parcelable.Creator<LocalDBResponseModel> CREATOR = new Parcelable.Creator<LocalDBResponseModel>() {

        @Override
        public LocalDBResponseModel createFromParcel(Parcel source) {
            return new LocalDBResponseModel(source);
        }

        @Override
        public LocalDBResponseModel[] newArray(int size) {
            return new LocalDBResponseModel[size];
        }

    };

    /**
     * Starts as an empty ResponseData rather than null, so callers can read getResponseData() on a
     * new instance without a null check.
     */
    private ResponseData responseData;
    private String responseDetails;
    private int responseStatus;

    /**
     * Defaults are an empty data block, an empty details string and status 0. Because isEmpty
     * tests the status, a freshly built instance reports itself empty until setResponseStatus is
     * called with a non-zero value.
     */
    public LocalDBResponseModel() {
        responseData = new ResponseData();
        responseDetails = "";
        responseStatus = 0;
    }

    /**
     * Reads in the same order as writeToParcel: data, details, status. readValue returns the
     * nested ResponseData rebuilt through its CREATOR, or null if null was written. Any change to
     * the field order must be made here and in writeToParcel together, or later fields are read
     * from the wrong offsets.
     */
    public LocalDBResponseModel(Parcel in) {
        responseData = (ResponseData) in.readValue(ResponseData.class.getClassLoader());
        responseDetails = in.readString();
        responseStatus = in.readInt();
    }

    /**
     * writeValue stores a type marker before the object. This lets a null responseData round-trip
     * as null, where writing the fields directly would fail on null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(responseData);
        dest.writeString(responseDetails);
        dest.writeInt(responseStatus);
    }

    /**
     * Only the status matters here. For example, status 200 with zero results is not empty, while
     * status 0 with ten results is empty.
     */
    @Override
    public boolean isEmpty() {
        return responseStatus == 0;
    }

    /**
     * Stores the given object itself rather than a copy, so later changes the caller makes to it
     * show through this model.
     */
    public LocalDBResponseModel setResponseData(ResponseData responseData) {
        this.responseData = responseData;
        return this;
    }

    public ResponseData getResponseData() {
        return responseData;
    }

    public LocalDBResponseModel setResponseDetails(String responseDetails) {
        this.responseDetails = responseDetails;
        return this;
    }

    public String getResponseDetails() {
        return responseDetails;
    }

    public LocalDBResponseModel setResponseStatus(int responseStatus) {
        this.responseStatus = responseStatus;
        return this;
    }

    public int getResponseStatus() {
        return responseStatus;
    }


    /**
     * Payload of a response: the list of result entries plus the paging and viewport information
     * that came with them. Emptiness depends only on the result list.
     */
    public static class ResponseData extends AbstractBaseModel {

        private static final long serialVersionUID = -6901111005608378110L;

        public static final Parcelable.Creator<ResponseData> CREATOR = new Parcelable.Creator<ResponseData>() {

            @Override
            public ResponseData createFromParcel(Parcel source) {
                return new ResponseData(source);
            }

            @Override
            public ResponseData[] newArray(int size) {
                return new ResponseData[size];
            }

        };

        /**
         * Populated and read through writeTypedList/readTypedList, which store a count followed by
         * each element in place, with no per-element class name.
         */
        private List<Result> results;
        private Cursor cursor;
        private Viewport viewport;

        /**
         * All three members start non-null: an empty list, a default Cursor and a default
         * Viewport.
         */
        public ResponseData() {
            results = new ArrayList<Result>();
            cursor = new Cursor();
            viewport = new Viewport();
        }

        /**
         * A fresh list is created before readTypedList, because that call fills an existing list.
         * Results come first, then cursor and viewport, matching writeToParcel.
         */
        public ResponseData(Parcel in) {
            results = new ArrayList<Result>();
            in.readTypedList(results, Result.CREATOR);
            cursor = (Cursor) in.readValue(Cursor.class.getClassLoader());
            viewport = (Viewport) in.readValue(Viewport.class.getClassLoader());
        }

        /**
         * Results are written as a typed list because every element has the same class. Cursor and
         * viewport use writeValue so that they may be null.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeTypedList(results);
            dest.writeValue(cursor);
            dest.writeValue(viewport);
        }

        /**
         * True when the list has no entries. If setResults has stored null, this call throws
         * NullPointerException instead of returning.
         */
        @Override
        public boolean isEmpty() {
            return this.results.size() == 0;
        }

        /**
         * Keeps a reference to the caller's list, so entries added to it later also appear in this
         * response.
         */
        public ResponseData setResults(List<Result> results) {
            this.results = results;
            return this;
        }

        public List<Result> getResults() {
            return results;
        }

        public ResponseData setCursor(Cursor cursor) {
            this.cursor = cursor;
            return this;
        }

        public Cursor getCursor() {
            return cursor;
        }

        public ResponseData setViewport(Viewport viewport) {
            this.viewport = viewport;
            return this;
        }

        public Viewport getViewport() {
            return viewport;
        }

        /**
         * Paging information for the result set: the list of pages, an estimated total, the index
         * of the current page and a further-results link string.
         */
        public static class Cursor extends AbstractBaseModel {

            private static final long serialVersionUID = 8240760942687407323L;

            public static final Parcelable.Creator<Cursor> CREATOR = new Parcelable.Creator<Cursor>() {

                @Override
                public Cursor createFromParcel(Parcel source) {
                    return new Cursor(source);
                }

                @Override
                public Cursor[] newArray(int size) {
                    return new Cursor[size];
                }

            };

            /**
             * Pages keep their list order through a parcel round trip, because the typed list is
             * written and read sequentially.
             */
            private List<Page> pages;
            private int estimatedResultCount;
            private int currentPageIndex;
            private String moreResultsUrl;

            /**
             * Defaults give zero counts and an empty link string. Since isEmpty checks only
             * estimatedResultCount, a default Cursor is empty.
             */
            public Cursor() {
                this.pages = new ArrayList<Page>();
                this.estimatedResultCount = 0;
                this.currentPageIndex = 0;
                this.moreResultsUrl = "";
            }

            /**
             * Fields are read as pages, estimated count, current index and link, mirroring
             * writeToParcel exactly.
             */
            public Cursor(Parcel in) {
                this.pages = new ArrayList<Page>();
                in.readTypedList(pages, Page.CREATOR);
                this.estimatedResultCount = in.readInt();
                this.currentPageIndex = in.readInt();
                this.moreResultsUrl = in.readString();
            }

            /**
             * The int fields are written raw, with no range checks, so negative or out-of-range
             * indices survive a parcel round trip unchanged.
             */
            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeTypedList(pages);
                dest.writeInt(estimatedResultCount);
                dest.writeInt(currentPageIndex);
                dest.writeString(moreResultsUrl);
            }

            /**
             * Empty means an estimated total of exactly 0. The pages list and the current index
             * are ignored, so a cursor with pages but a zero estimate still counts as empty.
             */
            @Override
            public boolean isEmpty() {
                return this.estimatedResultCount == 0;
            }

            public Cursor setPages(List<Page> pages) {
                this.pages = pages;
                return this;
            }

            public List<Page> getPages() {
                return pages;
            }

            public Cursor setEstimatedResultCount(int estimatedResultCount) {
                this.estimatedResultCount = estimatedResultCount;
                return this;
            }

            public int getEstimatedResultCount() {
                return estimatedResultCount;
            }

            public Cursor setCurrentPageIndex(int currentPageIndex) {
                this.currentPageIndex = currentPageIndex;
                return this;
            }

            public int getCurrentPageIndex() {
                return currentPageIndex;
            }

            public Cursor setMoreResultsUrl(String moreResultsUrl) {
                this.moreResultsUrl = moreResultsUrl;
                return this;
            }

            public String getMoreResultsUrl() {
                return moreResultsUrl;
            }

            /**
             * One paging entry holding two ints, start and label.
             */
            public static class Page extends AbstractBaseModel {

                private static final long serialVersionUID = 288356620846942891L;

                public static final Parcelable.Creator<Page> CREATOR = new Parcelable.Creator<Page>() {

                    @Override
                    public Page createFromParcel(Parcel source) {
                        return new Page(source);
                    }

                    @Override
                    public Page[] newArray(int size) {
                        return new Page[size];
                    }

                };

                /**
                 * Both are plain ints that default to 0. The value 0 matters because isEmpty
                 * treats it as missing.
                 */
                private int start;
                private int label;


                public Page() {
                    this.start = 0;
                    this.label = 0;
                }

                /**
                 * Reads start then label, in the order writeToParcel writes them.
                 */
                public Page(Parcel in) {
                    this.start = in.readInt();
                    this.label = in.readInt();
                }

                /**
                 * Writes start, then label. Swapping these two lines without changing the Parcel
                 * constructor would swap the values after a round trip.
                 */
                @Override
                public void writeToParcel(Parcel dest, int flags) {
                    dest.writeInt(start);
                    dest.writeInt(label);
                }

                /**
                 * Empty when either field is 0, not only when both are. For example start=0,
                 * label=1 is empty, and so is start=10, label=0; only start=10, label=2 counts as
                 * filled.
                 */
                @Override
                public boolean isEmpty() {
                    return this.start == 0 || this.label == 0;
                }

                public Page setStart(int start) {
                    this.start = start;
                    return this;
                }

                public int getStart() {
                    return start;
                }

                public Page setLabel(int label) {
                    this.label = label;
                    return this;
                }

                public int getLabel() {
                    return label;
                }

            }

        }

        /**
         * One result entry: classification strings, coordinates and accuracy, titles, several link
         * strings, address parts, content text, a long maxAge, phone numbers and address lines.
         */
        public static class Result extends AbstractBaseModel {

            private static final long serialVersionUID = -695782055826361089L;

            public static final Parcelable.Creator<Result> CREATOR = new Parcelable.Creator<Result>() {

                @Override
                public Result createFromParcel(Parcel source) {
                    return new Result(source);
                }

                @Override
                public Result[] newArray(int size) {
                    return new Result[size];
                }

            };

            /**
             * Emptiness depends only on this field, so a Result with a title and coordinates but
             * an empty gSearchResultClass still counts as empty.
             */
            private String gSearchResultClass;
            private String viewportmode;
            private String listingType;
            private double lat;
            private double lng;
            private double accuracy;
            private String title;
            private String titleNoFormatting;
            private String ddUrl;
            private String ddUrlToHere;
            private String ddUrlFromHere;
            private String streetAddress;
            private String city;
            private String region;
            private String country;
            private String staticMapUrl;
            private String url;
            private String content;
            private long maxAge;
            private List<PhoneNumber> phoneNumbers;
            private List<String> addressLines;

            /**
             * Sets most strings to "", numbers to 0 and both lists to new empty lists.
             * ddUrlFromHere has no assignment here, so it keeps the Java default of null.
             */
            public Result() {
                this.gSearchResultClass = "";
                this.viewportmode = "";
                this.listingType = "";
                this.lat = 0;
                this.lng = 0;
                this.accuracy = 0;
                this.title = "";
                this.titleNoFormatting = "";
                this.ddUrl = "";
                this.ddUrlToHere = "";
                this.streetAddress = "";
                this.city = "";
                this.region = "";
                this.country = "";
                this.staticMapUrl = "";
                this.url = "";
                this.content = "";
                this.maxAge = 0;
                this.phoneNumbers = new ArrayList<ResponseData.Result.PhoneNumber>();
                this.addressLines = new ArrayList<String>();
            }

            /**
             * Reads nineteen scalar fields and then the two lists, in exactly the order
             * writeToParcel writes them. Strings come back as null if they were written as null.
             * Both lists are created fresh before being filled, because readTypedList and
             * readStringList append into an existing list.
             */
            public Result(Parcel in) {
                this.gSearchResultClass = in.readString();
                this.viewportmode = in.readString();
                this.listingType = in.readString();
                this.lat = in.readDouble();
                this.lng = in.readDouble();
                this.accuracy = in.readDouble();
                this.title = in.readString();
                this.titleNoFormatting = in.readString();
                this.ddUrl = in.readString();
                this.ddUrlToHere = in.readString();
                this.ddUrlFromHere = in.readString();
                this.streetAddress = in.readString();
                this.city = in.readString();
                this.region = in.readString();
                this.country = in.readString();
                this.staticMapUrl = in.readString();
                this.url = in.readString();
                this.content = in.readString();
                this.maxAge = in.readLong();
                this.phoneNumbers = new ArrayList<ResponseData.Result.PhoneNumber>();
                in.readTypedList(this.phoneNumbers, PhoneNumber.CREATOR);
                this.addressLines = new ArrayList<String>();
                in.readStringList(this.addressLines);
            }

            /**
             * The write order of all twenty-one fields is the parcel format. Inserting a field in
             * the middle means inserting it at the same position in the Parcel constructor, or
             * every later field is misread.
             */
            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.gSearchResultClass);
                dest.writeString(this.viewportmode);
                dest.writeString(this.listingType);
                dest.writeDouble(this.lat);
                dest.writeDouble(this.lng);
                dest.writeDouble(this.accuracy);
                dest.writeString(this.title);
                dest.writeString(this.titleNoFormatting);
                dest.writeString(this.ddUrl);
                dest.writeString(this.ddUrlToHere);
                dest.writeString(this.ddUrlFromHere);
                dest.writeString(this.streetAddress);
                dest.writeString(this.city);
                dest.writeString(this.region);
                dest.writeString(this.country);
                dest.writeString(this.staticMapUrl);
                dest.writeString(this.url);
                dest.writeString(this.content);
                dest.writeLong(this.maxAge);
                dest.writeTypedList(phoneNumbers);
                dest.writeStringList(addressLines);
            }

            /**
             * Uses "".equals(...) so that a null gSearchResultClass returns false instead of
             * throwing. Only an exact empty string counts as empty; a null value does not.
             */
            @Override
            public boolean isEmpty() {
                return "".equals(this.gSearchResultClass);
            }

            public String getgSearchResultClass() {
                return gSearchResultClass;
            }

            public String getViewportmode() {
                return viewportmode;
            }

            public String getListingType() {
                return listingType;
            }

            public double getLat() {
                return lat;
            }

            public double getLng() {
                return lng;
            }

            public double getAccuracy() {
                return accuracy;
            }

            public String getTitle() {
                return title;
            }

            public String getTitleNoFormatting() {
                return titleNoFormatting;
            }

            public String getDdUrl() {
                return ddUrl;
            }

            public String getDdUrlToHere() {
                return ddUrlToHere;
            }

            public String getDdUrlFromHere() {
                return ddUrlFromHere;
            }

            public String getStreetAddress() {
                return streetAddress;
            }

            public String getCity() {
                return city;
            }

            public String getRegion() {
                return region;
            }

            public String getCountry() {
                return country;
            }

            public String getStaticMapUrl() {
                return staticMapUrl;
            }

            public String getUrl() {
                return url;
            }

            public String getContent() {
                return content;
            }

            public long getMaxAge() {
                return maxAge;
            }

            public Result setgSearchResultClass(String gSearchResultClass) {
                this.gSearchResultClass = gSearchResultClass;
                return this;
            }

            public Result setViewportmode(String viewportmode) {
                this.viewportmode = viewportmode;
                return this;
            }

            public Result setListingType(String listingType) {
                this.listingType = listingType;
                return this;
            }

            public Result setLat(double lat) {
                this.lat = lat;
                return this;
            }

            public Result setLng(double lng) {
                this.lng = lng;
                return this;
            }

            public Result setAccuracy(double accuracy) {
                this.accuracy = accuracy;
                return this;
            }

            public Result setTitle(String title) {
                this.title = title;
                return this;
            }

            public Result setTitleNoFormatting(String titleNoFormatting) {
                this.titleNoFormatting = titleNoFormatting;
                return this;
            }

            public Result setDdUrl(String ddUrl) {
                this.ddUrl = ddUrl;
                return this;
            }

            public Result setDdUrlToHere(String ddUrlToHere) {
                this.ddUrlToHere = ddUrlToHere;
                return this;
            }

            public Result setDdUrlFromHere(String ddUrlFromHere) {
                this.ddUrlFromHere = ddUrlFromHere;
                return this;
            }

            public Result setStreetAddress(String streetAddress) {
                this.streetAddress = streetAddress;
                return this;
            }

            public Result setCity(String city) {
                this.city = city;
                return this;
            }

            public Result setRegion(String region) {
                this.region = region;
                return this;
            }

            public Result setCountry(String country) {
                this.country = country;
                return this;
            }

            public Result setStaticMapUrl(String staticMapUrl) {
                this.staticMapUrl = staticMapUrl;
                return this;
            }

            public Result setUrl(String url) {
                this.url = url;
                return this;
            }

            public Result setContent(String content) {
                this.content = content;
                return this;
            }

            public Result setMaxAge(long maxAge) {
                this.maxAge = maxAge;
                return this;
            }

            /**
             * The list reference is stored as given. Passing null means writeTypedList later
             * writes a null-list marker, and a caller iterating getPhoneNumbers() must then handle
             * null.
             */
            public Result setPhoneNumbers(List<PhoneNumber> phoneNumbers) {
                this.phoneNumbers = phoneNumbers;
                return this;
            }

            public List<PhoneNumber> getPhoneNumbers() {
                return phoneNumbers;
            }

            public Result setAddressLines(List<String> addressLines) {
                this.addressLines = addressLines;
                return this;
            }

            public List<String> getAddressLines() {
                return addressLines;
            }

            /**
             * One phone entry with a type string and a number string. Only the number decides
             * emptiness.
             */
            public static class PhoneNumber extends AbstractBaseModel {

                private static final long serialVersionUID = 8781726389802101827L;

                public static final Parcelable.Creator<PhoneNumber> CREATOR = new Parcelable.Creator<PhoneNumber>() {

                    @Override
                    public PhoneNumber createFromParcel(Parcel source) {
                        return new PhoneNumber(source);
                    }

                    @Override
                    public PhoneNumber[] newArray(int size) {
                        return new PhoneNumber[size];
                    }

                };

                private String type;

                private String number;

                public PhoneNumber() {
                    this.type = "";
                    this.number = "";
                }

                /**
                 * Reads type then number, matching writeToParcel.
                 */
                public PhoneNumber(Parcel in) {
                    this.type = in.readString();
                    this.number = in.readString();
                }

                @Override
                public void writeToParcel(Parcel dest, int flags) {
                    dest.writeString(this.type);
                    dest.writeString(this.number);
                }

                /**
                 * Empty only when number is exactly ""; a null number, or a blank type with a real
                 * number, does not count as empty.
                 */
                @Override
                public boolean isEmpty() {
                    return "".equals(this.number);
                }

                public PhoneNumber setType(String type) {
                    this.type = type;
                    return this;
                }

                public String getType() {
                    return type;
                }

                public PhoneNumber setNumber(String number) {
                    this.number = number;
                    return this;
                }

                public String getNumber() {
                    return number;
                }
            }

        }

        /**
         * Map area for the results, given as four points: center, span, south-west corner and
         * north-east corner.
         */
        public static class Viewport extends AbstractBaseModel {

            private static final long serialVersionUID = 983356731954590760L;

            public static final Parcelable.Creator<Viewport> CREATOR = new Parcelable.Creator<Viewport>() {

                @Override
                public Viewport createFromParcel(Parcel source) {
                    return new Viewport(source);
                }

                @Override
                public Viewport[] newArray(int size) {
                    return new Viewport[size];
                }

            };

            /**
             * Each point is parcelled with writeValue, so any of them may be null after a round
             * trip. isEmpty reports a Viewport as empty in that case.
             */
            private GeoPointCoordination center;
            private GeoPointCoordination span;
            private GeoPointCoordination southWest;
            private GeoPointCoordination northEast;

            /**
             * All four points start as default GeoPointCoordination objects, so this isEmpty
             * returns false for a new Viewport even though each point's own isEmpty returns true.
             */
            public Viewport() {
                this.center = new GeoPointCoordination();
                this.span = new GeoPointCoordination();
                this.southWest = new GeoPointCoordination();
                this.northEast = new GeoPointCoordination();
            }

            /**
             * Reads center, span, south-west and north-east in that order, the same order
             * writeToParcel uses.
             */
            public Viewport(Parcel in) {
                this.center = (GeoPointCoordination) in.readValue(GeoPointCoordination.class.getClassLoader());
                this.span = (GeoPointCoordination) in.readValue(GeoPointCoordination.class.getClassLoader());
                this.southWest = (GeoPointCoordination) in.readValue(GeoPointCoordination.class.getClassLoader());
                this.northEast = (GeoPointCoordination) in.readValue(GeoPointCoordination.class.getClassLoader());
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeValue(this.center);
                dest.writeValue(this.span);
                dest.writeValue(this.southWest);
                dest.writeValue(this.northEast);
            }

            /**
             * Tests only for null members, not for zero coordinates. Callers that need real
             * coordinates must also check each point's own isEmpty.
             */
            @Override
            public boolean isEmpty() {
                return center == null || span == null || southWest == null || northEast == null;
            }

            public Viewport setCenter(GeoPointCoordination center) {
                this.center = center;
                return this;
            }

            public GeoPointCoordination getCenter() {
                return center;
            }

            public Viewport setSpan(GeoPointCoordination span) {
                this.span = span;
                return this;
            }

            public GeoPointCoordination getSpan() {
                return span;
            }

            public Viewport setSouthWest(GeoPointCoordination southWest) {
                this.southWest = southWest;
                return this;
            }

            public GeoPointCoordination getSouthWest() {
                return southWest;
            }

            public Viewport setNorthEast(GeoPointCoordination northEast) {
                this.northEast = northEast;
                return this;
            }

            public GeoPointCoordination getNorthEast() {
                return northEast;
            }


            /**
             * A latitude/longitude pair stored as doubles, with helpers that return integer
             * microdegree values.
             */
            public static class GeoPointCoordination extends AbstractBaseModel {

                private static final long serialVersionUID = 592655773973996842L;

                public static final Parcelable.Creator<GeoPointCoordination> CREATOR = new Parcelable.Creator<GeoPointCoordination>() {

                    @Override
                    public GeoPointCoordination createFromParcel(Parcel source) {
                        return new GeoPointCoordination(source);
                    }

                    @Override
                    public GeoPointCoordination[] newArray(int size) {
                        return new GeoPointCoordination[size];
                    }

                };

                /**
                 * Both default to 0.0, which isEmpty treats as unset.
                 */
                private double lat;
                private double lng;

                public GeoPointCoordination() {
                    this.lat = 0;
                    this.lng = 0;
                }

                public GeoPointCoordination(Parcel in) {
                    this.lat = in.readDouble();
                    this.lng = in.readDouble();
                }

                @Override
                public void writeToParcel(Parcel dest, int flags) {
                    dest.writeDouble(lat);
                    dest.writeDouble(lng);
                }

                /**
                 * Compares each coordinate with exactly 0.0 and calls the point empty if either
                 * matches. A point on the equator (lat 0.0, lng 139.5) or the prime meridian
                 * therefore also counts as empty.
                 */
                @Override
                public boolean isEmpty() {
                    return 0d == lat || 0d == lng;
                }

                public GeoPointCoordination setLat(double lat) {
                    this.lat = lat;
                    return this;
                }

                public double getLat() {
                    return lat;
                }

                /**
                 * Multiplies by one million and narrows to int, which truncates toward zero. For
                 * example lat 35.5 gives 35500000 and lat -12.25 gives -12250000. Valid latitudes
                 * stay far inside the int range. Values above about 2147.48 are clamped to
                 * Integer.MAX_VALUE by Java's double-to-int conversion.
                 */
                public int getLatE6() {
                    return (int) (lat * 1E6);
                }

                public GeoPointCoordination setLng(double lng) {
                    this.lng = lng;
                    return this;
                }

                public double getLng() {
                    return lng;
                }

                /**
                 * Same conversion as getLatE6. For example lng 139.25 gives 139250000 and lng -0.5
                 * gives -500000, and longitudes up to ±180 fit well within int.
                 */
                public int getLngE6() {
                    return (int) (lng * 1E6);
                }
            }

        }

    }
}
