/*
 * Reads a payable total for a range given in seconds and turns it into a PayableSummary.
 */
package com.lanmeto.music2gather.data.api.model;

public class PayableSummaryResponse extends Response {
    private long since;
    private long until;
    private int summary;
    private String currency_code;

    public PayableSummary getSummary() {
        // The API gives seconds; multiplying by 1000 gives the milliseconds Date expects, for
        // example 1000 seconds becomes 1,000,000 ms.
        return new PayableSummary(since * 1000, until * 1000, summary, currency_code);
    }
}
