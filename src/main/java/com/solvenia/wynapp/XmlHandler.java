/*
 * Turns the list XML sent by the server into Xmllist rows through SAX callbacks. Each xmldata
 * element starts a new Xmllist. The text of its child elements is collected in a shared buffer by
 * characters and stored, trimmed, on that row when the child ends, and the row is appended to the
 * list when xmldata closes. f1, f2 and f3 outside any xmldata go into handler fields instead, and
 * pages text becomes the value of getPage. Callers register it as content handler, parse, then
 * read getParsedData; the list is created in startDocument, so each parse starts with no rows.
 */
package com.solvenia.wynapp;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlHandler extends DefaultHandler {

	/**
	 * Rows in document order; created in startDocument and returned as is by getParsedData.
	 */
	private List<Xmllist> list;
	/**
	 * Row being filled; replaced at each xmldata start and added to list at its end.
	 */
	private Xmllist Xmllist;
	/**
	 * Also decides, for f1 to f3, whether their text goes to the row setters or to the handler's
	 * own fields.
	 */
	private boolean item_flag = false; // 标记xmldata是否打开
	/**
	 * Per-element flags are set when the matching child starts inside xmldata and cleared when it
	 * ends; characters consults only item_flag and mainTitle_flag.
	 */
	private boolean f1_flag = false;
	private boolean f2_flag = false;
	private boolean f3_flag = false;
	private boolean f4_flag = false;
	private boolean f5_flag = false;
	private boolean f6_flag = false;
	private boolean f7_flag = false;
	private boolean f8_flag = false;
	private boolean f9_flag = false;
	private boolean f10_flag = false;
	private boolean f11_flag = false;
	private boolean f12_flag = false;
	private boolean f13_flag = false;
	private boolean f14_flag = false;
	private boolean f15_flag = false;
	private boolean f16_flag = false;
	private boolean f17_flag = false;
	private boolean f18_flag = false;
	private boolean f19_flag = false;
	private boolean id_flag = false;
	private boolean dh_flag = false;
	private boolean bh_flag = false;
	private boolean src_flag = false;
	private boolean icon_flag = false;
	private boolean page_flag=false;
	/**
	 * Set when f1, f2 or f3 starts outside xmldata, so that their text is buffered too; cleared
	 * when that element ends.
	 */
	private boolean mainTitle_flag = false;
	/**
	 * Last value seen per element; f1 to f3 are written here only outside xmldata, while the other
	 * fields copy the value just given to the current row.
	 */
	private String f1 = "";
	private String f2 = "";
	private String f3 = "";
	private String f4 = "";
	private String f5 = "";
	private String f6 = "";
	private String f7 = "";
	private String f8 = "";
	private String f9 = "";
	private String f10 = "";
	private String f11 = "";
	private String f12 = "";
	private String f13 = "";
	private String f14 = "";
	private String f15 = "";
	private String f16 = "";
	private String f17 = "";
	private String f18 = "";
	private String f19 = ""; 
	private String id = "";
	private String dh = "";
	private String bh = "";
	private String src = "";
	private String icon = "";
	/**
	 * Text of the last pages element found inside xmldata.
	 */
	private String page = "";
	private String cmd="";

	/**
	 * Shared text buffer, appended by characters and read then emptied in endElement; collecting
	 * here is needed because the parser may deliver one element's text in several chunks.
	 */
	private StringBuffer buf = new StringBuffer();

	// 返回列表实例化后的数据
	public List<Xmllist> getParsedData() {
		// null if no document has been started yet, since list is only created in startDocument.
		return this.list;
	}

	public String getKeyTitle(){
		// Returns an empty string in every case.
		return  "";
	}
	public String getPage(){
		return page;
	}
	@Override
	public void startDocument() throws SAXException {
		// A fresh list per document, so reusing the handler for another parse drops the earlier
		// rows.
		this.list = new ArrayList<Xmllist>();
	}

	@Override
	public void endDocument() throws SAXException {
	}

	// 遇到开始标记的回调方法
	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {

		// threads needs no action here.
		if (localName.equals("threads")) {
		}

		else if (localName.equals("xmldata")) {
			// Opens a row: text of the following children goes into this new Xmllist.
			this.item_flag = true;
			Xmllist = new Xmllist();
		} else if (localName.equals("f1")) {
			if (this.item_flag) {
				this.f1_flag = true;
			} else {
				// f1 to f3 outside a row still have their text buffered, for the handler's own
				// fields.
				this.mainTitle_flag = true;
			}
		} else if (localName.equals("f2")) {
			if (this.item_flag) {
				this.f2_flag = true;
			} else {
				this.mainTitle_flag = true;
			}
		} else if (localName.equals("f3")) {
			if (this.item_flag) {
				this.f3_flag = true;
			} else {
				this.mainTitle_flag = true;
			}
		} else if (localName.equals("f4")) {
			// From f4 on, elements outside xmldata are ignored and their text is not buffered.
			if (this.item_flag) {
				this.f4_flag = true;
			}
		} else if (localName.equals("f5")) {
			if (this.item_flag) {
				this.f5_flag = true;
			}
		} else if (localName.equals("f6")) {
			if (this.item_flag) {
				this.f6_flag = true;
			}
		} else if (localName.equals("f7")) {
			if (this.item_flag) {
				this.f7_flag = true;
			}
		} else if (localName.equals("f8")) {
			if (this.item_flag) {
				this.f8_flag = true;
			}
		} else if (localName.equals("f9")) {
			if (this.item_flag) {
				this.f9_flag = true;
			}
		} else if (localName.equals("f10")) {
			if (this.item_flag) {
				this.f10_flag = true;
			}
		} else if (localName.equals("f11")) {
			if (this.item_flag) {
				this.f11_flag = true;
			}
		} else if (localName.equals("f12")) {
			if (this.item_flag) {
				this.f12_flag = true;
			}
		} else if (localName.equals("f13")) {
			if (this.item_flag) {
				this.f13_flag = true;
			}
		} else if (localName.equals("f14")) {
			if (this.item_flag) {
				this.f14_flag = true;
			}
		} else if (localName.equals("f15")) {
			if (this.item_flag) {
				this.f15_flag = true;
			}
		} else if (localName.equals("f16")) {
			if (this.item_flag) {
				this.f16_flag = true;
			}
		} else if (localName.equals("f17")) {
			if (this.item_flag) {
				this.f17_flag = true;
			}
		} else if (localName.equals("f18")) {
			if (this.item_flag) {
				this.f18_flag = true;
			}
		} else if (localName.equals("f19")) {
			if (this.item_flag) {
				this.f19_flag = true;
			}
		} else if (localName.equals("id")) {
			if (this.item_flag) {
				this.id_flag = true;
			}
		} else if (localName.equals("dh")) {
			if (this.item_flag) {
				this.dh_flag = true;
			}
		} else if (localName.equals("bh")) {
			if (this.item_flag) {
				this.bh_flag = true;
			}
		} else if (localName.equals("src")) {
			if (this.item_flag) {
				this.src_flag = true;
			}
		} else if (localName.equals("icon")) {
			if (this.item_flag) {
				this.icon_flag = true;
			}
		} else if (localName.equals("pages")) {
			// pages counts only when it appears inside xmldata.
			if (this.item_flag) {
				this.page_flag = true;
			}
		}
}

	
	// 用于处理结束标记的回调方法
	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		// 遇到xmldata结束标记时，将当前实例化的对象添加到list中
		if (localName.equals("xmldata")) {
			// Clearing item_flag stops buffering until the next row or a top-level f1 to f3. buf
			// is not emptied here, so whitespace between rows becomes leading text of the next
			// field and is removed by trim. E.g. <xmldata><f2> x </f2></xmldata> adds one row
			// whose f2 is "x", with every other field left as the new Xmllist set it.
			this.item_flag = false;
			list.add(Xmllist);
		} else if (localName.equals("f1")) {
			if (this.item_flag) {
				// Trimming keeps indentation and line breaks out of the row; emptying buf right
				// after makes the next field start from nothing.
				Xmllist.setf1(buf.toString().trim());
				buf.setLength(0);
				this.f1_flag = false;
			} else {
				// Outside a row, f1 text goes to the handler field and the row is untouched.
				f1= buf.toString().trim();
				buf.setLength(0);
				this.mainTitle_flag = false;
			}
		} else if (localName.equals("f2")) {
			if (this.item_flag) {
				Xmllist.setf2(buf.toString().trim());
				buf.setLength(0);
				this.f2_flag = false;
			} else {
				f2= buf.toString().trim();
				buf.setLength(0);
				this.mainTitle_flag = false;
			}
		} else if (localName.equals("f3")) {
			if (this.item_flag) {
				Xmllist.setf3(buf.toString().trim());
				buf.setLength(0);
				this.f3_flag = false;
			} else {
				f3= buf.toString().trim();
				buf.setLength(0);
				this.mainTitle_flag = false;
			}
		} else if (localName.equals("f4")) {
			if (this.item_flag) {
				Xmllist.setf4(buf.toString().trim());
				// Row setter and handler field receive the same trimmed text; the same pattern
				// repeats for every field below.
				f4 = buf.toString().trim();
				buf.setLength(0);
				this.f4_flag = false;
			}
		} else if (localName.equals("f5")) {
			if (this.item_flag) {
				Xmllist.setf5(buf.toString().trim());
				f5 = buf.toString().trim();
				buf.setLength(0);
				this.f5_flag = false;
			}
		} else if (localName.equals("f6")) {
			if (this.item_flag) {
				Xmllist.setf6(buf.toString().trim());
				f6 = buf.toString().trim();
				buf.setLength(0);
				this.f6_flag = false;
			}
		} else if (localName.equals("f7")) {
			if (this.item_flag) {
				Xmllist.setf7(buf.toString().trim());
				f7 = buf.toString().trim();
				buf.setLength(0);
				this.f7_flag = false;
			}
		} else if (localName.equals("f8")) {
			if (this.item_flag) {
				Xmllist.setf8(buf.toString().trim());
				f8 = buf.toString().trim();
				buf.setLength(0);
				this.f8_flag = false;
			}
		} else if (localName.equals("f9")) {
			if (this.item_flag) {
				Xmllist.setf9(buf.toString().trim());
				f9 = buf.toString().trim();
				buf.setLength(0);
				this.f9_flag = false;
			}
		} else if (localName.equals("f10")) {
			if (this.item_flag) {
				Xmllist.setf10(buf.toString().trim());
				f10 = buf.toString().trim();
				buf.setLength(0);
				this.f10_flag = false;
			}
		} else if (localName.equals("f11")) {
			if (this.item_flag) {
				Xmllist.setf11(buf.toString().trim());
				f11 = buf.toString().trim();
				buf.setLength(0);
				this.f11_flag = false;
			}
		} else if (localName.equals("f12")) {
			if (this.item_flag) {
				Xmllist.setf12(buf.toString().trim());
				f12 = buf.toString().trim();
				buf.setLength(0);
				this.f12_flag = false;
			}
		} else if (localName.equals("f13")) {
			if (this.item_flag) {
				Xmllist.setf13(buf.toString().trim());
				f13 = buf.toString().trim();
				buf.setLength(0);
				this.f13_flag = false;
			}
		} else if (localName.equals("f14")) {
			if (this.item_flag) {
				Xmllist.setf14(buf.toString().trim());
				f14 = buf.toString().trim();
				buf.setLength(0);
				this.f14_flag = false;
			}
		} else if (localName.equals("f15")) {
			if (this.item_flag) {
				Xmllist.setf15(buf.toString().trim());
				f15 = buf.toString().trim();
				buf.setLength(0);
				this.f15_flag = false;
			}
		} else if (localName.equals("f16")) {
			if (this.item_flag) {
				Xmllist.setf16(buf.toString().trim());
				f16 = buf.toString().trim();
				buf.setLength(0);
				this.f16_flag = false;
			}
		} else if (localName.equals("f17")) {
			if (this.item_flag) {
				Xmllist.setf17(buf.toString().trim());
				f17 = buf.toString().trim();
				buf.setLength(0);
				this.f17_flag = false;
			}
		} else if (localName.equals("f18")) {
			if (this.item_flag) {
				Xmllist.setf18(buf.toString().trim());
				f18 = buf.toString().trim();
				buf.setLength(0);
				this.f18_flag = false;
			}
		} else if (localName.equals("f19")) {
			if (this.item_flag) {
				Xmllist.setf19(buf.toString().trim());
				f19 = buf.toString().trim();
				buf.setLength(0);
				this.f19_flag = false;
			}
		} else if (localName.equals("id")) {
			if (this.item_flag) {
				Xmllist.setid(buf.toString().trim());
				id = buf.toString().trim();
				buf.setLength(0);
				this.id_flag = false;
			}
		} else if (localName.equals("dh")) {
			if (this.item_flag) {
				Xmllist.setdh(buf.toString().trim());
				dh = buf.toString().trim();
				buf.setLength(0);
				this.dh_flag = false;
			}
		} else if (localName.equals("bh")) {
			if (this.item_flag) {
				Xmllist.setbh(buf.toString().trim());
				bh = buf.toString().trim();
				buf.setLength(0);
				this.bh_flag = false;
			}
		} else if (localName.equals("src")) {
			if (this.item_flag) {
				Xmllist.setsrc(buf.toString().trim());
				src = buf.toString().trim();
				buf.setLength(0);
				this.src_flag = false;
			}
		} else if (localName.equals("icon")) {
			if (this.item_flag) {
				Xmllist.seticon(buf.toString().trim());
				icon = buf.toString().trim();
				buf.setLength(0);
				this.icon_flag = false;
			}
		} else if (localName.equals("pages")) {
			if (this.item_flag) {
				// Only the handler's page changes; no row setter is called for pages.
				page = buf.toString().trim();
				buf.setLength(0);
				this.page_flag = false;
			}
		}
		
	}
	
	// 用于获取节点/元素的值的回调方法
	@Override
	public void characters(char[] ch, int start, int length) {
		// Text outside an open row and outside a top-level f1 to f3 is dropped. Inside a row, the
		// text of an element with no branch above is never cleared and ends up at the start of the
		// next recognised field.
		if (this.item_flag || mainTitle_flag) {
			buf.append(ch, start, length);
		}
	}
}
