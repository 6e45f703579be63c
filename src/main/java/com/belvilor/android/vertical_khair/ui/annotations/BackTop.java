/*
 * Declares an annotation, kept at runtime, for classes and interfaces that carries one required
 * string element named method.
 */
package com.belvilor.android.vertical_khair.ui.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface BackTop {
    String method() ;
}
