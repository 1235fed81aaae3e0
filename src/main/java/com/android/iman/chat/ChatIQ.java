/*
 * Models one conversation block from a urn:xmpp:archive reply, built by ChatIQProvider and able to
 * write itself back as XML. getChildElementXML rebuilds the chat element from with, start and the
 * entries in the order they were added.
 */
package com.android.iman.chat;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;

/**
 * Archive "chat" response: one conversation block, its start time and the messages sent (to) and
 * received (from) in it.
 */
public class ChatIQ extends IQ {

    private String with;

    private String start;

    /**
     * Sent and received entries mixed, in the order they were added.
     */
    private List<ArchiveElement> elements;

    public ChatIQ() {
        elements = new ArrayList<ArchiveElement>();
    }

    @Override
    public CharSequence getChildElementXML() {
        StringBuilder sb = new StringBuilder("<chat xmlns=\"urn:xmpp:archive\"");
        sb.append(" with=\"").append(with).append("\"");
        sb.append(" start=\"").append(start).append("\">");
        for (ArchiveElement element : elements) {
            // Every entry is assumed to be a FromElement or a ToElement; any other ArchiveElement
            // type would throw ClassCastException here.
            sb.append(element instanceof FromElement ? ((FromElement) element).toXml() : ((ToElement) element).toXml());
        }
        sb.append("</chat>");
        return sb.toString();
    }

    public void setWith(String with) {
        this.with = with;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public void addElement(ArchiveElement element) {
        elements.add(element);
    }

    public List<ArchiveElement> getElements() {
        return elements;
    }
}
