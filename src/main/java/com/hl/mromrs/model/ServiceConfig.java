package com.hl.mromrs.model;

import java.util.List;

/**
 * One group of the CQT detail list: its icon (a drawable resource id), its title, such as
 * "网页测试", and its summary labels.
 */
public class ServiceConfig {
    private int iconId;
    private String title;
    private List<String> labels;

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<String> getLabels() {
        return labels;
    }

    public void setLabels(List<String> labels) {
        this.labels = labels;
    }
}
