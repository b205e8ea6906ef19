package com.hl.mromrs.model;

import java.util.List;

/**
 * One child row of the CQT detail list: the texts of its cells, in order.
 */
public class StringList {
    private List<String> items;

    public List<String> getItems() {
        return items;
    }

    public void setItems(List<String> items) {
        this.items = items;
    }
}
