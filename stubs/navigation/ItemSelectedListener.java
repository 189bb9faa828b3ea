// Replaces Material's bottom-navigation item-selected listener type.
package navigation;

import com.google.android.material.navigation.NavigationBarView;

public interface ItemSelectedListener extends NavigationBarView.OnItemSelectedListener {
}
