package com.hl.mromrs.model;

/**
 * One settings row: its icon (a drawable resource id) and label; the no-argument form leaves
 * iconId 0 and label null.
 */
public class UserItem {
    private int iconId;
    private String label;

    public UserItem() {
    }

    public UserItem(int iconId, String label) {
        this.iconId = iconId;
        this.label = label;
    }

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return "UserItem{" +
                "iconId=" + iconId +
                ", label='" + label + '\'' +
                '}';
    }
}
