/*
 * A Serializable holder for one message's text, date, time, links and id. dbId and read are left
 * at 0 and false by both constructors and must be set separately.
 */
package ir.solreza.rightel.model;

import java.io.Serializable;

public class Message implements Serializable {
    public String title;
    public String body;
    public String date;
    public String time;
    public String url;
    public String imageurl;
    public String nid;
    public long dbId;
    public boolean read;

    public Message() {
    }

    public Message(String title, String body, String date, String time, String url, String imageurl, String nid) {
        this.title = title;
        this.body = body;
        this.date = date;
        this.time = time;
        this.url = url;
        this.imageurl = imageurl;
        this.nid = nid;
    }

    @Override
    public String toString() {
        // The body is appended in parentheses only when it is non-empty, so title "A" with body
        // "B" gives "A (B)" and with body "" gives "A".
        String result = title;
        if (body.length() > 0)
            result += " (" + body + ")";
        return result;
    }
}
