/*
 * Callbacks the JSON parser uses to report element names, character data, ignorable whitespace and
 * errors.
 */
package EvnoTo;

public interface ContentHandler
{
    void writeBytes(byte[] bytes);
    void onEndElementName(String text);
    void writeIndented(int errorCode, String description);
    void writeEntity(String data);
    void onStartElementName(String text);
}
