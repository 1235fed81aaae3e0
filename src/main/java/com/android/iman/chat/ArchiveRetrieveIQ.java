package com.android.iman.chat;

import com.android.iman.dialogs.AppConfig;

import org.jivesoftware.smack.packet.IQ;

/**
 * Archive retrieve request for one conversation, with up to 1000 messages in a single RSM page.
 */
class ArchiveRetrieveIQ extends IQ {

    /**
     * Kept so the reply to this request can be routed to the listener that sent it.
     */
    final IqResponseListener ownerListener;

    /**
     * Inserted into the XML as is. It must contain no single quote, or the attribute breaks.
     */
    final String startTime;

    ArchiveRetrieveIQ(IqResponseListener ownerListener, String startTime) {
        super();
        this.ownerListener = ownerListener;
        this.startTime = startTime;
    }

    @Override
    public CharSequence getChildElementXML() {
        // At most 1000 messages come back in one RSM page, so a longer conversation is not fully
        // fetched by one request.
        return buildRetrieveXml();
    }

    public String buildRetrieveXml() {
        // The peer comes from the static AppConfig.activeChatId, not from a constructor field. It is
        // read each time the XML is built.
        return "<retrieve xmlns='urn:xmpp:archive' with='" + AppConfig.activeChatId + "' start='" + startTime + "'>" +
                "<set xmlns='http://jabber.org/protocol/rsm'>" +
                "<max>1000</max>" +
                "</set>" +
                "</retrieve>";
    }
}
