/*
 * Pairs a word and its start and end positions with the fullText that contains it.
 */
package fads.tcf.consent

data class TextDataWithIndices(
    val fullText: String,
    val word: String,
    val startIndexOfWord: Int,
    val endIndexOfWord: Int
)
