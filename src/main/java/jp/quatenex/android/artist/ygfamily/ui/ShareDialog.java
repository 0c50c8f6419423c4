/*
 * Offers a share menu for a photo shown in an ImageView and runs the chosen action on a fresh
 * background thread. The constructor builds the dialog, and showShareDialog displays it. A tapped
 * row index is mapped through temp_select_list to an action code: open the full-size URL, save to
 * external storage, or send by email. Saving copies the cached download if it exists, otherwise
 * writes the ImageView's bitmap as JPEG. It then toasts through a Handler and starts a media scan
 * through the static connection. deleteThmbFile separately removes the newest file in DCIM/Camera
 * after three seconds.
 */
package jp.quatenex.android.artist.ygfamily.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.Comparator;

import jp.quatenex.android.artist.ygfamily.R;
import jp.quatenex.android.artist.ygfamily.common.ExceptionHandler;
import jp.quatenex.android.artist.ygfamily.common.Utility;
import jp.quatenex.android.artist.ygfamily.dao.ImageProviderEx;
import jp.quatenex.android.artist.ygfamily.nstat.ArtistEvent;
import jp.quatenex.android.artist.ygfamily.nstat.ArtistSession;
import jp.quatenex.android.commons.nstat.EventCollector;

public class ShareDialog {
	private static final String TAG = "ShareDialog";
	private static final String SDCARD_DEFAULT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
	private static final String RESOURCE = "ygfamily";
	private static final String SEPERATE = "/";
	private static final String EXTENSION_PNG = ".png";
	private static final String EXTENSION_JPEG = ".jpg";
	
	private static final int[] ORIGIN_SELECT_LIST = { 
			1, 2, 3, 4, 5, 6, 0
	};

	/**
	 * Action codes matched by the worker's switch; only 0, 1 and 2 have cases there.
	 */
	private static final int SHOW_ORIGIN_VIEW = 0;
	private static final int SAVE_TO_PHOTO_ALBUM = 1;
	private static final int SEND_TO_EMAIL = 2;
	private static final int SHARE_TO_TWITTER = 3;
	private static final int SHARE_TO_FACEBOOK = 4;
	private static final int SHARE_TO_MIXI = 5;
	private static final int SHARE_TO_ME2DAY = 6;
	
	private Context mCtx = null;
	private int[] temp_select_list = null;
	private ImageView iv;
	private File saveout = null;
	/**
	 * Static and so shared by every instance; each save replaces it, and the scan client
	 * disconnects it once the scan completes.
	 */
	private static MediaScannerConnection msc;
	
	private Thread multiThread;
	/**
	 * Written on the UI thread just before the worker starts and read inside run().
	 */
	private int choice;	

	private String cachedPhotoUrl;
	private String originPhotoUrl;
	
	private MediaScannerConnection.MediaScannerConnectionClient mScanClient = new MediaScannerConnection.MediaScannerConnectionClient()
	{
		
		@Override
		public void onScanCompleted(String path, Uri uri)
		{
			ExceptionHandler.printLog(TAG, "called on Completed");
			msc.disconnect();
		}

		@Override
		public void onMediaScannerConnected()
		{
			if (Utility.IsExternalAvailable())
			{
				// Scans the file path savePhoto stored in saveout, so the connection must only be
				// opened after saveout is assigned.
				msc.scanFile(saveout.getAbsolutePath(), null);
			}
			
		}
	};
	
	/**
	 * The dialog is built immediately; with a null context no dialog exists and showShareDialog
	 * does nothing.
	 */
	public ShareDialog(final Context context, final ImageView imgv,
			String cachedPhotoUrl, String originPhotoUrl) {
		mCtx = context;
		iv = imgv;
		this.cachedPhotoUrl = cachedPhotoUrl;
		this.originPhotoUrl = originPhotoUrl;
		createShareDialog();
	}

	public void showShareDialog() {
		if(mDialog != null) {
			mDialog.show();
		}
	}
	
	public void createShareDialog(){
		if (mCtx != null) {
			createSelectArray();
			AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);
			builder.setIcon(android.R.drawable.ic_menu_share);
			// Row labels come from the resource array, and the tapped index is translated to an
			// action code by choiceSelectItem.
			builder.setItems(R.array.photo_share_btn_array, clickListener);
			mDialog = builder.create();
		}
		
	}
	
	/**
	 * Builds "0/1/", trims the trailing separator to "0/1" and splits it into ["0","1"]. count is
	 * 2, so temp_select_list becomes {0, 1}: row 0 opens the original and row 1 saves.
	 */
	private void createSelectArray(){
		int count = 0;
		StringBuffer sb = new StringBuffer();
		sb.append(SHOW_ORIGIN_VIEW);
		sb.append(SEPERATE);
		++count;
		sb.append(SAVE_TO_PHOTO_ALBUM);
		sb.append(SEPERATE);
		++count;
		
		String resultStr = sb.toString();
		resultStr = resultStr.substring(0, resultStr.length() - 1);
		temp_select_list = new int[count];
		String[] temp_str_arr = resultStr.split(SEPERATE);
		if (count == temp_str_arr.length) {
			for(int i = 0; i < count; i++){
				temp_select_list[i] = Integer.parseInt(temp_str_arr[i]);
			}
		}
	}
	
	/**
	 * An index outside the table yields 0, which is SHOW_ORIGIN_VIEW; for example, which = 2 with
	 * a two-entry table returns 0.
	 */
	private int choiceSelectItem(int select){
		int returnItem = 0;
		if (temp_select_list != null && temp_select_list.length > select) {
			returnItem = temp_select_list[select];
		}
		return returnItem;
	}
	
	private void sendEmail(){
		// Requires the ImageView to hold a BitmapDrawable; the cast throws otherwise.
		Drawable d = iv.getDrawable();
		BitmapDrawable bd = (BitmapDrawable)d;
		Bitmap bitmap = bd.getBitmap();
		
		// Writes the bitmap into the MediaStore and returns its content URI as a string, or null
		// if the insert failed, in which case no email is started.
		String path = MediaStore.Images.Media.insertImage(mCtx.getContentResolver(), bitmap, null,null);
		if (path == null) {
			return;
		}
		Uri uri = Uri.parse(path);
		
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_SUBJECT, "");
		intent.putExtra(Intent.EXTRA_TEXT, "");
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		mCtx.startActivity(Intent.createChooser(intent, "Send Email"));
	}
	
	private Dialog mDialog = null;
	
	private DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// change the behavior according to user selection.
			if (multiThread != null) {
				// Any earlier worker is interrupted and dropped before a new one is created.
				multiThread.interrupt();
				multiThread = null;
			}
			
			choice = choiceSelectItem(which);
			multiThread = new Thread(new Runnable() {

				@Override
				public void run() {
					switch (choice) {
					case SHOW_ORIGIN_VIEW:
						if (originPhotoUrl != null) {
							EventCollector.click(
									ArtistSession.getInstance(mCtx),
									new ArtistEvent("pht_lyr", "fullsize"));
							Intent intent = new Intent(Intent.ACTION_VIEW,
									Uri.parse(originPhotoUrl));
							mCtx.startActivity(intent);
						}
						break;
					case SAVE_TO_PHOTO_ALBUM:
						EventCollector.click(
								ArtistSession.getInstance(mCtx),
								new ArtistEvent("pht_lyr", "savecambtn"));
						savePhoto();
						break;
					case SEND_TO_EMAIL:
						EventCollector.click(
								ArtistSession.getInstance(mCtx),
								new ArtistEvent("pht_lyr", "mailbtn"));
						sendEmail();
						break;
					}
				}
			});
			multiThread.start();
			
			// Dismissed right after the worker starts; the chosen action keeps running on that
			// thread.
			if (dialog != null) {
				dialog.dismiss();
			}
		}
	};
	
	private DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			EventCollector.click(
					ArtistSession.getInstance(mCtx),
					new ArtistEvent("pht_lyr", "cancelbtn"));
			
			if (dialog != null) {
				dialog.dismiss();
			}
		}
	};

	private void savePhoto() {
		if (Utility.IsExternalAvailable()) {
			boolean needGetImageFromImageView = true;
			
			try {
				StringBuffer sb = new StringBuffer();
				// Target directory is <external storage>/ygfamily/, and the file name becomes
				// <current millis>.jpg inside it.
				sb.append(SDCARD_DEFAULT_PATH);
				sb.append(SEPERATE);
				sb.append(RESOURCE);
				sb.append(SEPERATE);
				
				File directory = new File(sb.toString());
				if (!directory.exists()) {
					// mkdir creates only the last path level, and its result is not checked; a
					// failure surfaces when the output stream is opened.
					directory.mkdir();
				}
			
				sb.append(System.currentTimeMillis());
				sb.append(EXTENSION_JPEG);
		
				saveout = new File(sb.toString());
				
				if ((cachedPhotoUrl != null) && (cachedPhotoUrl != "")) {
					String sharepath = ImageProviderEx.getInstance().getDownloadedPath(ImageProviderEx.TYPE.EXTERNAL_MIG, cachedPhotoUrl);
					File sharefile = new File(sharepath); 
					if (sharefile.exists()) {
						needGetImageFromImageView = false;
						
						// The cached download is copied byte for byte through file channels, so no
						// re-encoding happens. Both streams are closed in the finally block even
						// if the transfer fails.
						FileInputStream fis = new FileInputStream(sharefile);
						FileOutputStream fos = new FileOutputStream(saveout);

						try {
							// photo file is shared from cachefolder
							FileChannel inputFile = fis.getChannel();
							FileChannel outputFile = fos.getChannel();
							long size = inputFile.size();
							inputFile.transferTo(0, size, outputFile);
							fos.flush();
						} finally {
							fis.close();
							fos.close();
						}
					}
				}

				// Used when there is no cached URL or the cached file is missing; re-encodes the
				// displayed bitmap as JPEG at quality 100.
				if (needGetImageFromImageView) {
					Drawable d = iv.getDrawable();
					BitmapDrawable bd = (BitmapDrawable) d;
					Bitmap bitmap = bd.getBitmap();

					FileOutputStream out = new FileOutputStream(saveout);
					try {
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
					} finally {
						out.close();
					}
				}
				
				// Posted through the Handler because savePhoto runs on the worker thread.
				showToast(R.string.share_complete_to_save_photo);
				// A new connection per save; onMediaScannerConnected then scans saveout so the
				// file appears in the gallery.
				msc = new MediaScannerConnection(mCtx,mScanClient);
				msc.connect();
			} catch (Exception e) {
				// Any I/O or cast failure is only logged, and no success toast or scan follows.
				ExceptionHandler.printException(TAG, e);
			}
		} else {
			showToast(R.string.err_media_not_exist);
		}
	}
	
	public void deleteThmbFile(){
		//이미지를 저장할 경우 썸네일까지 생기기 때문에 삭제하는 코드
		toastHandler.postDelayed(new Runnable()
		{
			public void run()
			{
				// Runs 3000 ms after the call on the Handler's thread. Files are sorted oldest to
				// newest by lastModified, and only the last entry, the most recently modified
				// file, is deleted. An empty folder deletes nothing.
				if(Utility.IsExternalAvailable())
				{
					StringBuffer sb = new StringBuffer();
					sb.append(SDCARD_DEFAULT_PATH);
					sb.append(SEPERATE);
					sb.append("DCIM");
					sb.append(SEPERATE);
					sb.append("Camera");
					sb.append(SEPERATE);
					
					File cameraFolder = new File(sb.toString());
					if(cameraFolder.exists() && cameraFolder.isDirectory())
					{
						File[] flist = cameraFolder.listFiles();
						
						if(flist != null)
						{
							Arrays.sort(flist, new ModifiedDate());
							for(int i =0; i<flist.length ; i++)
							{
								if(i == (flist.length-1)){
									flist[i].delete();
								}
							}
						}
					}
				}
			}
		}, 3000);
	}
	
	/**
	 * Posting to the Handler lets any thread request a toast.
	 */
	private void showToast(final int stringId) {
		toastHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mCtx, stringId, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	class ModifiedDate implements Comparator<File>{
		@Override public int compare(File f1, File f2) {
			// Orders files ascending by lastModified, with equal times comparing as 0.
			return (f1.lastModified() > f2.lastModified()) ? 1 : (
					f1.lastModified() == f2.lastModified()) ? 0 : -1;
		}
	}

	/**
	 * new Handler() binds to the looper of the thread that constructs ShareDialog, so construction
	 * must happen on a thread with a looper.
	 */
	private Handler toastHandler = new Handler();
	
}
