/*
 * Process-wide holder for session values such as server addresses, login name and password,
 * permissions and a status code, reached by casting getApplication() as NFCadd does. Each value
 * has a plain getter and setter. The strings start empty and the status starts at -1. Nothing is
 * saved, so the values last only while the process lives.
 */
package com.solvenia.wynapp;

import android.app.Application;

public class MyApplication extends Application {
    private String http = "";
    private String httpbs = "";
    private String server = "";
    private String code = "";
    private String user = "";
    private String pass = "";
    private String did ="";
    private String zw = "";
    private String qx = "";
    /**
     * -1 is the status before setZt is first called.
     */
    private Integer zt=-1;
    private String regpass = "";
    public String getHttp() {
        return http;
    }

    public void setHttp(String http) {
        this.http = http;
    }
    
    public String getHttpbs() {
        return httpbs;
    }

    public void setHttpbs(String httpbs) {
        this.httpbs = httpbs;
    }
    
    public String getserver() {
        return server;
    }

    public void setserver(String server) {
        this.server = server;
    }
    
    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    
    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
    /**
     * The username accessors read and write the field named user.
     */
    public String getUsername() {
        return user; 
    }

    public void setUsername(String username) {
        this.user = username;
    }
    public String getPass() {
        return pass;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }
    
    public String getZw() {
        return zw;
    }

    public void setZw(String zw) {
        this.zw = zw;
    }
    
    public String getQx() {
        return qx;
    }

    public void setQx(String qx) {
        this.qx = qx;
    }
    //regpass
    public String getregPass(){
    	return regpass;
    }
    public void setregPass(String regpass){
    	this.regpass=regpass;
    }
    //status
    public Integer getZt() {
        return zt;
    }

    public void setZt(Integer zt) {
        this.zt = zt;
    }
}
