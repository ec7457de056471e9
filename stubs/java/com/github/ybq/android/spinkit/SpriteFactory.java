// Stand-in for SpinKit's SpriteFactory (library not served by the registry): makes the Sprite for a Style.
package com.github.ybq.android.spinkit;

import com.github.ybq.android.spinkit.sprite.Sprite;

public class SpriteFactory {

    public static Sprite create(Style style) {
        return new Sprite(style.round);
    }
}
