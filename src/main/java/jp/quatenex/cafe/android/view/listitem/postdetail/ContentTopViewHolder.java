/*
 * Fills the top block of a post detail screen from a PostItemModel: writer, time, title, body,
 * location, board name and, for some slide types, a cafe header. Long-pressing the body offers a
 * dialog that copies all of its text. The constructor inflates one layout and caches its child
 * views. drawContent writes into those cached views and can run again on the same holder. The
 * slide type is fixed at construction and only decides the cafe-header branch. onLongClick reads
 * whatever the body TextView shows at that moment, so the copied text depends on the last
 * drawContent call.
 */
package jp.quatenex.cafe.android.view.listitem.postdetail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import jp.quatenex.android.common.container.BeanContainer;
import jp.quatenex.android.common.container.BeanContainerImpl;
import jp.quatenex.android.commons.nstat.NstatFactory;
import jp.quatenex.cafe.R;
import jp.quatenex.cafe.android.api.model.post.PostItemModel;
import jp.quatenex.cafe.android.api.model.user.UserModel;
import jp.quatenex.cafe.android.app.CafeDialog;
import jp.quatenex.cafe.android.enums.CafeObjectStatus;
import jp.quatenex.cafe.android.enums.CafePublicType;
import jp.quatenex.cafe.android.enums.PostListUIType;
import jp.quatenex.cafe.android.enums.SlideType;
import jp.quatenex.cafe.android.helper.OtherAppHelper;
import jp.quatenex.cafe.android.lang.NaverCafeStringUtils;
import jp.quatenex.cafe.android.util.DateUtils;
import jp.quatenex.cafe.android.util.GraphicUtils;
import jp.quatenex.cafe.android.util.JapaneseStringUtils;
import jp.quatenex.cafe.android.util.Logger;
import jp.quatenex.cafe.android.view.PressEffectedCafeNameLayout;
import jp.quatenex.common.android.image.ImageDownloader;
import jp.quatenex.common.android.image.helper.DownloadImageType;
import jp.quatenex.common.android.image.helper.ImageUrlBuilder;

/**
 * Extends no adapter holder class; it owns one inflated view, handed out by getBaseView, and is
 * itself the long-click listener for the body text.
 */
public class ContentTopViewHolder implements View.OnLongClickListener {

    /**
     * Area and item codes sent to NstatFactory.click when the copy-all menu item is chosen.
     */
    private static final String NCLICK_AREA_CODE_PST_MAI = "pst_mai";
    private static final String NCLICK_ITEM_CODE_COPYTEXT = "copytext";

    // http, https, www URL pattern
    private static final String LINK_REGEX = "(?i)((?:(?:https?)://|www[.])[a-z0-9-]+(?:[.][a-z0-9-]+)+(?::[0-9]+)?)((?:/[^/?\\s\u3000]*)*)(?:[?]([^\\s\u3000]*))?";

    /**
     * Shared bean container; drawContent fetches the ImageDownloader from it on every call rather
     * than caching it.
     */
    private final BeanContainer container = BeanContainerImpl.instance();
    /**
     * Set once in the constructor and read only by the switch at the end of drawContent.
     */
    private SlideType slideType;

    private final View baseView;
    private final LinearLayout postDetailContentWrapLayout;
    private final RelativeLayout writerPortraitLayout;
    private final ImageView writerPortraitImageView;
    private final TextView writerNameTextView;
    private final TextView timeTextView;
    private final LinearLayout boardNameLayout;
    private final TextView boardNameTextView;
    private final TextView titleTextView;
    private final TextView contentTextView;
    private final LinearLayout locationLayout;
    private final TextView locationText;

    private final View postDetailEmptyView;
    private final RelativeLayout entirePostDetailCafeNameLayout;
    private final PressEffectedCafeNameLayout postDetailCafeNameLayout;
    private final TextView postDetailCafeNameTextView;
    private final ImageView postDetailCafeLockIcon;
    private final View postDetailTopPaddingView;

    /**
     * Inflates with no parent, so the caller must attach getBaseView to a container itself.
     */
    public ContentTopViewHolder(Activity activity, SlideType slideType) {
        this.slideType = slideType;
        baseView = activity.getLayoutInflater().inflate(R.layout.list_item_post_detail_top_content, null);
        postDetailContentWrapLayout = (LinearLayout)baseView.findViewById(R.id.postDetailContentWrapLayout);
        writerPortraitLayout = (RelativeLayout)baseView.findViewById(R.id.writerPortraitLayout);
        writerPortraitImageView = (ImageView)baseView.findViewById(R.id.writerPortraitImageView);
        writerNameTextView = (TextView)baseView.findViewById(R.id.postDetailWriterNameTextView);
        timeTextView = (TextView)baseView.findViewById(R.id.postDetailTimeTextView);
        boardNameLayout = (LinearLayout)baseView.findViewById(R.id.boardNameLayout);
        boardNameTextView = (TextView)baseView.findViewById(R.id.boardNameTextView);
        titleTextView = (TextView)baseView.findViewById(R.id.postDetailTitleTextView);
        contentTextView = (TextView)baseView.findViewById(R.id.postDetailContentTextView);
        locationLayout = (LinearLayout)baseView.findViewById(R.id.locationLayout);
        locationText = (TextView) baseView.findViewById(R.id.locationText);

        // Only the body TextView gets a long-click listener, so onLongClick always receives that
        // view and copies its current text.
        contentTextView.setOnLongClickListener(this);

        postDetailEmptyView = baseView.findViewById(R.id.postDetailEmptyView);
        entirePostDetailCafeNameLayout = (RelativeLayout)baseView.findViewById(R.id.entirePostDetailCafeNameLayout);
        postDetailCafeNameLayout = (PressEffectedCafeNameLayout)baseView.findViewById(R.id.postDetailCafeNameLayout);
        postDetailCafeNameTextView = (TextView)baseView.findViewById(R.id.postDetailCafeNameTextView);
        postDetailCafeLockIcon = (ImageView)baseView.findViewById(R.id.postDetailCafeLockIcon);
        postDetailTopPaddingView = baseView.findViewById(R.id.postDetailTopPaddingView);

    }

    /**
     * Runs in a fixed order: background, writer name, title and time first, then either a status
     * message or the body with links, location, board name, portrait and cafe header. The
     * background comes from the UI type that PostListUIType derives from the post itself.
     */
    public void drawContent(PostItemModel content) {
        postDetailContentWrapLayout.setBackgroundResource(PostListUIType.getTypeByPostItemFromEnd(content).getTopBodyLayout());
        writerNameTextView.setText(content.getOwner().getName());
        // The title shows only when the board allows titles and the title is not the empty string.
        // Otherwise it is cleared and set to GONE, so a reused holder does not keep an earlier
        // title.
        if (content.getBoard().getConfiguration().isTitleUsable() && !"".equals(content.getTitle())) {
            titleTextView.setText(content.getTitle());
            titleTextView.setVisibility(View.VISIBLE);
        } else {
            titleTextView.setText("");
            titleTextView.setVisibility(View.GONE);
        }
        timeTextView.setText(DateUtils.getRelativeDateString(content.getCreated()));

        // Blind, deleted, admin-deleted and no-auth posts show the status's own message instead of
        // the body, with portrait and time hidden. None of the later steps (links, location, board
        // name, portrait download, cafe header) run for them.
        if (CafeObjectStatus.BLIND.equals(content.getStatus())
                || CafeObjectStatus.DELETED.equals(content.getStatus())
                || CafeObjectStatus.DELETED_BY_CAFE_ADMINISTRATOR.equals(content.getStatus())
                || CafeObjectStatus.NO_AUTH.equals(content.getStatus())) {

            contentTextView.setText(content.getStatus().getSpecialMessageResource());
            writerPortraitImageView.setVisibility(View.GONE);
            timeTextView.setVisibility(View.GONE);


        } else {
            // A null or empty body hides the text view, but the link steps below still run on
            // whatever text the view holds.
            String body = content.getText();
            if (body != null && body.length() > 0) {
                SpannableStringBuilder spb = new SpannableStringBuilder(body);
                contentTextView.setText("");
                contentTextView.append(spb);
                contentTextView.setVisibility(View.VISIBLE);

                // The body is HTML-escaped before Html.fromHtml, so user text cannot add markup.
                // Html.fromHtml collapses runs of whitespace, so in each pair of ASCII or
                // ideographic spaces the second becomes &nbsp;. For example, "a    b" with four
                // spaces becomes "a &nbsp; &nbsp;b" and still shows four spaces.
                String bodyString = JapaneseStringUtils.makeLink(TextUtils.htmlEncode(content.getText()), content.getLinkableUsers()).replaceAll("　　", "　&nbsp;").replaceAll("  ", " &nbsp;").replaceAll("　 ", "　&nbsp;").replaceAll(" 　", " &nbsp;");
                // The escaped, linked and space-padded string is rendered as HTML and replaces the
                // raw text set just above.
                contentTextView.setText(Html.fromHtml(bodyString));
            } else {
                contentTextView.setVisibility(View.GONE);
            }

            // http, https, www 1차 링크
            Pattern pattern = Pattern.compile(LINK_REGEX, Pattern.CASE_INSENSITIVE);
            Linkify.addLinks(contentTextView, pattern, "");

            // Mention linking runs only when OtherAppHelper does not report that the screen is
            // inside another app.
            if (!OtherAppHelper.isInOtherApp()) {
                // @ 2차 링크
                List<String> contentlinkFindList = NaverCafeStringUtils.extractRegexTokens(LINK_REGEX, contentTextView.getText().toString());
                // Mentions are linked here only when the rendered text has no URL match at all and
                // the post has at least one linkable user.
                if (contentlinkFindList.size() == 0 && content.getLinkableUsers().size() > 0) {
                    Logger.d("Additional linking task is needed");
                    // With exactly one user, @ or full-width ＠ plus the quoted name is linked with
                    // no trailing delimiter, so a mention at the very end of the text also links.
                    // The loop below then runs for that same user too.
                    if (content.getLinkableUsers().size() == 1) {
                        String regEx = "([@＠])(" + Pattern.quote(((UserModel) content.getLinkableUsers().get(0)).getName()) + ")";
                        pattern = Pattern.compile(regEx, Pattern.CASE_INSENSITIVE);
                        Linkify.addLinks(contentTextView, pattern, "inapplink://");


                    }

                    for (UserModel user : content.getLinkableUsers()) {

                        String regEx = "([@＠])(" + Pattern.quote(user.getName()) + ")( |\n)";
                        pattern = Pattern.compile(regEx, Pattern.CASE_INSENSITIVE);
                        Linkify.addLinks(contentTextView, pattern, "inapplink://");

                    }

                }
            }

            // A non-empty location shows its name, and falls back to the address when the name is
            // the empty string.
            if (!content.getLocation().isEmpty()) {

                if (!"".equals(content.getLocation().getName())) {
                    locationText.setText(content.getLocation().getName());
                } else {
                    locationText.setText(content.getLocation().getAddress());
                }
                locationLayout.setVisibility(View.VISIBLE);

            } else {
                locationLayout.setVisibility(View.GONE);
            }

            // The board name appears only when it is not blank and the cafe has more than one
            // public board; with a count of 1 the row is hidden.
            if (!NaverCafeStringUtils.isBlank(content.getBoard().getName()) && content.getBoard().getCafe().getPublicBoardCount() > 1) {
                boardNameLayout.setVisibility(View.VISIBLE);
                boardNameTextView.setText(content.getBoard().getName());
            } else {
                boardNameLayout.setVisibility(View.GONE);
            }

            // The writer's portrait is requested at the 73x73 user size and loaded into the image
            // view by the shared downloader.
            String portraitImageUrl = ImageUrlBuilder.buildUserThumbnail(DownloadImageType.User._73x73, content.getOwner());
            ImageDownloader portraitDownloader = container.getBean(ImageDownloader.class);
            portraitDownloader.download(portraitImageUrl, writerPortraitImageView);

            // These four slide types show the cafe header: a background from the cafe's colour
            // set, a 139.33dp minimum width, the cafe name, a lock icon only for PRIVATE cafes,
            // and the top padding view. Every other slide type hides the empty view, the header
            // and the padding view.
            switch (slideType) {
                case POSTED_POST:
                case LIKED_POST:
                case COMMENTED_POST:
                case NOTIFICATION:
                    postDetailEmptyView.setVisibility(View.VISIBLE);
                    entirePostDetailCafeNameLayout.setVisibility(View.VISIBLE);
                    postDetailCafeNameLayout.setBackgroundResource(GraphicUtils.getCafeColourImageId(content.getBoard().getCafe().getAppColorSetType()));
                    postDetailCafeNameLayout.setMinimumWidth(GraphicUtils.dipsToPixels(139.33f));
                    postDetailCafeNameTextView.setText(content.getBoard().getCafe().getName());
                    if (content.getBoard().getCafe().getPublicType() == CafePublicType.PRIVATE) {
                        postDetailCafeLockIcon.setVisibility(View.VISIBLE);
                    } else {
                        postDetailCafeLockIcon.setVisibility(View.GONE);
                    }
                    postDetailTopPaddingView.setVisibility(View.VISIBLE);
                    break;
                default:
                    postDetailEmptyView.setVisibility(View.GONE);
                    entirePostDetailCafeNameLayout.setVisibility(View.GONE);
                    postDetailTopPaddingView.setVisibility(View.GONE);
                    break;
            }
        }
    }

    public View getBaseView() {
        return baseView;
    }

    /**
     * Builds a one-item dialog offering to copy all text. It returns true in every case, so the
     * long press counts as handled even when the context is null and no dialog appears.
     */
    @Override
    public boolean onLongClick(View v) {
        List<String> menuItems = new ArrayList<String>();

        final Context context = v.getContext();
        // if context is null, no menuItems can be showed
        if (context != null) {

            // This is the only entry, so onClick never looks at its which argument.
            menuItems.add(context.getString(R.string.copy_all_text));

            String[] menuItemsArray = new String[menuItems.size()];

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setItems(menuItems.toArray(menuItemsArray), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // Records the click, then copies the body's displayed text as plain text.
                    // After drawContent that is either the rendered body or a status message. A
                    // confirmation dialog follows, with no listener on its button.
                    NstatFactory.click(NCLICK_AREA_CODE_PST_MAI, NCLICK_ITEM_CODE_COPYTEXT);

                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(contentTextView.getText().toString());

                    new CafeDialog.Builder(context).setTitle(R.string.information).setMessage(R.string.alert_dialog_post_text_copied)
                        .setPositiveButton(R.string.alert_dialog_title_confirm, null)
                        .show();
                }
            }).show();
        }
        return true;
    }

    /**
     * Gives callers direct access to the writer's portrait view.
     */
    public ImageView getWriterPortraitImageView() {
        return writerPortraitImageView;
    }
}
