/*
 * Receives a call after MyImageView steps its zoom level up or down.
 */
package eu.dalvito.android.dpp;

public interface MyImageViewListener {
	
	void zoomedIn();
	
	void zoomedOut();

}
