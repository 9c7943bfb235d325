package com.activeandroid.annotation;

// Stands in for ActiveAndroid's @Column (the ORM is not on Maven Central).

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    String name();

    boolean unique() default false;
}
