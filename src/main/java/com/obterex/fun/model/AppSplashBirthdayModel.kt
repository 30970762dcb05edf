/*
 * Immutable holder for birthday splash data; birthUrl and name default to empty.
 */
package com.obterex.`fun`.model

class AppSplashBirthdayModel(
    val birthUrl: String = "",
    val days: Int,
    val leaseFlag: Int,
    val name: String = "",
)
