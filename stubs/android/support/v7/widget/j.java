/*
 * Stand-in for the support library's image view (AppCompat, seen here under its shortened
 * name), which no registry here serves as a plain jar: the platform's ImageView.
 */
package android.support.v7.widget;

import android.content.Context;
import android.widget.ImageView;

public class j extends ImageView {

    public j(Context context) {
        super(context);
    }
}
