/*
 * Archived incoming entry that renders as a from element with secs and jid attributes around the
 * body XML; body must be set before toXml.
 */
package com.android.iman.chat;

public class FromElement extends ArchiveElement {

    private String jid;

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String toXml() {
        final StringBuilder sb = new StringBuilder("<from ");
        sb.append("secs=\"").append(secs).append("\" ");
        sb.append("jid=\"").append(jid).append("\" >");
        sb.append(body.toXml());
        sb.append("</from>");
        return sb.toString();
    }
}
