package com.obterex.fun.funbase.model;

/** A reply whose data carries nothing the caller reads. */
public class ResponseModel {
}
