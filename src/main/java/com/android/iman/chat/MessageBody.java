package com.android.iman.chat;

public class MessageBody {

    private String body;

    public MessageBody(String body) {
        this.body = body;
    }

    public String getBody() {
        return body;
    }

    /**
     * The body text is inserted as-is, with no XML escaping.
     */
    public Object toXml() {
        return "<body>"+body+"</body>";
    }
}
