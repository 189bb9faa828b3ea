// Stand-in for the ads SDK's parcel of a request configuration.
package adsclient;

import adsapi.RequestConfiguration;

public class RequestConfigurationParcel {
    public RequestConfigurationParcel(RequestConfiguration configuration) {
    }
}
