package com.jalnovo.carassistant.view.wheelview;

/**
 * The date picker made of wheels. The profile screen only keeps a field of this type and builds
 * its wheels from {@link WheelView} and {@link NumericWheelAdapter} itself.
 */
public class WheelMain {
}
