package com.galrorix.cards.solitaire.network;

import okhttp3.RequestBody;

public class TextRequestBody {

    private String text;

    public TextRequestBody(String _text){

        text = _text;
    }

    public RequestBody toRequestBody(){

        // replace instances of \r \n
        String escapedEndlines = text.replace("\r", "[R]");
        String processedText = escapedEndlines.replace("\n", "[N]");

        // wrap it in quotes, truncating long text
        if (processedText.length() > 300) {
            // Length is measured after replacement, so each marker counts as 3 characters. A
            // 350-character text becomes its first 299 characters plus "...", which is 304
            // characters with quotes.
            processedText = "\"" + escapeQuotes(processedText.substring(0, 299)) + "...\"";
        } else {
            processedText = "\"" + escapeQuotes(processedText) + "\"";
        }

        // return the json formatted request body
        return RequestBody.create(JsonRequests.JSON_MEDIA_TYPE, processedText);
    }

    // A quote or backslash in the text would end or break the JSON string.
    private static String escapeQuotes(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    public boolean isNotEmpty() {

        // Measures the original text, which must be non-null.
        return text.length() > 0;
    }
}
