// Stand-in for ExoPlayer (a renderer, not rebuilt): DefaultTrackSelector.
package com.google.android.exoplayer2.trackselection;

public final class DefaultTrackSelector {
    /**
     * The factory is ignored here, while ExoPlayer's selector creates its track selections with
     * it.
     */
    public DefaultTrackSelector(TrackSelection.Factory trackSelectionFactory) {}
}
