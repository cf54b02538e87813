/*
 * An empty serializable class that holds no state beyond its serialization version.
 */
package com.zendanor.epub.vo;

import java.io.Serializable;

public class BindObject implements Serializable {

    private static final long serialVersionUID = 1L;

}
