package eu.dalvito.android.dpp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

/***
 * 
 * Displays the selected map to user.
 * 
 * Provides Zoom out button. Map view can be zoomed in by tapping on
 * interesting area and zoomed out by clicking on the button. This behaviour
 * is provided by MyImageView.
 */
public class MapActivity extends Activity implements View.OnClickListener, MyImageViewListener {
	/**
	 * Extra that carries the drawable resource id. MapActivity must be started with this extra
	 * set.
	 */
	public static final String EXTRA_KEY_MAP_ID = "map_id";
	private MyImageView imageView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Like in Main, this must be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	FrameLayout mainLayout = new FrameLayout(this);
    	mainLayout.setBackgroundColor(Color.WHITE);
    	this.setContentView(mainLayout);
    	
    	// get the map id
    	int drawable = getIntent().getExtras().getInt(EXTRA_KEY_MAP_ID);
    	
    	// MyImageView decodes the whole bitmap in its constructor. A map too large for the heap
    	// therefore shows up here as OutOfMemoryError, and imageView stays null.
    	try {
    		// try to load the activity with the map view
    		// if we have enough memory to load the image
    		imageView = new MyImageView(this
    				, drawable
    				, 1
    				, this);
    	}
    	catch (OutOfMemoryError ex) {
    		// if we don't have enough memory, inform the user
    		// and finish the activity on OK click
    		AlertDialog.Builder ad = new AlertDialog.Builder(this);
    		ad.setTitle(R.string.no_memory);
    		ad.setIcon(R.drawable.icon);
    		ad.setMessage(R.string.no_memory_message);
    		ad.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					MapActivity.this.finish();
				}
    			
    		});
    		ad.show();
    		// Returning skips the controls. onPause relies on imageView being null in this case.
    		return;
    	}
    	
    	mainLayout.addView(imageView);
    	
    	// inflate the controls layout
    	LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // The controls are inflated against mainLayout only to get layout parameters. They are
        // added after the map so they draw on top of it.
        View controlsView = layoutInflater.inflate(R.layout.controls, mainLayout, false);
        mainLayout.addView(controlsView);
        
        // set up zoom out button
        findViewById(R.id.btnZoomOut).setOnClickListener(this);
        
        // show zoom out button if the zoom level is valid
        showZoomOutWhenValid();
	}
	
	/***
	 * Shows the zoom out button if the zoom level is valid
	 */
	private void showZoomOutWhenValid() {
		// Level 1 is the level used at start and the lowest level the button reaches, although
		// MyImageView can go down to 0.
		if (imageView.getCurrentZoomLevel() > 1) {
			findViewById(R.id.btnZoomOut).setVisibility(View.VISIBLE);
		}
		else {
			findViewById(R.id.btnZoomOut).setVisibility(View.INVISIBLE);
		}
	}

	public void onClick(View v) {
		if (v.getId() != R.id.btnZoomOut) {
			return;
		}

		// check if the zoom level is valid
		if (imageView.getCurrentZoomLevel() <= 1) {
			return;
		}
		
		// zoom out
		imageView.doZoomOut();
	}

	/***
	 * Called when the map is zoomed in
	 * Show the zoom out button if the zoom level is valid
	 */
	public void zoomedIn() {
		// Listener calls come after the level has changed, so the check sees the new level.
		showZoomOutWhenValid();		
	}

	/***
	 * Called when the map is zoomed out
	 * Show the zoom out button if the zoom level is valid
	 */
	public void zoomedOut() {
		showZoomOutWhenValid();
		
	}
	
    @Override
    protected void onPause() {
    	super.onPause();

    	// let's free the memory that has been used for the image
    	if (imageView != null) {
	    	imageView.freeMem();
	    	imageView = null;
	    	System.gc();
	    	System.out.println("Freeing memory");
    	}
    	// Finishing on every pause means the map is decoded again on each visit rather than kept
    	// in memory.
    	this.finish();
    }
}
