/*
 * Function type for a callback given the fragment and a nickname to prefill.
 */
package app.friends

typealias PrefillNicknameAction = (NicknameFragment, String) -> Unit
