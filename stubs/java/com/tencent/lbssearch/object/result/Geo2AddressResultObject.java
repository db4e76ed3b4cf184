// Stand-in for the Tencent location search SDK (com.tencent.lbssearch, not served): the answer to
// a reverse geocoding request.
package com.tencent.lbssearch.object.result;

import com.tencent.lbssearch.httpresponse.BaseObject;

public class Geo2AddressResultObject extends BaseObject {

    public ReverseAddressResult result;

    public static class ReverseAddressResult {
        public String address;
        public AdInfo ad_info = new AdInfo();
    }

    public static class AdInfo {
        public String city;
    }
}
