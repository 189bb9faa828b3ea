// Stand-in for the consent SDK's holder of its shared component.
package consent;

import shared.ConsentComponent;

public class ConsentHolder {
    public static ConsentComponent component;
}
