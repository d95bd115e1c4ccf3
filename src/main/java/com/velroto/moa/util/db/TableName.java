/*
 * Runtime class annotation whose name tells DataBaseUtil which table to use; a class without it
 * makes most DataBaseUtil methods throw NullPointerException.
 */
package com.velroto.moa.util.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用于数据库存取对象的注解
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface TableName {
    String name();
}
