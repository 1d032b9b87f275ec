// Local stand-in for Firebase Realtime Database's @Exclude: marks a getter, setter or field that
// the bean mapping of this local database (see Beans) leaves out.
package com.google.firebase.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.FIELD})
public @interface Exclude {
}
