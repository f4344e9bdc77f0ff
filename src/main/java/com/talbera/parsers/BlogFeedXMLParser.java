/*
 * Parses an RSS-style XML string into AllBuzzDAO objects and appends them to the shared static
 * AllBuzzDAO.allBuzzDAOArrayList. The constructor builds one namespace-aware pull parser, and each
 * parseBlogFeeds call reuses it by resetting its input. An item start tag opens a fresh DAO, child
 * tags fill its fields, and the item end tag marks it as a blog entry and adds it to the list.
 */
package com.talbera.parsers;

import com.talbera.dao.AllBuzzDAO;
import com.talbera.utils.Constants;
import com.talbera.utils.DateFormatter;
import com.talbera.utils.GlobalConfig;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class BlogFeedXMLParser {

    private XmlPullParserFactory factory;
    private XmlPullParser xpp;

    public BlogFeedXMLParser() {
        try {
            factory = XmlPullParserFactory.newInstance();
            // With namespace awareness, getName returns the local name, so a prefixed tag such as
            // dc:creator still matches "creator".
            factory.setNamespaceAware(true);
            xpp = factory.newPullParser();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
    }

    public void parseBlogFeeds(String response) {
        try {
            xpp.setInput(new StringReader(response));
            int eventType = xpp.getEventType();
            String tag_name;
            // A DAO exists before the first item so that title, link or description tags in the
            // channel header have somewhere to go. That first object is replaced at the first item
            // and is never added.
            AllBuzzDAO blogFeedDAO = new AllBuzzDAO();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        tag_name = xpp.getName();
                        if (tag_name.equalsIgnoreCase("item")) {
                            blogFeedDAO = new AllBuzzDAO();
                        }
                        if (tag_name.equalsIgnoreCase("creator")) {
                            // nextText leaves the parser on the element's end tag, and the next()
                            // at the bottom moves past it, so only the item end tag ever reaches
                            // the END_TAG case.
                            blogFeedDAO.setCreatorName(xpp.nextText());
                        } else if (tag_name.equalsIgnoreCase("title")) {
                            blogFeedDAO.setTitle(xpp.nextText());
                        } else if (tag_name.equalsIgnoreCase("description")) {
                            blogFeedDAO.setDescription(xpp.nextText());
                        } else if (tag_name.equalsIgnoreCase("link")) {
                            blogFeedDAO.setLink(xpp.nextText());
                        } else if (tag_name.equalsIgnoreCase("pubDate")) {
                            // The pubDate text is converted to milliseconds, the configured offset
                            // is subtracted, and the result is stored as a decimal string. For
                            // example, 7200000 minus an offset of 3600000 stores "3600000".
                            String publishedTime = String.valueOf(Long.valueOf(DateFormatter.convertDateToMillis(xpp.nextText())) - GlobalConfig.DCE_BUZZ_TIMEZONE_OFFSET_RSS);
                            blogFeedDAO.setPublishedTime(publishedTime);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        tag_name = xpp.getName();
                        if (tag_name.equalsIgnoreCase("item")) {
                            // 7 marks a blog entry
                            blogFeedDAO.setType(Constants.BUZZ_TYPE_BLOGS);
                            // This parser never clears the list, so each call adds to whatever
                            // entries are already there.
                            AllBuzzDAO.allBuzzDAOArrayList.add(blogFeedDAO);
                        }
                        break;
                    default:
                        break;
                }
                eventType = xpp.next();
            }

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
