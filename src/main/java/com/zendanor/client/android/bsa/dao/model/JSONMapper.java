/*
 * Runtime-retained field annotation giving a JSON tag name and a value type code from 0 to 3,
 * which reflection-based mapping code can read.
 */
package com.zendanor.client.android.bsa.dao.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface JSONMapper {

	static final int TYPE_STRING 	= 0;
	static final int TYPE_INT 		= 1;
	static final int TYPE_DOUBLE 	= 2;
	static final int TYPE_LIST 		= 3;
	
	String tagName();
	int valueType() default TYPE_STRING;
	 
}
