package com.talrotix.vivi.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a list: its items and the server's total.
 */
public class Pagination<T> {

    /**
     * Never null. A reply without contents gives an empty list.
     */
    private List<T> items = new ArrayList<>();
    /**
     * Read apart from the items, so it can differ from items.size(), e.g. total 230 with 100 items
     * on page 1.
     */
    private int total;

    public List<T> getItems() {
        return items;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
