/*
 * Realm object that pairs a text input's id with its text, with Lombok accessors.
 */
package com.zendanor.ioffline.epubreader.Model;

import io.realm.RealmObject;
import lombok.Getter;
import lombok.Setter;

public class TextInputs extends RealmObject {



    @Getter
    @Setter
    private String text;


    @Getter
    @Setter
    private String id;
}
