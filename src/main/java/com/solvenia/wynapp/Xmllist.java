/*
 * Holds one parsed XML record as plain string slots: nineteen generic text fields plus id, dh, bh,
 * src and icon. Each slot starts as the empty string, so a getter returns null only if a setter
 * stored null. Screens read the generic slots by position. For example, the employee list passes
 * getf1 as bh and getf10 as id to the detail tabs. The extension-field editor treats getf1 as the
 * field name and getf3 as its value.
 */
package com.solvenia.wynapp;

public class Xmllist {
	
/**
 * The generic slots have no fixed meaning here; each screen's adapter and click handler decides
 * what slot N holds for its query.
 */
private String text1="";
private String text2="";
private String text3="";
private String text4="";
private String text5="";
private String text6="";
private String text7="";
private String text8="";
private String text9="";
private String text10="";
private String text11="";
private String text12="";
private String text13="";
private String text14="";
private String text15="";
private String text16="";
private String text17="";
private String text18="";
private String text19="";
/**
 * Named slots, also defaulting to the empty string; none of the shown screens read them.
 */
private String _id="";
private String _dh="";
private String _bh="";
private String _src="";
private String _icon="";


/**
 * Getter and setter names use fN while the fields are textN, so getf1 reads text1, and so on up to
 * 19.
 */
public String getf1() {
	return text1;
}
public void setf1(String f1) {
	this.text1 = f1;
}

public String getf2() {
	return text2;
}
public void setf2(String f2) {
	this.text2 = f2;
}

public String getf3() {
	return text3;
}
public void setf3(String f3) {
	this.text3 = f3;
}

public String getf4() {
	return text4;
}
public void setf4(String f4) {
	this.text4 = f4;
}

public String getf5() {
	return text5;
}
public void setf5(String f5) {
	this.text5 = f5;
}

public String getf6() {
	return text6;
}
public void setf6(String f6) {
	this.text6 = f6;
}

public String getf7() {
	return text7;
}
public void setf7(String f7) {
	this.text7 = f7;
}

public String getf8() {
	return text8;
}
public void setf8(String f8) {
	this.text8 = f8;
}

public String getf9() {
	return text9;
}
public void setf9(String f9) {
	this.text9 = f9;
}

public String getf10() {
	return text10;
}
public void setf10(String f10) {
	this.text10 = f10;
}

public String getf11() {
	return text11;
}
public void setf11(String f11) {
	this.text11 = f11;
}

public String getf12() {
	return text12;
}
public void setf12(String f12) {
	this.text12 = f12;
}

public String getf13() {
	return text13;
}
public void setf13(String f13) {
	this.text13 = f13;
}

public String getf14() {
	return text14;
}
public void setf14(String f14) {
	this.text14 = f14;
}

public String getf15() {
	return text15;
}
public void setf15(String f15) {
	this.text15 = f15;
}

public String getf16() {
	return text16;
}
public void setf16(String f16) {
	this.text16 = f16;
}

public String getf17() {
	return text17;
}
public void setf17(String f17) {
	this.text17 = f17;
}

public String getf18() {
	return text18;
}
public void setf18(String f18) {
	this.text18 = f18;
}

public String getf19() {
	return text19;
}
public void setf19(String f19) {
	this.text19 = f19;
}

/**
 * The named accessors drop the leading underscore, so getid reads _id.
 */
public String getid() {
	return _id;
}
public void setid(String id) {
	this._id = id;
}


public String getdh() {
	return _dh;
}
public void setdh(String dh) {
	this._dh = dh;
}

public String getbh() {
	return _bh;
}
public void setbh(String bh) {
	this._bh = bh;
}

public String getsrc() {
	return _src;
}
public void setsrc(String src) {
	this._src = src;
}

public String geticon() {
	return _icon;
}
public void seticon(String icon) {
	this._icon = icon;
}
	
}
