package ir.solreza.rightel.util;

import java.util.Map;

import okhttp3.Request;

public class RequestUtility {

    /**
     * Returns the request with the given headers set; a null value is left out.
     */
    public static Request updateHeaders(Request request, Map<String, String> headers) {
        Request.Builder builder = request.newBuilder();
        for (Map.Entry<String, String> header : headers.entrySet()) {
            if (header.getValue() != null) {
                builder.header(header.getKey(), header.getValue());
            }
        }
        return builder.build();
    }
}
