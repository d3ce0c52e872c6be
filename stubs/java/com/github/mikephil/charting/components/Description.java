/*
 * Stand-in for MPAndroidChart's Description (com.github.mikephil.charting), written for this project.
 * Only the enabled flag is kept.
 */
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
