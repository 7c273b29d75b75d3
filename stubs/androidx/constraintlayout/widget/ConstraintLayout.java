// Stand-in for ConstraintLayout: a ViewGroup a layout can inflate, laid out as a FrameLayout; no constraint solver.
package androidx.constraintlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ConstraintLayout extends FrameLayout {
    public ConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
