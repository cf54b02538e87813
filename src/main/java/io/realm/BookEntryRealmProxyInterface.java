/*
 * Declares a getter and setter pair for each of seven String properties of a book entry, using the
 * realmGet$ and realmSet$ prefixes of Realm's generated proxy accessors.
 */
package io.realm;

public interface BookEntryRealmProxyInterface {
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$rawPageId();
    public void realmSet$rawPageId(String value);
    public String realmGet$bookId();
    public void realmSet$bookId(String value);
    public String realmGet$pageId();
    public void realmSet$pageId(String value);
    public String realmGet$textData();
    public void realmSet$textData(String value);
    public String realmGet$rawtextId();
    public void realmSet$rawtextId(String value);
    public String realmGet$textInputId();
    public void realmSet$textInputId(String value);
}
