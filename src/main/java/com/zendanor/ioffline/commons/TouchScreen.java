/*
 * Lombok generates getters and setters for every field, except that screenName gets a setter only.
 */
package com.zendanor.ioffline.commons;

import lombok.Getter;
import lombok.Setter;

/**
 * The screen and touch details sent with an analytics event.
 */
@Getter
@Setter
public class TouchScreen {

    /**
     * AccessLevel.NONE suppresses the generated getter for this field.
     */
    @Getter(lombok.AccessLevel.NONE)
    private String screenName;
    private String screenWidth;
    private String screenHeight;
    private String gestureType;
    private String touchX;
    private String touchY;
    private String displayOrientation;
}
