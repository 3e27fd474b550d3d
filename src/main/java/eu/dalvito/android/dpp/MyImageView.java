package eu.dalvito.android.dpp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * This is a class that extends from FrameLayout and implements 
 * OnGestureListener that handles gestures for single tap (zoom in) and
 * scrolling.
 * 
 * The idea is that this layout is filled with an ImageView which is used take
 * on gestures using FrameLayout's scroll functionality.
 * 
 */
public class MyImageView extends FrameLayout implements GestureDetector.OnGestureListener {
    private Bitmap mBitmap;

    private ImageView mImageView;

    private int mCurrentZoom;

    private int[] mZoomWidths;

    private int[] mZoomHeights;

    private GestureDetector mGestureDetector;

	/**
	 * Each entry scales the bitmap's original size for that level, for example 0.35 or 3.0. Index
	 * 0 is never read, because level 0 is sized from the screen in setUpImageDimensions.
	 */
	private static final float[] ZOOM_LEVELS = new float[] {
		0f,
		(350f/1000f),
		(60f/100f),
		(10f/10f),
		(135f/100f),
		(160f/100f),
		(2f/1f),
		(25f/10f),
		(3f/1f)
	};
	private MyImageViewListener listener;

    /**
     * Initialized the entire class
     * 
     * @param context
     * @param bitmap
     * @param originalWidth
     * @param originalHeight
     * @param startZoomLevel
     * @param startX
     * @param startY
     */
    private void init(Context context, Bitmap bitmap, int originalWidth, int originalHeight
    		, int startZoomLevel, int startX, int startY, MyImageViewListener listener) {
    	this.listener = listener;
        // Must run before addView below, which reads the size arrays. startZoomLevel must be 0 to
        // 8, or the array lookups throw.
        setUpImageDimensions(originalWidth, originalHeight);
        mCurrentZoom = startZoomLevel;
        mBitmap = bitmap;
        mImageView = new ImageView(context);
        mImageView.setImageBitmap(mBitmap);
        addView(mImageView, new LayoutParams(mZoomWidths[mCurrentZoom], mZoomHeights[mCurrentZoom]));
        mGestureDetector = new GestureDetector(this);
        mGestureDetector.setIsLongpressEnabled(false);

        // The start position may fall outside the image, and fixImageBounds clamps it right after.
        scrollTo(startX, startY);
        fixImageBounds();
    }
    
    /**
     * Constructor to setup at resolution with bitmap, original height and width
     * and star zoom levels and position in x and y to present on screen
     * @param context
     * @param bitmap
     * @param startZoomLevel
     * @param startX
     * @param startY
     */
    private MyImageView(Context context, Bitmap bitmap, int startZoomLevel, int startX, int startY, MyImageViewListener listener) {
        // bitmap must be non-null, because its size is read here.
        this(context, bitmap, bitmap.getWidth(), bitmap.getHeight(), startZoomLevel, startX, startY, listener);
    }
    
    private MyImageView(Context context, Bitmap bitmap, int originalWidth, int originalHeight
    		, int startZoomLevel, int startX, int startY, MyImageViewListener listener) {
        super(context);
        init(context, bitmap, originalWidth, originalHeight, startZoomLevel, startX, startY, listener);
    }
    
    /**
     * Constructor to set up at base resolution with activity, drawable resource
     * and start zoom level
     * @param activity
     * @param drawableResource
     * @param startZoomLevel
     */
    public MyImageView(Activity activity, int drawableResource, int startZoomLevel, MyImageViewListener listener) {
        // The initial scroll is half the screen size, so the view starts offset by half a screen
        // before clamping.
        this(activity, 
        	 BitmapFactory.decodeResource(activity.getResources(),drawableResource)
        	 , startZoomLevel,
             activity.getWindowManager().getDefaultDisplay().getWidth() / 2,
             activity.getWindowManager().getDefaultDisplay().getHeight() / 2,
             listener);
    }
    
    /**
     * Constructor to setup at base resolution with context, drawable, start zoom levels
     * and start positions on screen
     * @param context
     * @param drawableResource
     * @param startZoomLevel
     * @param startX
     * @param startY
     */
    public MyImageView(Context context, int drawableResource, int startZoomLevel, int startX, int startY
    		, MyImageViewListener listener) {
        this(context, 
        	 BitmapFactory.decodeResource(context.getResources(), drawableResource)
        	 , startZoomLevel
             , startX
             , startY
             , listener);
    }
    
    /**
     * Constructor to setup at a chosen resolution with context, drawable, width and height,
     * start zoom level and start positions in image
     * @param context
     * @param drawableResource
     * @param originalWidth
     * @param originalHeight
     * @param startZoomLevel
     * @param startX
     * @param startY
     */
    public MyImageView(Context context, int drawableResource, int originalWidth, int originalHeight
    		, int startZoomLevel, int startX, int startY, MyImageViewListener listener) {
        this(context, 
        	 BitmapFactory.decodeResource(context.getResources(), drawableResource)
        	 , originalWidth
        	 , originalHeight
        	 , startZoomLevel
             , startX
             , startY
             , listener);
    }
    
    /**
     * Constructor to setup image from stored file, context, width, height, start zoom level
     * and start position in image
     * @param context
     * @param filePath
     * @param originalWidth
     * @param originalHeight
     * @param startZoomLevel
     * @param startX
     * @param startY
     */
    public MyImageView(Context context, String filePath, int originalWidth, int originalHeight
    		, int startZoomLevel, int startX, int startY, MyImageViewListener listener) {
        this(context, 
        	 BitmapFactory.decodeFile(filePath)
        	 , originalWidth
        	 , originalHeight
        	 , startZoomLevel
             , startX
             , startY
             , listener);
    }

    private void setUpImageDimensions(int w, int h) {
        // The context must be an Activity, or this cast throws.
        Display d = ((Activity)getContext()).getWindowManager().getDefaultDisplay();
        int sW = d.getWidth();
        int sH = d.getHeight();
        mZoomWidths = new int[ZOOM_LEVELS.length];
        mZoomHeights = new int[ZOOM_LEVELS.length];

        // Store the different dimensions for PIC
        int biggerSide = sW;
        if (sH > sW)
        {
        	biggerSide = sH;
        }
        // At level 0 the image's shorter side is set to the screen's longer side and the aspect
        // ratio is kept. Example: on a 480x800 screen, a 1000x2000 image gives 800x1600, and a
        // 3000x1500 image gives 1600x800.
        if (w < h) {
            mZoomWidths[0] = biggerSide;
            float ratio = (float) h / (float) w;
            mZoomHeights[0] = (int) (mZoomWidths[0] * ratio);
        } else {
            mZoomHeights[0] = biggerSide;
            float ratio = (float) w / (float) h;
            mZoomWidths[0] = (int) (mZoomHeights[0] * ratio);
        }
        
        for (int i = 1; i < ZOOM_LEVELS.length; i++) {

            // Calculate the width and height based on the change in w and h values
            mZoomWidths[i] = (int) (w * ZOOM_LEVELS[i]);
            mZoomHeights[i] = (int) (h * ZOOM_LEVELS[i]);
            
        }
    }

    public boolean onDown(MotionEvent e) {
        return false;
    }

    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    public void onLongPress(MotionEvent e) {
    }

    /**
     * distanceX and distanceY are how far the content moves. Each axis only scrolls when the image
     * is larger than the view and the current offset lies within 0 to the maximum offset.
     */
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        int maxXScroll = mImageView.getWidth()  - this.getWidth();
        if (this.getScrollX() >= 0 && this.getScrollX() <= maxXScroll && maxXScroll > 0) {
            int newXScrollDistance = (int) distanceX;
            if ((this.getScrollX() + newXScrollDistance) >= 0 && (Math.abs(newXScrollDistance) + Math.abs(this.getScrollX())) <= maxXScroll) {
                this.scrollBy((int) distanceX, 0);
            } else {
                // An overshoot stops at the edge. Example: with max 200 and scrollX 150, a
                // distance of 80 ends at 200, and a negative distance stops at 0.
                if (distanceX >= 0) {
                    this.scrollBy(maxXScroll - this.getScrollX(), 0);
                } else {
                    this.scrollBy(-Math.min(Math.abs(newXScrollDistance),Math.abs(this.getScrollX())), 0);
                }
            }
            
        }
        int maxYScroll = mImageView.getHeight() - this.getHeight() ;
        if (this.getScrollY() >= 0 && this.getScrollY() <= maxYScroll && maxYScroll > 0) {
            int newYScrollDistance = (int) distanceY;
            
            if ((this.getScrollY() + newYScrollDistance) >= 0 && (Math.abs(newYScrollDistance) + Math.abs(this.getScrollY())) <= maxYScroll) {
                this.scrollBy(0, (int) distanceY);
            } else {
                if (distanceY >= 0) {
                    this.scrollBy(0, maxYScroll - this.getScrollY());
                } else {
                    this.scrollBy(0, -Math.min(Math.abs(newYScrollDistance),Math.abs(this.getScrollY())));
                }
            }
            
        }
        // Clamps again using display dimensions, which can differ from this view's size.
        checkEdges(false);
        return true;
    }

    public void onShowPress(MotionEvent e) {
    }

    /**
     * This is a simple method to find out what area of the image the user clicked on
     * and will provide zooming in one level on that point
     */
    public boolean onSingleTapUp(MotionEvent e) {
        // Zooms in one level around the tapped point. Nothing happens at the top level.
        if (mCurrentZoom < mZoomWidths.length - 1) {
            float clickX = e.getX();
            float clickY = e.getY();
            int screenViewWidth = getWidth();
            int screenViewHeight = getHeight();

            int imageWidth = mZoomWidths[mCurrentZoom];
            int imageHeight = mZoomHeights[mCurrentZoom];

            int scrollX = this.getScrollX();
            int scrollY = this.getScrollY();

            float clickOnImageX = scrollX + clickX;
            float clickOnImageY = scrollY + clickY;

            int newImageWidth = mZoomWidths[mCurrentZoom + 1];
            int newImageHeight = mZoomHeights[mCurrentZoom + 1];

            float xMultiplyer = (float) newImageWidth / (float) imageWidth;
            float yMultiplyer = (float) newImageHeight / (float) imageHeight;

            clickOnImageX *= xMultiplyer;
            clickOnImageY *= yMultiplyer;

            // Keeps the tapped point at the view centre. Example: a 480-wide view at scrollX 100
            // tapped at 140 gives image x 240. Going from width 600 to 800 makes that 320, so
            // scrollToX = 320 - 240 = 80.
            int scrollToX = (int) (clickOnImageX) - screenViewWidth / 2;

            if (scrollToX < 0) {
                scrollToX = 0;
            } else if (scrollToX + screenViewWidth > newImageWidth) {
                scrollToX = newImageWidth - screenViewWidth;
            }

            int scrollToY = (int) (clickOnImageY) - screenViewHeight / 2;

            if (scrollToY < 0) {
                scrollToY = 0;
            } else if (scrollToY + screenViewHeight > newImageHeight) {
                scrollToY = newImageHeight - screenViewHeight;
            }

            // The resize comes first so that the scroll applies to the new size.
            zoomIn();
            
            this.scrollTo(scrollToX, scrollToY);
        }
        return true;
    }

    /***
     * Performs zoom out and scrolls so that the point in the center
     * of the view stays centered.
     */
    public void doZoomOut() {
        if (mCurrentZoom > 0) {
            int screenViewWidth = this.getWidth();
            int screenViewHeight = this.getHeight();
            // Integer halves of the view size. The view centre acts as the fixed point.
            float clickX = screenViewWidth / 2;
            float clickY = screenViewHeight / 2;

            int imageWidth = mZoomWidths[mCurrentZoom];
            int imageHeight = mZoomHeights[mCurrentZoom];

            int scrollX = this.getScrollX();
            int scrollY = this.getScrollY();

            float clickOnImageX = scrollX + clickX;
            float clickOnImageY = scrollY + clickY;

            int newImageWidth = mZoomWidths[mCurrentZoom - 1];
            int newImageHeight = mZoomHeights[mCurrentZoom - 1];

            float xMultiplyer = (float) newImageWidth / (float) imageWidth;
            float yMultiplyer = (float) newImageHeight / (float) imageHeight;

            clickOnImageX *= xMultiplyer;
            clickOnImageY *= yMultiplyer;

            int scrollToX = (int) (clickOnImageX) - screenViewWidth / 2;

            if (scrollToX < 0) {
                scrollToX = 0;
            } else if (scrollToX + screenViewWidth > newImageWidth) {
                scrollToX = newImageWidth - screenViewWidth;
            }

            int scrollToY = (int) (clickOnImageY) - screenViewHeight / 2;

            if (scrollToY < 0) {
                scrollToY = 0;
            } else if (scrollToY + screenViewHeight > newImageHeight) {
                scrollToY = newImageHeight - screenViewHeight;
            }

            // zoomOut resets the scroll to 0,0, so this scrollTo has to come after it.
            zoomOut();
            this.scrollTo(scrollToX, scrollToY);
        }
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch is consumed and goes only to the gesture detector. Child views never receive
        // touches.
        mGestureDetector.onTouchEvent(ev);
        return true;
    }

    private void zoomIn() {
        if (mCurrentZoom < mZoomWidths.length - 1) {
            mCurrentZoom += 1;
            // The ImageView is re-added with new LayoutParams to resize it. The listener is
            // notified only after mCurrentZoom is updated.
            removeAllViews();
            addView(mImageView, new FrameLayout.LayoutParams(mZoomWidths[mCurrentZoom], mZoomHeights[mCurrentZoom]));
            if (listener!=null)
            {
            	listener.zoomedIn();
            }
        }
    }

    private void zoomOut() {
		// Runs even when already at level 0, so the scroll is reset in that case too.
		this.scrollTo(0,0);
        if (mCurrentZoom > 0) {
            mCurrentZoom -= 1;
            removeAllViews();
            addView(mImageView, new FrameLayout.LayoutParams(mZoomWidths[mCurrentZoom], mZoomHeights[mCurrentZoom]));
            if (listener!=null)
            {
            	listener.zoomedOut();
            }
        }
    }
    public void freeMem()
    {
    	// The image is detached before recycle so the view never draws a recycled bitmap.
    	// Afterwards the view must not be shown again, and a second call throws because mBitmap is
    	// null.
    	mImageView.setImageDrawable(null);
    	mBitmap.recycle();
    	mBitmap = null;
    	System.gc();
    }

    /**
     * This allows us to cap the range of motion within the view
     * 
     */
    private void checkEdges(boolean forceChange) {
    	Display mDisplay = ((Activity)getContext()).getWindowManager().getDefaultDisplay();
        // Uses the display height minus 50 as the visible height, not this view's size.
        int screenViewHeight = mDisplay.getHeight() - 50;
        int screenViewWidth = mDisplay.getWidth();
        int imageWidth = mZoomWidths[mCurrentZoom];
        int imageHeight = mZoomHeights[mCurrentZoom];

        int newX = this.getScrollX();
        int newY = this.getScrollY();

        boolean scroll = false;

        if (newX + screenViewWidth > imageWidth) {
            newX = imageWidth - screenViewWidth;
            scroll = true;
        }
        if (newY + screenViewHeight > imageHeight) {
            newY = imageHeight - screenViewHeight;
            scroll = true;
        }
        // These checks run after the upper bounds. When the image is smaller than the screen, the
        // offset therefore ends at 0.
        if (newX < 0) {
            newX = 0;
            scroll = true;
        }
        if (newY < 0) {
            newY = 0;
            scroll = true;
        }

        // forceChange scrolls even when the position was already in range.
        if (scroll || forceChange) {
            this.scrollTo(newX, newY);
        }
    }

    /**
     * This function simply ensures that the scroll boundries are set for the current zoom level and screen parameters
     */
    public void fixImageBounds() {
        // Clamps the scroll first, then re-adds the image at the size for the current level.
        checkEdges(true);

        removeAllViews();
        addView(mImageView, new FrameLayout.LayoutParams(mZoomWidths[mCurrentZoom], mZoomHeights[mCurrentZoom]));
    }

	/**
	 * Ranges from 0 to ZOOM_LEVELS.length - 1, which is 8.
	 */
	public int getCurrentZoomLevel() {
		return mCurrentZoom;
	}
}
