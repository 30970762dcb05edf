/*
 * Holds a single integer route value and nothing else.
 */
package com.obterex.fun.funbase.model;

public class BaseRouteModel {
    public int route;
}
