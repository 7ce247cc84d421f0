// Stand-in for ActiveAndroid's @Column (com.activeandroid.annotation), which no registry serves:
// marks a Model field that is stored in the column of that name (the field's name when empty).
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    String name() default "";
}
