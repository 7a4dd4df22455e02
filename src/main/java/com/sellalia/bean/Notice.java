/*
 * Stores a named, coded record of five int values and a double, persisted through LitePal.
 * Extending DataSupport lets LitePal map the private fields to a table and save or query
 * instances, while plain getters and setters expose each field.
 */
package com.sellalia.bean;

import org.litepal.crud.DataSupport;

/**
 * 公告
 */
public class Notice extends DataSupport {
    /**
     * The capitalised Name, Code and Data are kept as written. LitePal derives columns from field
     * names, so renaming a field also changes its stored column.
     */
    private String Name;
    private String Code;
    private String Data;
    private int xg;
    private int tp;
    private int dq;
    private int cq;
    private int xq;
    private double yesterday;

    public double getYesterday() {
        return yesterday;
    }

    public void setYesterday(double yesterday) {
        this.yesterday = yesterday;
    }

    public String getName() {
        return Name;
    }

    /**
     * Parameters are lower case and the fields are capitalised, so the assignment works without
     * this.
     */
    public void setName(String name) {
        Name = name;
    }

    public String getCode() {
        return Code;
    }

    public void setCode(String code) {
        Code = code;
    }

    public String getData() {
        return Data;
    }

    public void setData(String data) {
        Data = data;
    }

    public int getXg() {
        return xg;
    }

    public void setXg(int xg) {
        this.xg = xg;
    }

    public int getTp() {
        return tp;
    }

    public void setTp(int tp) {
        this.tp = tp;
    }

    public int getDq() {
        return dq;
    }

    public void setDq(int dq) {
        this.dq = dq;
    }

    public int getCq() {
        return cq;
    }

    public void setCq(int cq) {
        this.cq = cq;
    }

    public int getXq() {
        return xq;
    }

    public void setXq(int xq) {
        this.xq = xq;
    }
}
