/*
 * Holds the result-set paging values of an archive exchange and writes them as an rsm set element;
 * any value never set is written as 0.
 */
package com.android.iman.chat;

/**
 * Result-set paging info (the rsm "set" element) of an archive reply.
 */
public class PageInfo {

    private int first;

    private int firstIndex;

    private int last;

    private int count;

    public void setFirst(int first) {
        this.first = first;
    }

    public void setFirstIndex(int firstIndex) {
        this.firstIndex = firstIndex;
    }

    public void setLast(int last) {
        this.last = last;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String toXml() {
        final StringBuilder sb = new StringBuilder("<set xmlns=\"http://jabber.org/protocol/rsm\">");
        // Example: firstIndex 0, first 5, last 9, count 20 gives <first
        // index="0">5</first><last>9</last><count>20</count> inside the set element.
        sb.append("<first index=\"").append(firstIndex).append("\">").append(first).append("</first>");
        sb.append("<last>").append(last).append("</last>");
        sb.append("<count>").append(count).append("</count>");
        sb.append("</set>");
        return sb.toString();
    }
}
