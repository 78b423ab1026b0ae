package com.drabenix.wearminilauncher.core.bus;

/**
 * Posted by UserGuideAnimationView once the last slide group of the guide has been shown.
 */
public class AnimateFinishEvent {
}
