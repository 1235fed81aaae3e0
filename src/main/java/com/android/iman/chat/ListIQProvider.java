/*
 * Parses an archive list reply into a ListIQ by pulling parser events until the closing list tag.
 * Each chat tag becomes a ChatHistoryItem built from its with and start attributes, while the RSM
 * first, last and count elements fill one PageInfo, which is attached to the IQ only when list
 * closes. Other tags are skipped.
 */
package com.android.iman.chat;

import java.io.IOException;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ListIQProvider implements IQProvider {

    @Override
    public IQ parseIQ(XmlPullParser parser) throws IOException, XmlPullParserException {
        boolean done = false;
        ListIQ iq = new ListIQ();

        PageInfo pageInfo = new PageInfo();

        while (!done) {
            int eventType = parser.next();

            if (eventType == XmlPullParser.START_TAG) {
                if (parser.getName().equals("chat")) {
                    String with = parser.getAttributeValue("", "with");
                    String start = parser.getAttributeValue("", "start");
                    iq.addChat(new ChatHistoryItem(with, start));
                } else if (parser.getName().equals("first")) {
                    pageInfo.setFirstIndex(parseIntOrZero(parser.getAttributeValue("", "index")));
                    // The index attribute is read before nextText moves past the element's text; a
                    // missing index counts as 0.
                    pageInfo.setFirst(parseIntOrZero(parser.nextText()));
                } else if (parser.getName().equals("last")) {
                    pageInfo.setLast(parseIntOrZero(parser.nextText()));
                } else if (parser.getName().equals("count")) {
                    pageInfo.setCount(parseIntOrZero(parser.nextText()));

                }
            } else if (eventType == XmlPullParser.END_TAG) {
                if (parser.getName().equals("list")) {
                    iq.setPageInfo(pageInfo);
                    done = true;
                }
            }
        }

        return iq;
    }

    /**
     * Null becomes 0, but non-numeric text still makes Integer.parseInt throw
     * NumberFormatException out of parseIQ.
     */
    private int parseIntOrZero(String string) {
        String s = string == null ? "0" : string;
        return Integer.parseInt(s);
    }
}
