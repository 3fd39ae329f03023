// Stand-in for one of the AMap 2D SDK's listener interfaces (obfuscated name "e"): the listener of
// camera changes. The code only registers itself through it and implements no callback, so it declares none.
package com.amap.api.maps2d;

/** A listener the map is handed through {@code a_2.a(...)}. */
public interface e {
}
