/*
 * Callback that receives the adapter position of a tapped gallery photo.
 */
package com.lordeza.skyroller;

/**
 * Receives a tap on a photo of a gallery.
 */
public interface PhotoClickListener {

	void openDetail(int position);
}
