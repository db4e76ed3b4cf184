/*
 * Holds paging and display state: a start offset, a load-more flag, a BizGroupUnit, a growing list
 * of ContactInfo entries, and search, keyword, title and sort settings. Callers append pages with
 * addAll and empty the list with clearListData; nothing here updates start or loadMoreEnable on
 * its own, so callers must keep them in step with the list.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BizGroupUnit;

import java.util.ArrayList;
import java.util.List;

public class BizPageInfo {
    private int start = 0;
    private boolean loadMoreEnable = false;
    private BizGroupUnit groupUnit= null;
    /**
     * Created empty and never replaced in this class, so getListData returns the same live list
     * whose changes addAll and clearListData also see.
     */
    private List<ContactInfo<?>> listData=new ArrayList<>();
    private boolean search=false;
    private String keywords="";
    private String title="";
    private boolean sort = false;
    public BizPageInfo() {
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public boolean isLoadMoreEnable() {
        return loadMoreEnable;
    }

    public void setIsLoadMoreEnable(boolean loadMoreEnable) {
        this.loadMoreEnable = loadMoreEnable;
    }

    public BizGroupUnit getGroupUnit() {
        return groupUnit;
    }

    public void setGroupUnit(BizGroupUnit groupUnit) {
        this.groupUnit = groupUnit;
    }

    public List<ContactInfo<?>> getListData() {
        return listData;
    }

    /**
     * Appends in the given order without removing duplicates; passing a null list makes
     * ArrayList.addAll throw NullPointerException.
     */
    public void addAll(List<ContactInfo<?>> list){
        if(listData!=null)
           listData.addAll(list);
    }
    public void clearListData() {
        if(listData!=null)
            listData.clear();
    }

    public boolean isSearch() {
        return search;
    }

    public void setIsSearch(boolean search) {
        this.search = search;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isSort() {
        return sort;
    }

    public void setIsSort(boolean isSort) {
        this.sort = isSort;
    }
}
