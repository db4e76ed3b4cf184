// Stand-in for the Tencent location search SDK (com.tencent.lbssearch, not served): the base of
// its answers.
package com.tencent.lbssearch.httpresponse;

public class BaseObject {
}
