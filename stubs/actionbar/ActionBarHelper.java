// Replaces the view binding helper: hands on to androidx.viewbinding.ViewBindings.
package actionbar;

import android.view.View;

import androidx.viewbinding.ViewBindings;

public class ActionBarHelper {
    public static <T extends View> T findChildViewById(View rootView, int id) {
        return ViewBindings.findChildViewById(rootView, id);
    }
}
