package com.hl.mromrs.model;

/**
 * Id and name pair; the no-argument form leaves id 0 and name null.
 */
public class UserItem {
    private int userId;
    private String userName;

    public UserItem() {
    }

    public UserItem(int userId, String userName) {
        this.userId = userId;
        this.userName = userName;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public String toString() {
        return "UserItem{" +
                "id=" + userId +
                ", name='" + userName + '\'' +
                '}';
    }
}
