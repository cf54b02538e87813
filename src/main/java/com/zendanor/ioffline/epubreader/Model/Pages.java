/*
 * Realm object for one page, holding its number as a string and its list of text inputs.
 */
package com.zendanor.ioffline.epubreader.Model;

import io.realm.RealmList;
import io.realm.RealmObject;
import lombok.Getter;
import lombok.Setter;

public class Pages extends RealmObject {


    @Getter
    @Setter
    private RealmList<TextInputs> textInputs;

    @Getter
    @Setter
    public String number;
}
