/*
 * Realm-persisted text entry that holds ids linking it to a book, page, text input and raw page or
 * text, plus a name and text data; Lombok generates its accessors.
 */
package com.zendanor.ioffline.epubreader.Model;

import io.realm.RealmObject;
import lombok.Getter;
import lombok.Setter;

public class BookEntry extends RealmObject {

    @Getter
    @Setter
    private String rawPageId;
    @Getter
    @Setter

    private String rawtextId;


    @Getter
    @Setter

    private String name;
    @Getter
    @Setter


    private String textInputId;

    @Getter
    @Setter
    private String pageId;


    @Getter
    @Setter
    private
    String bookId;


    @Getter
    @Setter
    private
    String textData;

}
