// Stand-in for AdMob's SearchAdRequest (Google Mobile Ads is not served here). Nothing loads it,
// so it carries nothing.
package com.google.android.gms.ads.search;

public class SearchAdRequest {

    private SearchAdRequest() {
    }

    public static class Builder {
        public Builder setQuery(String query) {
            return this;
        }

        public Builder setCustomChannels(String channelIds) {
            return this;
        }

        public SearchAdRequest build() {
            return new SearchAdRequest();
        }
    }
}
