// Stand-in for the Tencent location search SDK (com.tencent.lbssearch, not served): a request for
// places whose title contains a keyword.
package com.tencent.lbssearch.object.param;

public class SuggestionParam {

    public String keyword;

    public SuggestionParam keyword(String keyword) {
        this.keyword = keyword;
        return this;
    }
}
