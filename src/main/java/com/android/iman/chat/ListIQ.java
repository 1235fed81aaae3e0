/*
 * IQ holding one archive list reply: ListIQProvider fills it with chat items and page info, and
 * getChildElementXML rebuilds it as a list element in urn:xmpp:archive.
 */
package com.android.iman.chat;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;

public class ListIQ extends IQ {

    private PageInfo pageInfo;

    private List<ChatHistoryItem> chats;

    @Override
    public CharSequence getChildElementXML() {
        return buildXml();
    }

    public ListIQ() {
        chats = new ArrayList<ChatHistoryItem>();
    }

    public void setPageInfo(PageInfo pageInfo) {
        this.pageInfo = pageInfo;
    }

    public void addChat(ChatHistoryItem chat) {
        chats.add(chat);
    }

    public List<ChatHistoryItem> getChats() {
        return chats;
    }

    public String buildXml() {
        StringBuilder sb = new StringBuilder("<list xmlns=\"urn:xmpp:archive\">");
        for (ChatHistoryItem item : chats) {
            sb.append(item.toXml());
        }
        // pageInfo must be set before the XML is built; the provider sets it when the list tag
        // closes.
        sb.append(pageInfo.toXml());
        sb.append("</list>");
        return sb.toString();
    }
}
