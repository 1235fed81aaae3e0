/*
 * Base for archived message entries, holding the shared secs value and message body that
 * subclasses write into their XML.
 */
package com.android.iman.chat;

public class ArchiveElement {

    protected String secs;

    protected MessageBody body;

    public String getSecs() {
        return secs;
    }

    public void setSecs(String secs) {
        this.secs = secs;
    }

    public MessageBody getBody() {
        return body;

    }

    public void setBody(MessageBody body) {
        this.body = body;
    }
}
