// Stand-in for the Tencent location search SDK (com.tencent.lbssearch, not served): a keyword
// search of places, in a circle around a point (Nearby) or in a city (Region), one page at a time.
package com.tencent.lbssearch.object.param;

import com.tencent.lbssearch.object.Location;

public class SearchParam {

    public String keyword;
    public Boundary boundary;
    /** Counted from 1. */
    public int pageIndex = 1;
    public int pageSize = 10;

    public SearchParam keyword(String keyword) {
        this.keyword = keyword;
        return this;
    }

    public SearchParam boundary(Boundary boundary) {
        this.boundary = boundary;
        return this;
    }

    public SearchParam page_index(int pageIndex) {
        this.pageIndex = pageIndex;
        return this;
    }

    public SearchParam page_size(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }

    public abstract static class Boundary {
    }

    public static class Nearby extends Boundary {
        public Location point;
        /** Radius in metres. */
        public int radius;

        public Nearby point(Location point) {
            this.point = point;
            return this;
        }

        public Nearby r(int radius) {
            this.radius = radius;
            return this;
        }
    }

    public static class Region extends Boundary {
        public String city;
        /** Searches everywhere when the city has no match. */
        public boolean autoExtend;

        public Region poi(String city) {
            this.city = city;
            return this;
        }

        public Region autoExtend(boolean autoExtend) {
            this.autoExtend = autoExtend;
            return this;
        }
    }
}
