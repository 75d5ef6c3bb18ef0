/*
 * Plain data holder for one unit's details: each field is a String with a matching get and set
 * pair and no checks, so any field reads null until it is set.
 */
package com.solvenia.wynapp;

public class FHinfo {
    private String bh; //编号
    private String qy; //区域
    private String lh; //楼号
    private String dy; //单元
    private String lc; //楼层
    private String cx;
    private String xm; //姓名
    private String lx; //户型
    private String dh; //电话
    private String sj; //手机
    private String mj; //面积
    /**
     * rzrq is kept as text rather than a parsed date, so its format is whatever the setter
     * receives.
     */
    private String rzrq; //入住日期

    /**
     * Getters return the field as stored, including null or an empty string; setters replace it
     * without trimming or validation.
     */
    public String getbh() {
        return bh;
    }
    public void setbh(String bh) {
        this.bh=bh;
    }
     public String getqy() {
        return qy;
    }
    public void setqy(String qy) {
        this.qy=qy;
    }
      public String getlh() {
        return lh;
    }
    public void setlh(String lh) {
        this.lh=lh;
    }
      public String getdy() {
        return dy;
    }
    public void setdy(String dy) {
        this.dy=dy;
    }
      public String getlc() {
        return lc;
    }
    public void setlc(String lc) {
        this.lc=lc;
    }
      public String getcx() {
        return cx;
    }
    public void setcx(String cx) {
        this.cx=cx;
    }
      public String getxm() {
        return xm;
    }
    public void setxm(String xm) {
        this.xm=xm;
    }
      public String getlx() {
        return lx;
    }
    public void setlx(String lx) {
        this.lx=lx;
    }
     public String getdh() {
        return dh;
    }
    public void setdh(String dh) {
        this.dh=dh;
    }
    public String getsj() {
        return sj;
    }
    public void setsj(String sj) {
        this.sj=sj;
    }
    public String getmj() {
        return mj;
    }
    public void setmj(String mj) {
        this.mj=mj;
    }
    public String getrzrq() {
        return rzrq;
    }
    public void setrzrq(String rzrq) {
        this.rzrq=rzrq;
    }
    @Override
    public String toString()    {
        return "FHinfo [bh=" + bh + ", qy=" + qy + "]";
    }
}
