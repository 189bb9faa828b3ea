// Stand-in for the consent SDK's component.
package shared;

import providers.Provider;

public class ConsentComponent {
    public final Provider informationProvider;

    public ConsentComponent(Provider informationProvider) {
        this.informationProvider = informationProvider;
    }
}
