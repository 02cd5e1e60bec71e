// Stand-in for ExoPlayer (a renderer, not rebuilt): BehindLiveWindowException.
package com.google.android.exoplayer2.source;

public final class BehindLiveWindowException extends java.io.IOException {}
