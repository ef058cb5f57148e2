/*
 * Lists two over-flip modes, GLOW and RUBBER_BAND, with no fields or methods.
 */
package com.drabedex.module.common.widget.flipview;

public enum OverFlipMode {
    GLOW,

    RUBBER_BAND
}
