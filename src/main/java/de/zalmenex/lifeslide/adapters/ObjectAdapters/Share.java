/*
 * Holds a URL and a quote for each of an en and an es variant, plus an integer amount. Every
 * getter returns exactly what was stored, with no fallback from one language to the other, so a
 * null in one variant is returned as null.
 */
package de.zalmenex.lifeslide.adapters.ObjectAdapters;

public class Share {

    private String url_en;
    private String url_es;
    private String quote_en;
    private String quote_es;
    private int amount;


    // The first three arguments are accepted but not stored
    public Share(String ignoredText1, String ignoredText2, int ignoredCount, String url_en, String url_es, String quote_en, String quote_es, int amount) {
        // Arguments are matched by position only, so swapping the url and quote arguments at a
        // call site silently swaps the stored values.
        this.url_en = url_en;
        this.url_es = url_es;
        this.quote_en = quote_en;
        this.quote_es = quote_es;
        this.amount = amount;
    }

    public String getUrl_en() {
        return url_en;
    }

    public void setUrl_en(String url_en) {
        this.url_en = url_en;
    }

    public String getUrl_es() {
        return url_es;
    }

    public void setUrl_es(String url_es) {
        this.url_es = url_es;
    }

    public String getQuote_en() {
        return quote_en;
    }

    public void setQuote_en(String quote_en) {
        this.quote_en = quote_en;
    }

    public String getQuote_es() {
        return quote_es;
    }

    public void setQuote_es(String quote_es) {
        this.quote_es = quote_es;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }
}
