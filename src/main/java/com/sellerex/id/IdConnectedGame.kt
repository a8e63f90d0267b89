/*
 * Value type naming a connected game by its system name, compared by value.
 */
package com.sellerex.id

public data class IdConnectedGame(val systemName: String)
