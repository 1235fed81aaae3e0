/*
 * Holds one message's text for archive entries and renders it as a body element.
 */
package com.android.iman.chat;

import org.jivesoftware.smack.util.StringUtils;

public class MessageBody {

    private String body;

    public MessageBody(String body) {
        this.body = body;
    }

    public String getBody() {
        return body;
    }

    /**
     * The body text is escaped for XML.
     */
    public Object toXml() {
        return "<body>"+StringUtils.escapeForXML(body)+"</body>";
    }
}
