/* Stand-in for MPAndroidChart v3.1.0's Description: the chart's description text. The app only switches it
 * off and sets no text, so it holds the enabled flag and nothing is drawn. */
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
