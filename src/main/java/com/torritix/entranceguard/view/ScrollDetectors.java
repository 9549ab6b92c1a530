package com.torritix.entranceguard.view;

/**
 * Holds the ScrollDetector type that a ScrollDetectorFactory builds for a view.
 */
public class ScrollDetectors {

	/**
	 * Tells whether its view can still scroll; made by ScrollDetectorFactory.newScrollDetector.
	 */
	public interface ScrollDetector {
	}
}
