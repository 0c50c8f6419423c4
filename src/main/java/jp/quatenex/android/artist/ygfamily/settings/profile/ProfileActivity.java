/*
 * Shows the signed-in user's name and profile image and lets the user replace the image. onCreate
 * reads the user hash, restores any saved state and calls getProfile, which fetches the user
 * record unless one is already held. The edit button offers camera or album, and both results go
 * through onActivityResult into startCrop. The crop result is passed through correctIfFlipped to
 * uploadProfileImg, whose event handler PUTs the new object id to the user URL and then refreshes
 * the screen and the stored preferences. pictureTakenUri and cropTakenUri are shared state, and
 * deleteTempImages removes their files after a cancel or at the end of an upload.
 */
package jp.quatenex.android.artist.ygfamily.settings.profile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.Locale;

import jp.quatenex.android.artist.ygfamily.R;
import jp.quatenex.android.artist.ygfamily.common.ArtistApplication;
import jp.quatenex.android.artist.ygfamily.common.ExceptionHandler;
import jp.quatenex.android.artist.ygfamily.common.HttpType;
import jp.quatenex.android.artist.ygfamily.common.ImageUtil;
import jp.quatenex.android.artist.ygfamily.common.StringUtility;
import jp.quatenex.android.artist.ygfamily.common.base.ArtistBaseActivity;
import jp.quatenex.android.artist.ygfamily.common.network.NetworkHandler;
import jp.quatenex.android.artist.ygfamily.common.network.NetworkThread;
import jp.quatenex.android.artist.ygfamily.common.network.NetworkThreadPoolExecutor;
import jp.quatenex.android.artist.ygfamily.dao.ImageProviderEx;
import jp.quatenex.android.artist.ygfamily.model.cafe.User;
import jp.quatenex.android.artist.ygfamily.model.cafe.UserResult;
import jp.quatenex.android.artist.ygfamily.nstat.ArtistEvent;
import jp.quatenex.android.artist.ygfamily.nstat.ArtistSession;
import jp.quatenex.android.commons.nstat.EventCollector;
import jp.quatenex.cafe.android.api.model.post.MediaAttachmentModel;
import jp.quatenex.cafe.android.api.model.post.upload.UploadItemModel;
import jp.quatenex.cafe.android.api.model.post.upload.UploadListModel;
import jp.quatenex.cafe.android.api.model.user.MyInfoModel;
import jp.quatenex.cafe.android.api.task.upload.MediaUploader;
import jp.quatenex.cafe.android.enums.MediaType;
import jp.quatenex.cafe.android.obs.OBSObjectIdFactory;
import jp.quatenex.cafe.android.obs.net.OBSRequest;
import jp.quatenex.cafe.android.util.MediaStoreUtils2;
import jp.quatenex.cafe.android.util.PreferenceUtils;
import jp.quatenex.common.android.image.helper.UploadImageType;
import jp.quatenex.common.android.login.LoginFacade;


public class ProfileActivity extends ArtistBaseActivity {
    /**
     * Log tag used by every printLog call in this class.
     */
    public static final String TAG = "ProfileActivity";

    private ImageView profileImgEditBtn;
    private TextView nameTextView;
    private ImageView profileImageView;
    /**
     * Last fetched user record. While it is non-null, getProfile(false) shows it without a
     * request, and it is saved in the instance state bundle.
     */
    private User user;

    /**
     * Output file URI given to the camera. It is the fallback source when the camera result has no
     * data URI, and deleteTempImages removes it.
     */
    private Uri pictureTakenUri;
    /**
     * Output file URI for the crop screen, replaced on each startCrop and removed by
     * deleteTempImages.
     */
    private Uri cropTakenUri;
    /**
     * If this is null, getProfile and updateProfileImage both return without sending a request.
     */
    private String userHash;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExceptionHandler.printLog(TAG, "onCreate() - " + this);

        setContentViewWithTitle(R.layout.settings_profile);
        
        this.initTitleBar(R.drawable.title_profile_set);



        userHash = LoginFacade.getUserHash();
        profileImageView = (ImageView) findViewById(R.id.profileImg);
        nameTextView = (TextView) findViewById(R.id.profileName);
        profileImgEditBtn = (ImageView) findViewById(R.id.profileEditBtn);

        profileImgEditBtn.setOnClickListener(onEditClickListener);

        // Restoring here, and not only in onRestoreInstanceState, lets the getProfile call below
        // find a saved user and show it without a request.
        if (savedInstanceState != null) {
            this.restoreBundle(savedInstanceState);
        }

        this.getProfile(false);
    }

    /**
     * restoreBundle only overwrites fields whose keys are present, so running it again after
     * onCreate writes the same values again.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        this.restoreBundle(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The user and the temp image URIs are saved across recreation.
        outState.putSerializable("user", this.user);
        outState.putParcelable("pictureTakenUri", this.pictureTakenUri);
        outState.putParcelable("cropTakenUri", this.cropTakenUri);
        super.onSaveInstanceState(outState);
    }

    /**
     * Copies each value only if its key is present, so fields with no key keep their current
     * value. A null bundle changes nothing.
     */
    private void restoreBundle(Bundle bundle) {
        if (bundle != null) {
            if (bundle.containsKey("user")) {
                this.user = (User) bundle.getSerializable("user");
            }
            if (bundle.containsKey("pictureTakenUri")) {
                this.pictureTakenUri = bundle.getParcelable("pictureTakenUri");
            }
            if (bundle.containsKey("cropTakenUri")) {
                this.cropTakenUri = bundle.getParcelable("cropTakenUri");
            }
        }
    }

    /**
     * Logs the click and opens a two-item list dialog. The choice starts either the camera or the
     * album picker, and cancel only logs an event.
     */
    private final View.OnClickListener onEditClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	EventCollector.click(ArtistSession.getInstance(ProfileActivity.this), new ArtistEvent("pro", "photoedit"));
            
            String[] items= new String[]{ getString(R.string.setting_profile_camera)
                                   ,getString(R.string.setting_profile_album) };
            
            AlertDialog.Builder ab = new AlertDialog.Builder(ProfileActivity.this);
            ab.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    // item 0 is the camera, item 1 the album
                    if ( which == 0 ) {
                    	EventCollector.click(ArtistSession.getInstance(ProfileActivity.this), new ArtistEvent("pro_plr", "takePhoto"));
                        takePicture();
                    }
                    else {
                    	// Any index other than 0, which here can only be 1, opens the album
                    	// picker.
                    	EventCollector.click(ArtistSession.getInstance(ProfileActivity.this), new ArtistEvent("pro_plr", "library"));
                        selectAlbumImage();
                    }
                    
                }
            });
            
            ab.setNegativeButton(R.string.setting_profile_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    	EventCollector.click(ArtistSession.getInstance(ProfileActivity.this), new ArtistEvent("pro_plr", "cancel"));
                    }
                });
            ab.show();
            }
    };
    
    

    /**
     * With force false and a user already held, this only redraws; with force true it always sends
     * a request, as updateProfileImage does after a successful PUT. The handler stores the parsed
     * User and calls showUser.
     */
    private void getProfile(boolean force) {
        ExceptionHandler.printLog(TAG, "getProfile() - force: " + force);
        
        if ( userHash == null ) {
          return;
        }
        
        if ( !force && user != null) {
            this.showUser();
            return;
        }
        
        // postHandleMessage hides the progress indicator shown before the request. On failure the
        // base handling runs and then postGoBack is called with 1000L.
        Handler handler = new NetworkHandler(this) {
            @Override
            public void postHandleMessage() {
                hideProgressState();
            }
            
            @Override
            public void handleMessageForSuccess(Message msg) {
                ExceptionHandler.printLog(TAG, "getProfile().NetworkHandler.handleMessageForSuccess() - msg: " + msg);
                user = (User) msg.obj;
                showUser();
            }
            
            @Override
            public void handleMessageForFailure(Message msg) {
                super.handleMessageForFailure(msg);
                postGoBack(1000L);
            }
        };
        
        this.showProgressState();
        ExceptionHandler.printLog(TAG, "getProfile() - request api");
        Class<User> c = User.class;
        // Example: with domain D and hash H, the format "%s/user/%s" gives "D/user/H".
        // Locale.ENGLISH keeps the formatting the same on every device locale.
        String url = String.format(Locale.ENGLISH, ProfileConstant.PROFILE_GET_OR_UPDATE_API, ArtistApplication.getInstance().getAPI("domain"), userHash);
        NetworkThread jqt = new NetworkThread(handler, c, url);
        NetworkThreadPoolExecutor.runTask(jqt);
    }
    
    /**
     * Stops without changes when the user or its result is null. A view is left as it is when its
     * value is null, or for the image, empty.
     */
    private void showUser() {
        ExceptionHandler.printLog(TAG, "showUser()");
        if (user == null) {
            return;
        }
        UserResult userResult = user.getResult();
        if ( userResult == null ) {
            return;
        }
        
        ExceptionHandler.printLog(TAG, "showUser() - userResult: " + userResult);
        
        String name = userResult.getName();
        if ( name != null ) {
            nameTextView.setText(name);
        }
        
        String profileImage = userResult.getProfileImage();
        if (profileImage != null && profileImage.length() != 0) {
            String imgUrl = null;
            // OBS URLs get "c.45x45" through appendTidParameter; any other URL gets it as an extra
            // path segment, so "x/img" becomes "x/img/c.45x45".
            if ( StringUtility.isObsUrl(profileImage) ) {
                imgUrl = StringUtility.appendTidParameter(profileImage, "c.45x45");
            } else {
                imgUrl = profileImage + "/c.45x45";
            }
            
            // Only onImageLoaded acts here: on a failed load it shows the profile_img_none
            // drawable.
            ImageProviderEx.getInstance().getImage(imgUrl, profileImageView, new ImageProviderEx.OnImageLoadListener() {
                
                @Override
                public void onPostImageLoad(String url, ImageView iv, String localPath) {
                }
                
                @Override
                public boolean onPreImageLoad(String url, ImageView iv, String localPath) {
                    return true;
                }
                
                @Override
                public void onImageLoaded(boolean success, String url, ImageView iv, String localPath) {
                    if (success == false) {
                        iv.setImageResource(R.drawable.profile_img_none);
                    }
                }
            });
        }
    }
    
    /**
     * Any result other than RESULT_OK, including a cancelled picker, camera or crop screen,
     * deletes both temp files before returning. Otherwise the request code picks the next step:
     * album and camera results go on to startCrop, and a crop result is turned into a file path
     * and uploaded.
     */
    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        ExceptionHandler.printLog(TAG, "onActivityResult() - " + this);
        if ( resultCode != RESULT_OK ) {
            this.deleteTempImages();
            return;
        }
        
        switch ( requestCode )
        {
        case ProfileConstant.RESULT_CODE_FOR_SELECTION_IMAGE:
            Uri selectedImage = data.getData();
            
            // A data URI without a scheme is treated as a bare path and rebuilt with Uri.fromFile
            // before cropping.
            if (selectedImage.getScheme() != null) {
                startCrop(selectedImage);
            } else {
                selectedImage = Uri.fromFile(new File(data.getData().getPath()));
                startCrop(selectedImage);
            }
            break;
            
        case ProfileConstant.RESULT_CODE_FOR_TAKING_PIC:
            // The camera result intent may be null or have no data URI. In that case the
            // EXTRA_OUTPUT URI set in takePicture is cropped instead.
            Uri selectedPictureUri = null;
            if ( data != null ) {
                selectedPictureUri = data.getData();
            }
            
            if ( selectedPictureUri == null ) {
                selectedPictureUri = pictureTakenUri;
                
            }
            startCrop(selectedPictureUri);
            break;

        case ProfileConstant.RESULT_CODE_FOR_CROP_IMAGE:
            // the crop screen reports the cropped image's URI in the intent action
            final Uri actionUri = Uri.parse(data.getAction());
            if (actionUri != null) {
                String fileName = null;
                
                // A content URI is turned into a file path through the DATA column of its first
                // row. If the query returns no cursor, the URI's own path is used.
                Cursor cursor = getContentResolver().query(actionUri, new String[] {MediaStore.Images.Media.DATA}, null, null, null);
                if (cursor != null) {
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();
                    fileName = cursor.getString(column_index);
                } else {
                    fileName = actionUri.getPath();
                }
                
                if (fileName != null) {
                    File selectedFile = new File(fileName);
                    if (selectedFile != null && selectedFile.isFile()) {
                        // The file returned by correctIfFlipped is the one uploaded.
                        // isDeleteAfterUpload is false, so the upload handler leaves that file in
                        // place.
                        File temp = MediaStoreUtils2.correctIfFlipped(selectedFile);
                        this.uploadProfileImg(temp, false);
                    }
                }
                if (cursor != null && cursor.isClosed() == false) {
                    cursor.close();
                }
            }
            break;
        }
    }
    
    /**
     * Writes to <current millis>.jpg in the external storage root and keeps that URI in
     * pictureTakenUri, for the fallback in onActivityResult and for later deletion.
     */
    private void takePicture() {
        String fileName = String.valueOf(System.currentTimeMillis()) + ".jpg";
        pictureTakenUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), fileName));

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, pictureTakenUri);
        intent.putExtra("return-data", true);

        startActivityForResult(intent, ProfileConstant.RESULT_CODE_FOR_TAKING_PIC);
    }
    
    private void selectAlbumImage() {
        
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, ProfileConstant.RESULT_CODE_FOR_SELECTION_IMAGE);
    }
    
    /**
     * Opens CropImageActivity on the given image with 640 as outputX, outputY, aspectX and
     * aspectY, writing to a new crop_<millis>.jpg in external storage. Each call replaces
     * cropTakenUri, so only the latest crop file is tracked for deletion.
     */
    protected void startCrop(Uri pictureUri) {
        String fileName = "crop_" + String.valueOf(System.currentTimeMillis()) + ".jpg";

        cropTakenUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), fileName));

        Intent intent = new Intent(this, CropImageActivity.class);

        intent.setDataAndType(pictureUri, "image/*");

        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropTakenUri);
        intent.putExtra("outputX", ProfileConstant.PROFILE_IMAGE_CROP_WIDTH);
        intent.putExtra("outputY", ProfileConstant.PROFILE_IMAGE_CROP_HEIGHT);
        intent.putExtra("aspectX", ProfileConstant.PROFILE_IMAGE_CROP_WIDTH);
        intent.putExtra("aspectY", ProfileConstant.PROFILE_IMAGE_CROP_HEIGHT);

        intent.putExtra("scale", true);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", false);

        startActivityForResult(intent, ProfileConstant.RESULT_CODE_FOR_CROP_IMAGE);
    }
    
    /**
     * Returns at once for a null or non-regular file. ImageUtil.resize(profile, 800) runs before
     * the length is read, so the limit of 3145728 bytes applies to the file as it is after that
     * call; a file at or over the limit is dropped without any message.
     */
    private void uploadProfileImg(File profile , boolean isDeleteAfterUpload) {
        if (profile == null || !profile.isFile()) {
            return;
        }
        
        ImageUtil.resize(profile, 800);
        long profileImgLength = profile.length();
        if ( profileImgLength >= ProfileConstant.PROFILE_IMG_LIMIT_SIZE ) {
            return;
        }
        
        ExceptionHandler.printLog(TAG, "uploadProfileImg() - file: " + profile.getAbsolutePath());
        MediaAttachmentModel.AttachmentRule rule = new MediaAttachmentModel.AttachmentRule();
        rule.setThumbnailMaxWidth(96);
        rule.setThumbnailMaxHeight(96);
        // 640 × 640 gives a cap of 409600 pixels, next to a 96 by 96 thumbnail cap.
        rule.setImageMaximumPixels(640 * 640);

        MediaAttachmentModel mediaAttachment = MediaStoreUtils2.imagePathToAttachmentModel(ProfileActivity.this, profile.getPath(), rule);
        if (mediaAttachment != null) {
            
            // The same new object id goes to both the upload item and its OBS request.
            String objectId = OBSObjectIdFactory.newObjectId();
            UploadItemModel uploadItem = UploadItemModel.fromMediaAttachmentModel(mediaAttachment, objectId);
            uploadItem.setOBSRequest(OBSRequest.createCafeUploadRequest(MediaType.IMAGE, mediaAttachment.getPath(), objectId, UploadImageType.USER));
            UploadListModel uploadListModel = new UploadListModel();
            uploadListModel.add(uploadItem);

            MediaUploader mediaUploader = MediaUploader.getInstance();
            mediaUploader.init(uploadListModel);
            mediaUploader.start();

            MediaUploaderEventHandler mediaUploaderEventHandler = new MediaUploaderEventHandler(isDeleteAfterUpload);
            mediaUploader.setEventHandler(mediaUploaderEventHandler);
        }
    }
    
    /**
     * Handles events from the shared uploader for one profile upload. deleteImage decides whether
     * the attachment's file is deleted after a successful upload.
     */
    private final class MediaUploaderEventHandler implements MediaUploader.EventHandler {
        final boolean deleteImage;
        
        public MediaUploaderEventHandler(boolean isDeleteImage) {
            deleteImage = isDeleteImage;
        }
        
        @Override
        public void onUploadStart(UploadItemModel uploadItem, long total) {
            showProgressState();
        }

        @Override
        public void onUploadProgress(UploadItemModel uploadItem, long progress, long total) {
        }

        @Override
        public void onUploadFinished(UploadItemModel uploadItem) {
            hideProgressState();
            ExceptionHandler.printLog(TAG, "MediaUploaderEventHandler.onUploadFinished()");
            
            // Sends the uploaded item's oid to the user API. When that request succeeds, the
            // profile is fetched again.
            updateProfileImage(uploadItem.getOid());
            
            if ( deleteImage ) {
                File imageFile = new File(uploadItem.getMediaAttachment().getPath());
                if (imageFile.exists()) {
                    imageFile.delete();
                }
            }
            
            // Success and failure both end by stopping the shared uploader and deleting the temp
            // files.
            MediaUploader.getInstance().stop();
            deleteTempImages();
        }

        @Override
        public void onUploadFailed() {
            postGoBack(1000L);
            
            MediaUploader.getInstance().stop();
            deleteTempImages();
        }
    }
    
    /**
     * Deletes the camera and crop files if they exist and sets both URIs to null, so a second call
     * does nothing.
     */
    private void deleteTempImages() {
        if ( pictureTakenUri != null ) {
            File pictureFile = new File(pictureTakenUri.getPath());
            if (pictureFile.exists()) {
                pictureFile.delete();
            }
            pictureTakenUri = null;
        }
        
        if ( cropTakenUri != null ) {
            File cropFile = new File(cropTakenUri.getPath());
            if (cropFile.exists()) {
                cropFile.delete();
            }
            cropTakenUri = null;
        }
    }
    
    /**
     * PUTs a new UserResult carrying only the given oid, as JSON, to the same user URL that
     * getProfile reads.
     */
    private void updateProfileImage(String oid) { 
        ExceptionHandler.printLog(TAG, "updateProfileImage() - oid: " + oid);
        if ( userHash == null ) {
          return;
        }
        
        UserResult userResult = new UserResult();
        userResult.setOid(oid);
        
        Handler handler = new NetworkHandler(ProfileActivity.this) {
            @Override
            public void postHandleMessage() {
                hideProgressState();
            }
            
            @Override
            public void handleMessageForSuccess(Message msg) {
                ExceptionHandler.printLog(TAG, "updateProfileImage().NetowkrHandler.handleMessageForSuccess() - msg: " + msg);
                // The forced fetch redraws the screen with the new image. Meanwhile the PUT
                // response fills in the oid, thumbnail URL and profile image of the stored
                // MyInfoModel, which is then saved back.
                getProfile(true);
                
                User user = (User)msg.obj;
                UserResult result = user.getResult();
                
                MyInfoModel myInfoModel = PreferenceUtils.getMyInfoPref(ProfileActivity.this);
                myInfoModel.setOid(result.getOid());
                myInfoModel.setThumbnailUrl(result.getThumbnailUrl());
                myInfoModel.setProfileImage(result.getProfileImage());
                
                PreferenceUtils.setMyInfoPref(ProfileActivity.this, myInfoModel);
            }
            
            @Override
            public void handleMessageForFailure(Message msg) {
                super.handleMessageForFailure(msg);
                postGoBack(1000L);
            }
        };
        
        ExceptionHandler.printLog(TAG, "updateProfileImage() - request API");
        showProgressState();
        Class<User> c = User.class;
        String url = String.format(Locale.ENGLISH, ProfileConstant.PROFILE_GET_OR_UPDATE_API, ArtistApplication.getInstance().getAPI("domain"), userHash);
        NetworkThread jqt = new NetworkThread(handler, c, url);
        jqt.setJson(userResult);
        jqt.setHttpType(HttpType.PUT);
        NetworkThreadPoolExecutor.runTask(jqt);
    }

    
}
