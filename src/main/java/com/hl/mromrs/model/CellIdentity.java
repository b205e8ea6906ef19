package com.hl.mromrs.model;

/**
 * Holds rat, lac, cid and psc as given, without range checks.
 */
public class CellIdentity {
    private String rat;
    private int lac;
    private int cid;
    private int psc;

    public CellIdentity() {
    }

    public CellIdentity(String rat, int lac, int cid, int psc) {
        this.rat = rat;
        this.lac = lac;
        this.cid = cid;
        this.psc = psc;
    }

    public String getRat() {
        return rat;
    }

    public void setRat(String rat) {
        this.rat = rat;
    }

    public int getLac() {
        return lac;
    }

    public void setLac(int lac) {
        this.lac = lac;
    }

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public int getPsc() {
        return psc;
    }

    public void setPsc(int psc) {
        this.psc = psc;
    }

    @Override
    public String toString() {
        // Semicolon-separated in field order, e.g. "LTE;1;2;3"; no parser for this form is
        // present.
        return rat + ";" + lac + ";" + cid + ";" + psc;
    }
}
