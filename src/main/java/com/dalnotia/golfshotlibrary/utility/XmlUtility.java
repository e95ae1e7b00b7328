package com.dalnotia.golfshotlibrary.utility;

/**
 * Static helpers for escaping and unescaping the five XML special characters, and for reading the
 * text of a simple element by plain string search rather than a parser.
 */
public class XmlUtility {

    /** Replaces all special characters in a string with the XML entity version. */
    public static String encode(String sourceString) {

        // Return value to be populated and returned at the end of the method.
        String returnValue;

        // Get the string's length once.
        final int length = sourceString.length();

        // Cache the array of characters as well.
        final char[] sourceChar = sourceString.toCharArray();

        /*
         * The longest replacement is an encoded apostrophe or quote, which is 6 characters, thus
         * we'll reserve 6 characters for every character in the string.
         */
        final char[] resultChar = new char[length * 6];

        // Make an index to keep track of position in the result string.
        int index = 0;

        // Loop through each character in the source string.
        for (int i = 0; i < length; i++) {

            // Switch on each character.
            switch (sourceChar[i]) {

            // Each case writes its entity straight into the buffer and moves index past it. Any
            // character not listed here is copied unchanged.
            case '<':
                resultChar[index++] = '&';
                resultChar[index++] = 'l';
                resultChar[index++] = 't';
                resultChar[index++] = ';';
                break;

            case '>':
                resultChar[index++] = '&';
                resultChar[index++] = 'g';
                resultChar[index++] = 't';
                resultChar[index++] = ';';
                break;

            case '&':
                resultChar[index++] = '&';
                resultChar[index++] = 'a';
                resultChar[index++] = 'm';
                resultChar[index++] = 'p';
                resultChar[index++] = ';';
                break;

            case '\'':
                resultChar[index++] = '&';
                resultChar[index++] = 'a';
                resultChar[index++] = 'p';
                resultChar[index++] = 'o';
                resultChar[index++] = 's';
                resultChar[index++] = ';';
                break;

            case '\"':
                resultChar[index++] = '&';
                resultChar[index++] = 'q';
                resultChar[index++] = 'u';
                resultChar[index++] = 'o';
                resultChar[index++] = 't';
                resultChar[index++] = ';';
                break;

            default:
                resultChar[index++] = sourceChar[i];
            }
        }

        // Build the string from the used part of the buffer only.
        returnValue = new String(resultChar, 0, index);

        return returnValue;
    }

    /**
     * Reverses encode for the same five entities only. No other entity is recognised. Each entity
     * is longer than the character it stands for, so the output never outgrows the input and a
     * buffer of the input's length is enough.
     */
    public static String decode(String sourceString) {

        String returnValue = null;

        final char AMPERSAND = '&';
        final char SEMICOLON = ';';

        final int length = sourceString.length();
        final char[] sourceChar = sourceString.toCharArray();
        final char[] resultChar = new char[length];

        int cp = 0;
        int i = 0;

        for (i = 0; i < length; i++) {

            switch (sourceChar[i]) {

            case AMPERSAND:

                // Each branch advances i by the entity length minus one, because the loop's own
                // i++ supplies the last step. For example, "&amp;x" sets i += 4 at the '&' and the
                // loop then lands on 'x'.
                if (i + 3 < length && sourceChar[i + 1] == 'l' && sourceChar[i + 2] == 't' && sourceChar[i + 3] == SEMICOLON) {
                    resultChar[cp++] = '<';
                    i += 3;
                }

                else if (i + 3 < length && sourceChar[i + 1] == 'g' && sourceChar[i + 2] == 't' && sourceChar[i + 3] == SEMICOLON) {
                    resultChar[cp++] = '>';
                    i += 3;
                }

                else if (i + 4 < length && sourceChar[i + 1] == 'a' && sourceChar[i + 2] == 'm' && sourceChar[i + 3] == 'p'
                        && sourceChar[i + 4] == SEMICOLON) {
                    resultChar[cp++] = '&';
                    i += 4;
                }

                else if (i + 5 < length && sourceChar[i + 1] == 'a' && sourceChar[i + 2] == 'p' && sourceChar[i + 3] == 'o'
                        && sourceChar[i + 4] == 's' && sourceChar[i + 5] == SEMICOLON) {
                    resultChar[cp++] = '\'';
                    i += 5;
                }

                else if (i + 5 < length && sourceChar[i + 1] == 'q' && sourceChar[i + 2] == 'u' && sourceChar[i + 3] == 'o'
                        && sourceChar[i + 4] == 't' && sourceChar[i + 5] == SEMICOLON) {
                    resultChar[cp++] = '"';
                    i += 5;
                }

                else {
                    resultChar[cp++] = AMPERSAND;
                }

                break;

            default:

                resultChar[cp++] = sourceChar[i];

                break;
            }
        }

        // Only the first cp characters were filled, so an empty input gives an empty string.
        returnValue = new String(resultChar, 0, cp);

        return returnValue;
    }

    /**
     * Pulls out the text from a node, so long as that node doesn't contain other nodes.
     * 
     * @param xml The XML String to be operated on.
     * @param node The name of the node to find.
     * @param startingIndex The index in the string to start at.
     * 
     * @return The decoded text of the node, without the node tag or any additional attributes, or
     *         null if the node is not found or is self-closing.
     */
    public static String pullTextFromNode(String xml, String node, int startingIndex) {

        final String nodePart = "<" + node;

        final int elementLength = nodePart.length();

        // Get the XML string's length as well.
        final int xmlLength = xml.length();

        // First, try to find the location of the node within the XML string, which includes its
        // attributes.
        final int nodePartOpenIndex = xml.indexOf(nodePart, startingIndex);

        if (nodePartOpenIndex != -1) {

            // This is the character just after the tag name. It tells "<allocation>" apart from
            // "<allocations>".
            int nodeOpenIndex = nodePartOpenIndex + elementLength;

            if (nodeOpenIndex < xmlLength) {

                // Does the node name end here?
                char c = xml.charAt(nodeOpenIndex);

                // Get the index of the open node "contents".
                final int contentsStart = xml.indexOf(">", nodePartOpenIndex);

                // Only a space or '>' right after the name counts as a match. Anything else means
                // this tag merely starts with the same letters.
                if (Character.isSpace(c) || c == '>') {

                    if (contentsStart > nodePartOpenIndex) {

                        // Skip self-closing nodes, which have no text.
                        if (xml.charAt(contentsStart - 1) != '/') {

                            // Get the index of the end of the node.
                            int contentsEnd = xml.indexOf("</", contentsStart);

                            // The text runs to the first "</" after the open tag, so a child
                            // element's closing tag would end it early. "<a></a>" yields an empty
                            // string, not null.
                            if (contentsEnd > contentsStart)
                                return decode(xml.substring(contentsStart + 1, contentsEnd));
                        }
                    }
                } else {

                    /*
                     * This triggers if a node starts with the same string, however this might be a
                     * different node, i.e. allocation vs. allocations.
                     */
                    return pullTextFromNode(xml, node, nodeOpenIndex);
                }
            }
        }

        /*
         * Only reached if the node's text was not found, thus returning null.
         */

        return null;
    }

    /**
     * Pulls out the text from a node, so long as that node doesn't contain other nodes.
     * 
     * @param xml The XML String to be operated on.
     * @param node The name of the node to find.
     * 
     * @return The decoded text of the node, without the node tag or any additional attributes, or
     *         null if the node is not found or is self-closing.
     */
    public static String pullTextFromNode(String xml, String node) {
        // Searches from the start of the string.
        return pullTextFromNode(xml, node, 0);
    }
}
