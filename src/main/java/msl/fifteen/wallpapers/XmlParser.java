/*
 * Fetches an XML document from a URL and sorts its payment and promote elements into ten static
 * lists, five for each kind, which callers read after readXML returns. The lists are parallel:
 * index i of every payment list describes the i-th payment element in document order. Because the
 * lists are replaced at the start of every call, a call that throws midway leaves them empty or
 * partly filled.
 */
package msl.fifteen.wallpapers;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * Reads the app list, one element an app:
 * <payment icon="pay_a" title="..." link="package.name" rank="4" iconurl="http://..."/>, and the
 * same as <promote .../> for free apps. The lists are started afresh on each call.
 */
public class XmlParser {

	/**
	 * An element that lacks an attribute adds null to that list, so the five lists stay the same
	 * length and their indexes stay aligned.
	 */
	public static ArrayList<String> paymentIcons = null;
	public static ArrayList<String> paymentTitles = null;
	public static ArrayList<String> paymentLinks = null;
	public static ArrayList<String> paymentRanks = null;
	public static ArrayList<String> paymentIconUrls = null;
	
	public static ArrayList<String> promoteIcons = null;
	public static ArrayList<String> promoteTitles = null;
	public static ArrayList<String> promoteLinks = null;
	public static ArrayList<String> promoteRanks = null;
	public static ArrayList<String> promoteIconUrls = null;
	
	/**
	 * The context is not kept, and the constructor does nothing.
	 */
	public XmlParser(Context _context){
	}
	
	/** Throws on any failure: an unreachable URL, a network error or content that is not XML. */
	public void readXML(String url) throws Exception{
		// The new lists replace the old ones before any I/O, so even a call that fails at
		// openStream leaves the previous results gone.
		paymentIcons = new ArrayList<String>();
		paymentTitles = new ArrayList<String>();
		paymentLinks = new ArrayList<String>();
		paymentRanks = new ArrayList<String>();
		paymentIconUrls = new ArrayList<String>();
		promoteIcons = new ArrayList<String>();
		promoteTitles = new ArrayList<String>();
		promoteLinks = new ArrayList<String>();
		promoteRanks = new ArrayList<String>();
		promoteIconUrls = new ArrayList<String>();
		
		// The stream is opened before the try, so a failure to connect throws with no stream left
		// to close.
		InputStream is = new URL(url).openStream();
		try{
			XmlPullParser parser = Xml.newPullParser();
			// The charset is fixed as UTF-8 rather than taken from the response.
			parser.setInput(is, "UTF-8");
			// Only start tags count, so an element is read at any depth. Text and end tags are
			// stepped over, and so are the children of a payment or promote element unless they
			// carry one of those two names.
			for(int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()){
				if(event != XmlPullParser.START_TAG) continue;
				// Names are matched exactly and case-sensitively, and any other element is passed
				// over.
				if(parser.getName().equals("payment")){
					paymentIcons.add(parser.getAttributeValue(null, "icon"));
					paymentTitles.add(parser.getAttributeValue(null, "title"));
					paymentLinks.add(parser.getAttributeValue(null, "link"));
					paymentRanks.add(parser.getAttributeValue(null, "rank"));
					paymentIconUrls.add(parser.getAttributeValue(null, "iconurl"));
				}else if(parser.getName().equals("promote")){
					promoteIcons.add(parser.getAttributeValue(null, "icon"));
					promoteTitles.add(parser.getAttributeValue(null, "title"));
					promoteLinks.add(parser.getAttributeValue(null, "link"));
					promoteRanks.add(parser.getAttributeValue(null, "rank"));
					promoteIconUrls.add(parser.getAttributeValue(null, "iconurl"));
				}
			}
		}finally{
			is.close();
		}
	}
}
