/*
 * Declares a factory that builds a ScrollDetectors.ScrollDetector for a given View.
 */
package com.torritix.entranceguard.view;

import android.view.View;

public interface ScrollDetectorFactory {
	ScrollDetectors.ScrollDetector newScrollDetector(View view);
}
