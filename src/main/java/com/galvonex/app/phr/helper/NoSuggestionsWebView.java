/*
 * A `WebView` that changes the input type requested from the keyboard so it offers no text
 * suggestions. The three constructors only pass through to `WebView`.
 */
package com.galvonex.app.phr.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.WebView;

public class NoSuggestionsWebView extends WebView {
    public NoSuggestionsWebView(Context context) {
        super(context);
    }

    public NoSuggestionsWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoSuggestionsWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        // Replace the input variation with the web-password one so the keyboard offers no suggestions
        outAttrs.inputType = outAttrs.inputType & ~0xff0 | 0xe0;
        return connection;
    }
}
