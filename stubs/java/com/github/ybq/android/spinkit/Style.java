// Stand-in for SpinKit's Style (library not served by the registry): the loader shapes SpriteFactory draws.
package com.github.ybq.android.spinkit;

public enum Style {
    SQUARE(false), PULSE(true), BLOCK(false), DOT(true), TILE(false), BUBBLE(true), CUBE(false), CIRCLE(true);

    final boolean round;

    Style(boolean round) {
        this.round = round;
    }
}
