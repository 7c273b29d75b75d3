// Stand-in for ViewBinding: a binding hands back the root of the views it binds.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
