// Stand-in for the consent SDK's component builder.
package components;

import consent.ConsentInformation;
import consent.ContextProvider;

import shared.ConsentComponent;

public class ComponentBuilder {
    public ContextProvider contextProvider;

    public ConsentComponent build() {
        ConsentInformation information = new ConsentInformation();
        return new ConsentComponent(() -> information);
    }
}
