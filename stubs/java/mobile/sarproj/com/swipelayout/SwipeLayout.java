/*
 * Stand-in for the SwipeLayout library (mobile.sarproj.com.swipelayout), written for this project:
 * a plain FrameLayout that keeps the actions listener it is given; it does not swipe.
 */
package mobile.sarproj.com.swipelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {

    private SwipeActionsListener actionsListener;

    public SwipeLayout(Context context) {
        super(context);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnActionsListener(SwipeActionsListener listener) {
        actionsListener = listener;
    }

    public SwipeActionsListener getOnActionsListener() {
        return actionsListener;
    }

    public interface SwipeActionsListener {

        void onOpen(int direction, boolean isContinuous);

        void onClose();
    }
}
