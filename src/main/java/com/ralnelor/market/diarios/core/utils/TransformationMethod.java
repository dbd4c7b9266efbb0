package com.ralnelor.market.diarios.core.utils;

import android.graphics.Rect;
import android.view.View;

/**
 * Provides mechanisms for transforming text as it is displayed in a TextView (typically by
 * substituting characters). The TransformationMethod to use for a TextView is typically
 * configured by calling setTransformationMethod(TransformationMethod).
 */
public interface TransformationMethod extends android.text.method.TransformationMethod {
    /**
     * The platform interface already declares getTransformation and onFocusChanged.
     * setLengthChangesAllowed is the only addition.
     */
    void setLengthChangesAllowed(boolean allowLengthChanges);
    CharSequence getTransformation(CharSequence source, View view);
    public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction, Rect previouslyFocusedRect);
}
