// Stand-in for the ads SDK's ad request.
package adsapi;

public class AdRequest {
    public AdRequest(AdRequestBuilder builder) {
    }
}
