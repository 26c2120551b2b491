/*
 * Stand-in for AndroidTVWidget (com.open.androidtvwidget, not served): the focus effect drawn as
 * the border alone, with no shadow.
 */
package com.open.androidtvwidget.bridge;

public class EffectNoDrawBridge extends OpenEffectBridge {
}
