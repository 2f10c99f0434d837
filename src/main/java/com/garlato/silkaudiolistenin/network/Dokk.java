/*
 * Builds a GET URL asking a SPARQL endpoint for JSON rows of radio channels (name, image, url)
 * whose name matches the given text case-insensitively, sorted by name; an offset of 30 returns
 * the second page of LOAD_LIMIT rows.
 */
package com.garlato.silkaudiolistenin.network;

import java.net.URLEncoder;

public class Dokk {

    public static final String SPARQL_URL = "https://sparql.dokk.org";
    public static final int LOAD_LIMIT = 30;

    public static String buildQuery (String channelName, int offset) {
        String q = String.format(
            " PREFIX schema: <http://schema.org/>" +
            " SELECT ?name ?image ?url" +
            " WHERE {" +
            "   [] a schema:RadioChannel ;" +
            "      schema:name ?name ;" +
            "      schema:image ?image ;" +
            "      schema:url ?url ." +
            "   FILTER REGEX (?name, \"%s\", \"i\")" +
            " }" +
            " ORDER BY ?name" +
            " OFFSET %d" +
            " LIMIT %d",
            escapeSparqlLiteral(channelName), offset, LOAD_LIMIT
        );

        // Stays null, and is returned as null, if encoding throws.
        String fq = null;
        try {
            fq = SPARQL_URL + "?format=json&query=" + URLEncoder.encode(q, "UTF-8");
        } catch (Exception e) {}
        return fq;
    }

    protected static String escapeSparqlLiteral (String text) {
        // Puts a backslash before tabs, line breaks, form feeds, backspaces, quotes and
        // backslashes so the text stays inside its quoted literal; for example a"b becomes a\"b.
        return text.replaceAll("([\t\b\n\r\f\"'\\\\])", "\\\\$1");
    }

}
