/*
 * Parses an RSS XML string into a list of FeedItem objects, doing all the work inside the
 * constructor with an XML pull parser. Each item element starts a new FeedItem stamped with the
 * group title as its source, and child tags fill its fields until the closing item tag adds it. A
 * title seen before is blanked, and items with a blank title are dropped, so a repeated title
 * appears once. Tags outside any item, such as the channel's own title, are ignored.
 */
package app.phr.response;

import app.util.AppUtils;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class RssFeedParser
{

	public class FeedItem
	{
		public String	guid			= "";	// uid
		public String	source			= "0";
		public String	category		= "";
		public String	title			= "";
		public String	description		= "";
		public String	pubDate			= "";
		public String	imageUrl		= "";
		public String	creator			= "";
	}

	/**
	 * Stays null when the XML is null or empty; after a parse error it keeps the items gathered
	 * before the failure.
	 */
	private ArrayList	items;

	public RssFeedParser(String groupTitle, String xml)
	{
		if (xml == null || "".equals(xml)) 
		{
			return;
		}
		
		XmlPullParser parser;
		int eventType;
		try
		{
			parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setInput(new StringReader(xml));
			eventType = parser.getEventType();

			FeedItem item = null;
			items = new ArrayList();
			
			ArrayList para_title = new ArrayList();
			
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String name = parser.getName();
				switch (eventType){
					case XmlPullParser.START_DOCUMENT:
						break;
					
					case XmlPullParser.START_TAG:
						if(name.equals("item")){
							item = new FeedItem();
							item.source = groupTitle;
						}
						else if(item != null){
							if(name.equals("title")){
								String value = parser.nextText();
								if (!para_title.contains(value)) // 避免重複
								{
									para_title.add(value);
									item.title = value;
								} 
								else 
								{
									item.title = "";
								}
							}
							else if(name.equals("description")){
								item.description = parser.nextText();
							}
							else if(name.equals("guid")){
								item.guid = parser.nextText();
							}
							else if(name.equals("category")){
								item.category = parser.nextText();
							}
							else if(name.equals("pubDate")){
								// The time is parsed with a US locale, and the result is divided
								// by 1000 and stored as text.
								item.pubDate = "" + (AppUtils.parseTime(parser.nextText(), "EEE, dd MMM yyyy HH:mm:ss z", Locale.US) / 1000);
							}
							else if(name.equals("info:img")){
								int attributesCount = parser.getAttributeCount();
								for (int i = 0; i < attributesCount; i++) {
									String attrName = parser.getAttributeName(i);
									if (attrName.equals("src")) {
										item.imageUrl = parser.getAttributeValue(i);
										break;
									}
								}
							}
							else if(name.equals("dc:creator")){
								item.creator = parser.nextText();
							}
						}
						break;
						
					case XmlPullParser.END_TAG:
						if(name.equals("item")){
							if (item != null && item.title.length() != 0) {
								items.add(item);
							}
							item = null;
						}
						break;
				}
				eventType = parser.next();
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}
	
	public ArrayList getItems(){ 
		return this.items; 
	}
}
