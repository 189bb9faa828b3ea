// Stand-in for the dependency-injection provider of the consent SDK.
package providers;

public interface Provider {
    Object get();
}
