// Stand-in for the ads SDK's ad request builder.
package adsapi;

public class AdRequestBuilder {
}
