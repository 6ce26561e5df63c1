package com.talrotix.vivi.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a list: its items, the page number and size asked for, and the server's total.
 */
public class Pagination<T> {

    private List<T> items = new ArrayList<>();
    private int pageNum;
    private int pageSize;
    private int total;

    public List<T> getItems() {
        return items;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
