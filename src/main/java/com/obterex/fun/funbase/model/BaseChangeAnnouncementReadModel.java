/*
 * Empty type with no fields or methods, so instances carry no data.
 */
package com.obterex.fun.funbase.model;

public class BaseChangeAnnouncementReadModel {
}
