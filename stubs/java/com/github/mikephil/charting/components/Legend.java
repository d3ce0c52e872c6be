/*
 * Stand-in for MPAndroidChart's Legend (com.github.mikephil.charting), written for this project.
 * Only the enabled flag is kept.
 */
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
