/*
 * Declares an empty, package-private marker interface that VideoPlayer implements.
 */
package com.quarivex.hdplayer.player;

interface Playable {
}
