/*
 * Holds one test's target, upload flag and remark as a plain mutable value object.
 */
package com.hl.mromrs.util;

public class TestConfig {

    private String target;
    // 是否上传
    private boolean upload;
    //备注
    private String remark;


    public TestConfig() {
    }

    public TestConfig(String target) {
        this.target = target;
    }

    /**
     * The shorter constructors leave upload false and the strings they don't take null.
     */
    public TestConfig(boolean upload, String remark, String target) {
        this.upload = upload;
        this.remark = remark;
        this.target = target;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public boolean isUpload() {
        return upload;
    }

    public void setUpload(boolean upload) {
        this.upload = upload;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
