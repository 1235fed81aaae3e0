/*
 * Turns an archive chat element into a ChatIQ for Smack by walking pull events and building one
 * entry per to or from tag. Attributes of the chat tag are read first, then each entry collects
 * its secs, jid and body, and is added to the result when its tag closes.
 */
package com.android.iman.chat;

import java.io.IOException;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses an urn:xmpp:archive chat result. It reads pull events until the closing chat tag.
 */
public class ChatIQProvider implements IQProvider {

    @Override
    public IQ parseIQ(XmlPullParser parser) throws IOException, XmlPullParserException {
        ChatIQ iq = new ChatIQ();
        // The parser sits on the chat start tag when called, so its attributes are read before the
        // first next().
        iq.setWith(parser.getAttributeValue("", "with"));
        iq.setStart(parser.getAttributeValue("", "start"));

        // The to or from entry now open; null between entries, so a body outside any entry is
        // skipped.
        ArchiveElement element = null;
        boolean done = false;
        while (!done) {
            int eventType = parser.next();

            if (eventType == XmlPullParser.START_TAG) {
                if (parser.getName().equals("to")) {
                    element = new ToElement();
                    element.setSecs(parser.getAttributeValue("", "secs"));
                } else if (parser.getName().equals("from")) {
                    FromElement from = new FromElement();
                    from.setJid(parser.getAttributeValue("", "jid"));
                    element = from;
                    element.setSecs(parser.getAttributeValue("", "secs"));
                } else if (parser.getName().equals("body") && element != null) {
                    // nextText reads up to the end of body, so the loop never sees body's END_TAG.
                    element.setBody(new MessageBody(parser.nextText()));
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                if ((parser.getName().equals("to") || parser.getName().equals("from")) && element != null) {
                    // Entries are added only at their close tag, so the list keeps the order of
                    // the XML.
                    iq.addElement(element);
                    element = null;
                } else if (parser.getName().equals("chat")) {
                    // The loop stops on the closing chat tag, leaving the parser on it.
                    done = true;
                }
            }
        }

        return iq;
    }
}
