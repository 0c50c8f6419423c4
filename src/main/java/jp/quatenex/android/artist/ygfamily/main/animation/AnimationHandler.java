/*
 * Plays a looping slideshow of drawable resources or image files over two stacked views: a plain
 * ImageView that holds the current frame and an AnimationImageView above it that fades the next
 * one in. A setAnimationSet call must come before start. It builds one AnimationRunnable per frame
 * and links them in a ring. start draws the first frame directly and schedules the second. Each
 * runnable then decodes its bitmap, hands it to the overlay, and schedules the next runnable
 * through the main-thread Handler with that runnable's own delay. stop raises mInterrupt, cancels
 * the overlay fade, and removes pending runnables and messages. When a completion listener is set,
 * the cycle ends on returning to the first frame.
 */
package jp.quatenex.android.artist.ygfamily.main.animation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import jp.quatenex.android.artist.ygfamily.R;
import jp.quatenex.android.artist.ygfamily.common.ArtistApplication;
import jp.quatenex.android.artist.ygfamily.common.ExceptionHandler;
import jp.quatenex.android.artist.ygfamily.common.ImageUtil;

public class AnimationHandler {
	
	private static final String TAG = AnimationHandler.class.getSimpleName();
	
	//최대이미지 사이즈
	private final int MAX_SIZE = 1280;
	
	private final Context mContext;
	private final AnimationImageView mAnimationView;
	private final ImageView mImageView;
	
	/**
	 * One runnable per non-null frame, in list order. linkingRunnableList turns it into a ring,
	 * and startAnimation and initScreen read it by index.
	 */
	private final List<AnimationRunnable> mAnimationRunnableList = new LinkedList<AnimationRunnable>();
	private final List<Integer> mDrawableIdList = new ArrayList<Integer>();
	private final List<String> mFileNameList = new ArrayList<String>();
	
	private int mFade = 0;
	private int mDelay = 0;
	private int mNextAnimation = 0;
	
	/**
	 * Starts true so nothing plays before start. Both startAnimation and AnimationRunnable.run
	 * return early while it is set, which covers runnables already dequeued when stop is called.
	 */
	private boolean mInterrupt = true;
	
	private static final int MSG_START_ANIMATION = 1;
	private static final int MSG_STOP_ANIMATION =  2;
	private static final int MSG_FRAME_ANIMATION = 3;
	/**
	 * Created without an explicit Looper, so it binds to the thread that constructs this object.
	 * Every frame runnable therefore runs on that thread.
	 */
	private final Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			
			case MSG_START_ANIMATION: 
				startAnimation(); 
				break;
				
			// Clears both posted runnables and queued frame messages. Because this is itself a
			// message, it only takes effect when the queue reaches it.
			case MSG_STOP_ANIMATION: 
				for(AnimationRunnable animationRunnable : mAnimationRunnableList){
					removeCallbacks(animationRunnable);
				}
				removeMessages(MSG_START_ANIMATION);
				removeMessages(MSG_FRAME_ANIMATION);
				break;
				
			// The delay was already applied when the message was sent, so the next runnable is
			// posted to run immediately.
			case MSG_FRAME_ANIMATION:
				AnimationRunnable nextAnimationRunnable;
				nextAnimationRunnable = (AnimationRunnable) msg.obj;
				post(nextAnimationRunnable);
				break;
			
			default:
				super.handleMessage(msg);
			}
		}
		
	};
	
	
	private OnCompletionListener completionListener;
	
	//==== ####################### constructor
	public AnimationHandler(Context context, ViewGroup root, int index){
		mContext = context;
		
		mAnimationView = new AnimationImageView(context);
		mAnimationView.setBackgroundColor(Color.TRANSPARENT);
		
		mImageView = new RecyclableImageView(context);
		mImageView.setBackgroundColor(Color.TRANSPARENT);
		
		attachView(root, index);
	}
	
	public void setOnCompletionListener(OnCompletionListener l){
		completionListener = l;
	}
	
	//if index == -1 then ,last index of root
	private void attachView(ViewGroup root, int index){
		
		// The string array supplies top margin, left margin, width and height in that order. A
		// width of 0 means fill the parent and a height of 0 means wrap content.
		String[] layoutArray = mContext.getResources().getStringArray(R.array.animation_layout);
		int topMargin = 0;
		int leftMargin = 0;
		int width = 0;
		int height = 0;
		
		if(layoutArray != null)
			topMargin = Integer.parseInt(layoutArray[0]);
		if(layoutArray != null)
			leftMargin = Integer.parseInt(layoutArray[1]);
		if(layoutArray != null)
			width = Integer.parseInt(layoutArray[2]);
		if(width == 0)
			width = FrameLayout.LayoutParams.FILL_PARENT;
		if(layoutArray != null)
			height = Integer.parseInt(layoutArray[3]);
		if(height == 0)
			height = FrameLayout.LayoutParams.WRAP_CONTENT;
		
		final float density = ArtistApplication.getInstance().getDensity() * ArtistApplication.getInstance().getDelta();
		
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
		params.gravity = Gravity.TOP | Gravity.LEFT;
		params.topMargin = topMargin;
		params.leftMargin = leftMargin;
		params.bottomMargin = 0;
		params.rightMargin = 0;
		
		// Both views share the same params, so the overlay covers the base view exactly. The base
		// ImageView is added first so it sits below. With an index, the overlay goes at index+1,
		// directly above it.
		if(index == -1){
			root.addView(mImageView, params);
			root.addView(mAnimationView, params);
		} else {
			root.addView(mImageView, index, params);
			root.addView(mAnimationView, ++index, params);
		}
		
	}
	
	/**
	 * It's set animation list and time options.If use this method, it's cannot use file mode. 
	 * @param animationImageList 	animation resource id list
	 * @param fade					fade option
	 * @param delay					At fade time is delay option, not fade time is frame keep time
	 * @param nextAnimation			the next animation delay
	 */
	public void setAnimeationSet(List<Integer> animationImageList, int fade, int delay, int nextAnimation){
		
		// Replaces the drawable-ID frames and rebuilds the runnables in drawable mode. The file
		// list is left as is, but prepare reads only the mode passed to it.
		if(!mDrawableIdList.isEmpty()){
			mDrawableIdList.clear();
		}
		
		mDrawableIdList.addAll(animationImageList);
		mFade = fade;
		mDelay = delay;
		mNextAnimation = nextAnimation;
		
		prepare(true);
	}
	
	/**
	 * File-path counterpart of the method above. Each entry is later opened as a File and decoded.
	 */
	public void setAnimationSet(List<String> animationHtmlFileList, int fade, int delay, int nextAnimation){
		
		if(!mFileNameList.isEmpty()){
			mFileNameList.clear();
		}
		mFileNameList.addAll(animationHtmlFileList);

		mFade = fade;
		mDelay = delay;
		mNextAnimation = nextAnimation;
		
		prepare(false);
	}
	
	/**
	 * Checks only the list for the requested mode.
	 */
	private boolean isInit(boolean isDrawable){
		
		boolean initResult = true;
		
		if(isDrawable && mDrawableIdList.size() <= 0){
			initResult = false;
		} else if(!isDrawable && mFileNameList.size() <= 0){
			initResult = false;
		}
		
		return initResult;
	}
	
	private void clearRunnableAndHolder(){

		if(!mAnimationRunnableList.isEmpty()){
			mAnimationRunnableList.clear();
		}
	}
	
	/**
	 * If the chosen list is empty, the old runnables are kept unchanged, so a following start
	 * replays the previous set.
	 */
	private void prepare(boolean isDrawable){
		if(isInit(isDrawable)){
			
			clearRunnableAndHolder();
			
			List<?> targetList;
			if(isDrawable)
				targetList = mDrawableIdList;
			else
				targetList = mFileNameList;
			
			// frameSize counts every entry, null ones included, while currentFrame counts only the
			// non-null entries added. For [a, null, b] this gives frames 1/3 and 2/3.
			final int frameSize = targetList.size();
			int currentFrame = 0;
			
			for(int i=0; i<targetList.size(); i++){
				
				final Object drawableObject = targetList.get(i);
				if(drawableObject != null){
					
					final boolean lastFrame = ((i+1) == targetList.size()) ? true : false;
					final boolean isAnimation = mFade > 0 ? true : false;
					
					AnimationRunnable animationRunnable = new AnimationRunnable(++currentFrame, frameSize);
					animationRunnable.setDrawableSource(drawableObject, isDrawable);
					// A runnable's delay is the wait before that runnable runs. Take 3 frames with
					// delay 3000 and nextAnimation 5000: frame 1 is drawn at start, frame 2 runs
					// at 3000, frame 3 at 8000, and frame 1 comes up again at 11000.
					animationRunnable.setDelay(lastFrame ? mNextAnimation : mDelay);
					animationRunnable.setFadeAnimation(isAnimation, mFade);

					mAnimationRunnableList.add(animationRunnable);

					ExceptionHandler.printLog(TAG, "prepare() - added animationRunnable: " + animationRunnable);
				}
			}
			
			linkingRunnableList();
			
		}
	}
	
	/**
	 * The last runnable points back to the first. A single runnable points to itself.
	 */
	private void linkingRunnableList(){
		final int alength = mAnimationRunnableList.size();
		
		for(int i=0; i<alength; i++){
			if(i==(alength-1)){
				AnimationRunnable currentAnimation = mAnimationRunnableList.get(alength-1);
				AnimationRunnable nextAnimation = mAnimationRunnableList.get(0);
				if(currentAnimation != null)
					currentAnimation.setNextAnimationRunnable(nextAnimation);
				continue;
			}
			AnimationRunnable currentAnimation = mAnimationRunnableList.get(i);
			AnimationRunnable nextAnimation = mAnimationRunnableList.get(i+1);
			if(currentAnimation != null)
				currentAnimation.setNextAnimationRunnable(nextAnimation);
		}
	}
	
	/**
	 * mInterrupt is cleared before the start message is queued, so startAnimation does not bail
	 * out when it handles that message.
	 */
	public void start(){

		mInterrupt = false;
		initScreen();
		
		mHandler.sendEmptyMessage(MSG_START_ANIMATION);
	}
	
	/**
	 * mInterrupt is raised first so a runnable that runs before the stop message is handled does
	 * nothing.
	 */
	public void stop(){
		mInterrupt = true;
		
		destoryScreen();
		
		mHandler.sendEmptyMessage(MSG_STOP_ANIMATION);
	}
	
	//if next animation is exist then make first animation image
	private void initScreen(){
		// Draws frame one synchronously on the base view. A LinkedList with no runnables throws
		// IndexOutOfBoundsException here, so a non-empty set must be prepared before start. A null
		// or recycled bitmap leaves the view unchanged.
		AnimationRunnable animationRunnable = mAnimationRunnableList.get(0);
		Bitmap bitmap = null;
		
		if(animationRunnable == null) throw new NullPointerException("wrong animation");
		
		if(animationRunnable.isUsingDrawable()){
			int drawableId = (Integer) animationRunnable.getDrawableSource();
			bitmap = getDrawableBitmap(drawableId);
		} else {
			File imageFile = new File((String) animationRunnable.getDrawableSource());
			bitmap = getFileBitmap(imageFile);
		}
		
		if(bitmap != null && !bitmap.isRecycled()){
			mImageView.setImageBitmap(bitmap);
		}
	}
	
	private void destoryScreen(){
		mAnimationView.stopAnimation();
	}
	
	private Bitmap getDrawableBitmap(int drawableId){
		return ImageUtil.decodeDrawable(mContext, drawableId, ArtistApplication.getInstance().getWidth(), ArtistApplication.getInstance().getHeight(true), MAX_SIZE);
	}
	
	private Bitmap getFileBitmap(File imageFile){
		return  ImageUtil.decodeFile(imageFile, ArtistApplication.getInstance().getWidth(), ArtistApplication.getInstance().getHeight(true), MAX_SIZE);
	}
	
	/**
	 * Index 0 is skipped because initScreen already drew it. With a single frame nothing is
	 * scheduled and the still image stays.
	 */
	private void startAnimation(){
		
		if(mInterrupt) return;
		final int size = mAnimationRunnableList.size();
		
		if(size > 1){
			AnimationRunnable firstAnimation = mAnimationRunnableList.get(1);	// skip the first index
			
			if(firstAnimation != null){
				mHandler.postDelayed(firstAnimation, firstAnimation.getDelay());
			}
		}
	}
	
	/**
	 * One slideshow frame: its drawable ID or file path, the wait before it runs, its fade
	 * settings, and the next frame in the ring.
	 */
	private final class AnimationRunnable implements Runnable{
		private Object drawableSource;
		private boolean usingDrawable = true;
		
		private int delay = 0;
		
		private AnimationRunnable nextAnimationRunnable;
		private boolean isFadeAnimation = false;
		private int fadeAnimationDuration = 0;
		
		private final int currentFrame;
		private final int frameSize;
		
		public AnimationRunnable(final int currentFrame, final int frameSize){
			super();
			
			this.currentFrame = currentFrame;
			this.frameSize = frameSize;
		}
		
		public void setDrawableSource(Object object, boolean isDrawable){
			drawableSource = object;
			usingDrawable = isDrawable;
		}
		
		public boolean isUsingDrawable(){
			return usingDrawable;
		}
		
		public Object getDrawableSource(){
			return drawableSource;
		}
		
		public void setDelay(int delay){
			this.delay = delay;
		}
		
		public int getDelay(){
			return delay;
		}
		
		public void setFadeAnimation(boolean fadeAnimation, int duration){
			isFadeAnimation = fadeAnimation;
			fadeAnimationDuration = duration;
		}
		
		public void setNextAnimationRunnable(AnimationRunnable nextAnimationRunnable) {
			this.nextAnimationRunnable = nextAnimationRunnable;
		}

		@Override
		public void run() {
			if(mInterrupt) return;
			
			ExceptionHandler.printLog(TAG, String.format(Locale.ENGLISH, "AnimationRunnable.run() - %d/%d, delay: %d, fadeDuration: %d, nextAnimation: %s",
                                                         currentFrame, frameSize, delay, fadeAnimationDuration, nextAnimationRunnable));
			
			
			// back at the first frame: the whole sequence has been shown once
			if (currentFrame == 1
					&& completionListener != null) {
				// This fires only when the ring wraps back to frame 1. It draws nothing and
				// schedules nothing, so the loop stops there. Without a listener, frame 1 is drawn
				// and the loop keeps going.
				completionListener.onCompleted();
			} else {
				// Decoding happens on the Handler's thread each time the frame runs. Nothing here
				// caches bitmaps between cycles.
				Bitmap bitmap = null;
				if(isUsingDrawable()){
					int drawableId = (Integer) drawableSource;
					bitmap = getDrawableBitmap(drawableId);
				} else {
					File imageFile = new File((String) drawableSource);
					bitmap = getFileBitmap(imageFile);
				}
				
				
				// In some cases, Bitmap can be null.
				if (bitmap != null) {
					// call animation view
					AnimationHandler.this.mAnimationView.startAnimation(mImageView, bitmap, isFadeAnimation, fadeAnimationDuration, delay);
				}
				
				// in case, frame size is one, then do not call next animation
				if (frameSize > 1) {
					// The next frame is queued as a message delayed by that frame's own delay, not
					// this one's. MSG_STOP_ANIMATION can therefore remove it before it fires.
					Message newMessage = mHandler.obtainMessage();
					newMessage.what = MSG_FRAME_ANIMATION;
					newMessage.obj = nextAnimationRunnable;
					
					mHandler.sendMessageDelayed(newMessage, nextAnimationRunnable.getDelay());
				}
			}
		}


		@Override
		public String toString() {
			return "AnimationRunnable [currentFrame=" + currentFrame
                   + ", frameSize=" + frameSize 
					+ ", usingDrawable: " + usingDrawable 
					+ ", drawableSource=" + drawableSource
					+ ", delay=" + delay + ", isFadeAnimation="
					+ isFadeAnimation + ", fadeAnimationDuration="
					+ fadeAnimationDuration + "]";
		}
	}
	
	public interface OnCompletionListener{
		public void onCompleted();
	}
	
}
