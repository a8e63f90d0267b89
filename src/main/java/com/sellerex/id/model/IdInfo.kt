package com.sellerex.id.model

/** The account's games: those it could connect, and the names of those it has connected. */
data class IdInfo(
        val availableSystems: List<IdSystem>,
        val connectedSystems: List<String>
)
