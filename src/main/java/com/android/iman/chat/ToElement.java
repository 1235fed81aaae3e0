/*
 * Archived outgoing entry rendered as a to element that carries only secs and wraps the body's
 * XML.
 */
package com.android.iman.chat;

public class ToElement extends ArchiveElement {

    public String toXml() {
        final StringBuilder sb = new StringBuilder("<to ");
        sb.append("secs=\"").append(secs).append("\" >");
        sb.append(body.toXml());
        sb.append("</to>");
        return sb.toString();
    }
}
