/*
 * Shows a title-less menu of three buttons and, on a tap, opens MapActivity with the drawable id
 * of the chosen map (tram, bus or night) passed under MapActivity's map-id extra.
 */
package eu.dalvito.android.dpp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

/***
 * 
 * App main activity.
 * Waits for user to select wich map he wants to view and starts the
 * MapActivity
 *
 */
public class Main extends Activity implements View.OnClickListener {
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // requestWindowFeature must run before setContentView, since Android throws if a window
        // feature is requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.main);
        
        // The activity itself handles all three buttons; onClick tells them apart by view id.
        findViewById(R.id.btnTram).setOnClickListener(this);
        findViewById(R.id.btnBus).setOnClickListener(this);
        findViewById(R.id.btnNight).setOnClickListener(this);

    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnTram:
                Intent i = new Intent(this, MapActivity.class);
                i.putExtra(MapActivity.EXTRA_KEY_MAP_ID, R.drawable.map_tram);
                startActivity(i);
                break;
            case R.id.btnBus:
                // Reuses the Intent variable declared in the tram case, because all switch cases
                // share one scope.
                i = new Intent(this, MapActivity.class);
                i.putExtra(MapActivity.EXTRA_KEY_MAP_ID, R.drawable.map_bus);
                startActivity(i);
            	break;
            case R.id.btnNight:
                i = new Intent(this, MapActivity.class);
                i.putExtra(MapActivity.EXTRA_KEY_MAP_ID, R.drawable.map_night);
                startActivity(i);
            	break;
        }
    }
    
}
