/*
 * Holds the same word and index fields as TextDataWithIndices, but without the surrounding
 * fullText.
 */
package fads.tcf.consent

data class WordDataWithIndices(
    val word: String,
    val startIndexOfWord: Int,
    val endIndexOfWord: Int,
)
