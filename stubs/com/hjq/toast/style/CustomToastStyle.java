// Stand-in for the Toaster library (com.hjq.toast), which no registry serves: a toast drawn from a
// layout whose text view has the id android:id/message.
package com.hjq.toast.style;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public class CustomToastStyle {
    private final int layoutId;

    public CustomToastStyle(int layoutId) {
        this.layoutId = layoutId;
    }

    public View createView(Context context, CharSequence text) {
        View view = LayoutInflater.from(context).inflate(layoutId, null);
        ((TextView) view.findViewById(android.R.id.message)).setText(text);
        return view;
    }
}
