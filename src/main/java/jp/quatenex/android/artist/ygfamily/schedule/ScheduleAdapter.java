/*
 * Turns one ScheduleItems into the rows of the schedule detail list and renders them. createData
 * fills the base class's list with typed EndDataModel rows in a fixed order: header, an optional
 * place row, a divider, one row per media, then the text body. createView inflates a layout per
 * row type and caches its child views in a Holder tag. setData reads each row's map by the
 * Constant keys and fills those views. Place rows with a location store "lat|$$|lng|$$|address" in
 * the map button's tag, and the shared onClickListener parses it to open ScheduleMapActivity.
 */
package jp.quatenex.android.artist.ygfamily.schedule;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.quatenex.android.artist.ygfamily.R;
import jp.quatenex.android.artist.ygfamily.common.ArtistApplication;
import jp.quatenex.android.artist.ygfamily.common.ExceptionHandler;
import jp.quatenex.android.artist.ygfamily.common.ImageProxyUtil;
import jp.quatenex.android.artist.ygfamily.common.StringUtility;
import jp.quatenex.android.artist.ygfamily.common.base.EndBaseAdapter;
import jp.quatenex.android.artist.ygfamily.model.Items;
import jp.quatenex.android.artist.ygfamily.model.Location;
import jp.quatenex.android.artist.ygfamily.model.Point;
import jp.quatenex.android.artist.ygfamily.model.ThumbnailMedia;
import jp.quatenex.android.artist.ygfamily.model.end.EndDataModel;
import jp.quatenex.android.artist.ygfamily.model.end.EndListModel;
import jp.quatenex.android.artist.ygfamily.model.mix.MixItems;
import jp.quatenex.android.artist.ygfamily.model.schedule.ScheduleItems;
import jp.quatenex.android.artist.ygfamily.nstat.ArtistEvent;
import jp.quatenex.android.artist.ygfamily.nstat.ArtistSession;
import jp.quatenex.android.artist.ygfamily.ui.widget.MediaThumbnailView;
import jp.quatenex.android.commons.nstat.EventCollector;

public class ScheduleAdapter extends EndBaseAdapter {

    /**
     * Child views are cached as the row's tag so that setData can skip findViewById. The header
     * row holds title and date. Place rows hold the place text, the map button (map variant only)
     * and the date title in optionView. The contents row holds only the body text.
     */
    private static final class Holder {

        final View mainView;

        final View subView;

        final View optionView;

        Holder(View mainView, View subView) {

            this.mainView = mainView;
            this.subView = subView;
            this.optionView = null;
        }

        Holder(View mainView, View subView, View optionView) {

            this.mainView = mainView;
            this.subView = subView;
            this.optionView = optionView;
        }
    }

    /**
     * Holds row type ids 12 to 17 and the map keys that createData writes and setData reads. A
     * value must be read under the same key it was written with.
     */
    private static final class Constant {

        static final int SCHEDULE_IMAGE = 12;

        static final int SCHEDULE_CONTENTS = 13;

        static final int SCHEDULE_HEADER = 14;

        static final int SCHEDULE_HEADER_PLACE = 15;

        static final int SCHEDULE_HEADER_PLACE_WITH_MAP = 16;

        static final int SCHEDULE_HORIZONTAL_LINE = 17;

        /**
         * Returned by getViewTypeCount. Android expects view types from 0 to count-1, so 18 leaves
         * room for every id up to 17.
         */
        static final int ITEM_TYPE_COUNT = 18;

        static final String KEY_MEDIA_URL = "media_url";
        
        static final String KEY_MEDIA_TYPE = "media_type";

        static final String KEY_TITLE = "title";

        static final String KEY_DATE = "date";

        static final String KEY_MEDIA_POSITION = "media_position";
        
        static final String KEY_MEDIA_ITEM = "media_item";
        
        static final String KEY_MEDIA_VIDEO = "media_video";

        static final String KEY_PLACE = "place";

        /**
         * A Boolean whole-day flag. It is put into every place map, whether or not a place row is
         * emitted.
         */
        static final String KEY_PLACE_WHOLE_DATE = "place_whole_date";

        static final String KEY_CONTENT = "content";

        static final String KEY_LOCATION_LAT = "location_lat";

        static final String KEY_LOCATION_LNG = "location_lng";

        static final String KEY_LOCATION_ADDRESS = "location_address";
    }

    private static final String TAG = "ScheduleAdapter";

    /**
     * Hands context, items and view to EndBaseAdapter. createData later casts getItems() to
     * ScheduleItems, so items must be one.
     */
    public ScheduleAdapter(Context context, Items items, ScheduleView view) {

        super(context, items, view);
    }

    /**
     * Appends rows to getData() in display order. The order of appends is the order on screen.
     */
    protected void createData() {

        final ScheduleItems items = (ScheduleItems) getItems();
        final EndListModel<EndDataModel> data = getData();

        // Adding header information.
        Map<String, Object> headerMap = null;
        headerMap = new HashMap<String, Object>();

        String title;
        // Entries that are not openable get the closed_title string prefixed with a space. For
        // example, closed_title "A" and title "Tour" give "A Tour".
        if (items.isOpenable()) {
            title = items.getTitle();
        } else {
            title = String.format(Locale.ENGLISH, "%1$s %2$s", getContext().getResources().getString(R.string.closed_title),
                    items.getTitle());
        }

        headerMap.put(Constant.KEY_TITLE, title);

        String date;
        // Whole-day entries use a separate date format resource. Both branches format
        // getStartSchedule with Locale.US.
        if (items.isWholeDaySchedule()) {
            String dateFormat = getContext().getString(R.string.schedule_detail_date_format_for_whole_day_schedule);

            date = StringUtility.convertDisplayTime(items.getStartSchedule(), dateFormat, Locale.US);
        } else {
            String dateFormat = getContext().getString(R.string.schedule_detail_date_format);

            date = StringUtility.convertDisplayTime(items.getStartSchedule(), dateFormat, Locale.US);
        }

        headerMap.put(Constant.KEY_DATE, date);

        EndDataModel headerModel = null;
        headerModel = new EndDataModel(Constant.SCHEDULE_HEADER);
        headerModel.setData(headerMap);

        // The header is always the first row.
        data.add(headerModel);


        // Adding Place information.
        Map<String, Object> placeMap = null;
        placeMap = new HashMap<String, Object>();

        String place = items.getPlace();
        // The place name is stored only when StringUtility.isNotNull accepts it.
        if (StringUtility.isNotNull(place)) {
            placeMap.put(Constant.KEY_PLACE, place);
        }
        // Boxed as a Boolean; setData unboxes it for both place row types.
        placeMap.put(Constant.KEY_PLACE_WHOLE_DATE, new Boolean(items.isWholeDaySchedule()));

        Location location;
        boolean hasLocation = false;
        // Latitude and longitude are stored as their String.valueOf text. The address is stored as
        // returned, possibly null.
        if ((location = items.getLocation()) != null) {
            final Point point = items.getLocation().getPoint();
            final String locationLat = String.valueOf(point.getLatitude());
            final String locationLng = String.valueOf(point.getLongitude());
            final String locationAddress = location.getAddress();

            placeMap.put(Constant.KEY_LOCATION_LAT, locationLat);
            placeMap.put(Constant.KEY_LOCATION_LNG, locationLng);
            placeMap.put(Constant.KEY_LOCATION_ADDRESS, locationAddress);

            hasLocation = true;
        }

        // The whole-day flag is always present, so more than one entry means there is place data to show.
        if (placeMap.size() > 1) {
            EndDataModel placeModel = null;
            // A location picks the map variant even when no place name was stored. The place
            // TextView then receives null, which TextView shows as empty text.
            if (hasLocation) {
                placeModel = new EndDataModel(Constant.SCHEDULE_HEADER_PLACE_WITH_MAP);
            } else {
                placeModel = new EndDataModel(Constant.SCHEDULE_HEADER_PLACE);
            }
            placeModel.setData(placeMap);

            data.add(placeModel);
        }

        // Add horizontal line.
        EndDataModel horizontalLineModel = new EndDataModel(Constant.SCHEDULE_HORIZONTAL_LINE);
        // The divider row is always added and carries no data.
        data.add(horizontalLineModel);
        

        // Adding ThumbnailImages
        List<ThumbnailMedia> mediaList = items.getMedias();
        // Adds one image row per media and keeps its index in KEY_MEDIA_POSITION, which setData
        // passes to enableImageGallary.
        for (int position = 0; position < mediaList.size(); position++) {

        	ThumbnailMedia media = mediaList.get(position);
             
        	String thumbnailProxyUrl = media.getThumbnailProxyUrl();
        	// The proxy suffix, which depends on isObsMedia, is appended only to a URL that
        	// StringUtility.isNotNull accepts. Otherwise the raw value, possibly null, is stored.
        	if ( StringUtility.isNotNull(thumbnailProxyUrl) ) {
        		thumbnailProxyUrl = thumbnailProxyUrl + ImageProxyUtil.getProxySuffix(ImageProxyUtil.TYPE.MEDIA_IMAGE,  media.isObsMedia());
        	}
        	
            Map<String, Object> imageMap = new HashMap<String, Object>();
            imageMap.put(Constant.KEY_MEDIA_URL, thumbnailProxyUrl);
            imageMap.put(Constant.KEY_MEDIA_TYPE, media.getType());
            imageMap.put(Constant.KEY_MEDIA_POSITION, position);
            // The whole ScheduleItems is stored with every media row; setData casts it to
            // MixItems.
            imageMap.put(Constant.KEY_MEDIA_ITEM, items);
            imageMap.put(Constant.KEY_MEDIA_VIDEO, media.getUrl());
            
            EndDataModel model = new EndDataModel(Constant.SCHEDULE_IMAGE);
            model.setData(imageMap);
            data.add(model);
        }

        // Adding content information.
        String content = items.getText();

        // The body row is always added, even when getText returns null.
        Map<String, Object> contentMap = new HashMap<String, Object>();
        contentMap.put(Constant.KEY_CONTENT, content);

        EndDataModel model = new EndDataModel(Constant.SCHEDULE_CONTENTS);
        model.setData(contentMap);
        data.add(model);
    }

    @Override
    protected View createView(View parent, EndDataModel model) {

        View view = null;

        // Each branch builds a fresh view for one row type; unknown types go to
        // EndBaseAdapter.createView.
        switch (model.getType()) {

        case Constant.SCHEDULE_IMAGE:
            view = new MediaThumbnailView(getContext());
            break;

        case Constant.SCHEDULE_HEADER: {
            // Inflated with a null parent, so the inflater applies no layout parameters from the
            // layout's root.
            view = LayoutInflater.from(getContext()).inflate(R.layout.schedule_detail_header, null);

            View mainView = view.findViewById(R.id.scheduleEndTitle);
            View subView = view.findViewById(R.id.scheduleEndDate);

            Holder holder = new Holder(mainView, subView);

            view.setTag(holder);
            break;
        }

        case Constant.SCHEDULE_HEADER_PLACE: {
            view = LayoutInflater.from(getContext()).inflate(R.layout.schedule_detail_header_place, null);

            View mainView = view.findViewById(R.id.scheduleEndPlace);
            View optionView = view.findViewById(R.id.scheduleEndDateTitle);

            // Place rows without a map have no subView; setData reads only mainView and optionView
            // for them.
            Holder holder = new Holder(mainView, null, optionView);

            view.setTag(holder);
            break;
        }

        case Constant.SCHEDULE_HEADER_PLACE_WITH_MAP: {
            view = LayoutInflater.from(getContext()).inflate(R.layout.schedule_detail_header_place_with_map, null);

            View mainView = view.findViewById(R.id.scheduleEndPlace);
            View subView = view.findViewById(R.id.scheduleEndMapBtn);
            View optionView = view.findViewById(R.id.scheduleEndDateTitle);

            // The listener is attached once, at creation. Row-specific coordinates reach it
            // through the button tag set in setData, so a reused view opens its current row's
            // location.
            subView.setOnClickListener(onClickListener);

            Holder holder = new Holder(mainView, subView, optionView);

            view.setTag(holder);
            break;
        }

        case Constant.SCHEDULE_HORIZONTAL_LINE:
            view = LayoutInflater.from(getContext()).inflate(R.layout.schedule_detail_horizontal_line, null);
            break;

        case Constant.SCHEDULE_CONTENTS: {
            view = LayoutInflater.from(getContext()).inflate(R.layout.schedule_detail_content, null);

            View mainView = view.findViewById(R.id.scheduleEndContents);
            Holder holder = new Holder(mainView, null);

            view.setTag(holder);
            break;
        }

        default:
            view = super.createView(parent, model);
            break;
        }

        return view;
    }

    @Override
    protected void setData(View view, View parent, EndDataModel model) {

        // Binds a view that createView built for the same type; the Holder and TextView casts rely
        // on that pairing.
        switch (model.getType()) {

        case Constant.SCHEDULE_IMAGE:
        	Map<String, Object> dataMap = model.getData();
        	String mediaProxyUrl = (String)dataMap.get(Constant.KEY_MEDIA_URL);
        	String type = (String)dataMap.get(Constant.KEY_MEDIA_TYPE);
        	// createData stores the position as an Integer; unboxing requires the key to be
        	// present.
        	int mediaPosition = ((Integer) model.getData().get(Constant.KEY_MEDIA_POSITION)).intValue();
        	MixItems item = (MixItems) model.getData().get(Constant.KEY_MEDIA_ITEM);
            MediaThumbnailView mediaThumbnailView = (MediaThumbnailView)view;
            // The switch below pads the type with a space so charAt(0) always exists. A null or ""
            // type becomes " " and reaches default, while "Video" gives 'V'.
            mediaThumbnailView.setThumbnail(mediaProxyUrl);
            // 'I' = image, 'V' = video
        	switch( (StringUtility.nullSafety(type, "") + " ").charAt(0) ) {
        	case 'I' :
	            // Images open the gallery at this media's index within the entry.
	            mediaThumbnailView.enableImageGallary(mediaPosition, item);
	            break;
        	case 'V' :
	        	String videoUrl = (String)dataMap.get(Constant.KEY_MEDIA_VIDEO);
	        	mediaThumbnailView.setVideoLink(videoUrl);
	        	// Video thumbnails get a region of screen width by 400 and link to the media URL.
	        	mediaThumbnailView.setImageRegion(ArtistApplication.getInstance().getWidth(), 400);
	            break;
        	default :
        		break;
        	}
            // The image is loaded last, after the thumbnail URL and the image or video mode are
            // set.
            mediaThumbnailView.loadImage();
            break;

        case Constant.SCHEDULE_HEADER: {
            Holder holder = (Holder) view.getTag();

            final TextView titleTextView = (TextView) holder.mainView;
            titleTextView.setText((String) model.getData().get(Constant.KEY_TITLE));

            final TextView dateTextView = (TextView) holder.subView;
            dateTextView.setText((String) model.getData().get(Constant.KEY_DATE));
            break;
        }

        case Constant.SCHEDULE_HEADER_PLACE: {
            Holder holder = (Holder) view.getTag();

            final TextView placeTextView = (TextView) holder.mainView;
            placeTextView.setText((String) model.getData().get(Constant.KEY_PLACE));

            // The flag is the whole-day value from createData. True hides the date title view
            // (GONE, so it keeps no space), and false shows it.
            boolean hasEndTime = ((Boolean) model.getData().get(Constant.KEY_PLACE_WHOLE_DATE)).booleanValue();
            if (hasEndTime) {
                holder.optionView.setVisibility(View.GONE);
            } else {
                holder.optionView.setVisibility(View.VISIBLE);
            }
            break;
        }

        case Constant.SCHEDULE_HEADER_PLACE_WITH_MAP: {
            Holder holder = (Holder) view.getTag();

            final TextView placeTextView = (TextView) holder.mainView;
            placeTextView.setText((String) model.getData().get(Constant.KEY_PLACE));

            final StringBuilder builder = new StringBuilder();
            // For example, lat "35.6", lng "139.7" and address "Hall" become
            // "35.6|$$|139.7|$$|Hall". A null address is appended as the text "null".
            builder.append((String) model.getData().get(Constant.KEY_LOCATION_LAT)).append("|$$|");
            builder.append((String) model.getData().get(Constant.KEY_LOCATION_LNG)).append("|$$|");
            builder.append((String) model.getData().get(Constant.KEY_LOCATION_ADDRESS));

            final Button placeMapButton = (Button) holder.subView;
            // The tag is rewritten on each bind, so the click handler sees this row's location.
            placeMapButton.setTag(builder.toString());

            boolean hasEndTime = ((Boolean) model.getData().get(Constant.KEY_PLACE_WHOLE_DATE)).booleanValue();
            if (hasEndTime) {
                holder.optionView.setVisibility(View.GONE);
            } else {
                holder.optionView.setVisibility(View.VISIBLE);
            }
            break;
        }

        case Constant.SCHEDULE_HORIZONTAL_LINE:
            // The divider layout needs no binding.
            break;

        case Constant.SCHEDULE_CONTENTS: {
            Holder holder = (Holder) view.getTag();

            final TextView contentTextView = (TextView) holder.mainView;
            contentTextView.setText((String) model.getData().get(Constant.KEY_CONTENT));
            break;
        }

        default:
            super.setData(view, parent, model);
            break;
        }
    }

    @Override
    public int getViewTypeCount() {

        return Constant.ITEM_TYPE_COUNT;
    }

    // Opens the map screen from the "lat|$$|lng|$$|address" tag, only when the Google Maps library is present.
    private final View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            Object tagObj = null;
            if ((tagObj = v.getTag()) != null) {
                // Splits the tag on the literal "|$$|", with | and $ escaped because they are
                // regex metacharacters. Only exactly three parts proceed. String.split drops
                // trailing empty strings, so "35.6|$$|139.7|$$|" yields two parts and nothing
                // opens.
                final String[] locationArray = ((String) tagObj).split("\\|\\$\\$\\|");
                if (locationArray.length == 3) {

                    try {
                        // Class.forName throws ClassNotFoundException when the maps library is
                        // missing; the catch below logs it.
                        final Class<?> mapClazz = Class.forName("com.google.android.maps.MapActivity");
                        if (mapClazz != null) {
                            // The click event, with screen id "sch" and name "mapbtn", is recorded
                            // before the map activity starts.
                            EventCollector.click(ArtistSession.getInstance(getContext()),
                                    new ArtistEvent(ScheduleActivity.DEFAULT_END_NSTAT_ID, "mapbtn"));

                            // Latitude, longitude and address go to ScheduleMapActivity as the
                            // string extras "lat", "lng" and "addr".
                            Intent intent = new Intent(getContext(), ScheduleMapActivity.class);
                            intent.putExtra("lat", locationArray[0]);
                            intent.putExtra("lng", locationArray[1]);
                            intent.putExtra("addr", locationArray[2]);
                            getContext().startActivity(intent);
                        }
                    } catch (ClassNotFoundException e) {
                        ExceptionHandler.printException(TAG, e);
                    }
                }
            }
        }
    };
}
