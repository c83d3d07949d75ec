// Stand-in for the support library's DrawerLayout: a FrameLayout whose child with layout_gravity
// start is the drawer, hidden until it is opened.
package android.support.v4.widget;

import android.content.Context;
import android.support.v7.app.b;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {
    private b listener;

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private View drawer() {
        for (int i = 0; i < getChildCount(); i++) {
            LayoutParams params = (LayoutParams) getChildAt(i).getLayoutParams();
            if (params.gravity == Gravity.START) return getChildAt(i);
        }
        return null;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        drawer().setVisibility(GONE);
    }

    /** Opens the drawer. */
    public void e(int gravity) {
        show(VISIBLE);
    }

    /** Closes the drawer. */
    public void f(int gravity) {
        show(GONE);
    }

    /** Whether the drawer is open. */
    public boolean g(int gravity) {
        return drawer().getVisibility() == VISIBLE;
    }

    private void show(int visibility) {
        drawer().setVisibility(visibility);
        if (listener != null) listener.a();
    }

    public void setDrawerListener(b listener) {
        this.listener = listener;
    }
}
