/*
 * Builds consent banner text from cached OneTrust strings and finds a partner name in it,
 * returning the name with its start and end indices. The vendor count fills the [VENDOR_NUMBER]
 * placeholder. Sentences mentioning the count are searched for each localized partner name while
 * ignoring whitespace and case, and the match is mapped back to positions in the full text. A
 * missing match or any exception is logged and returns null.
 */
package consent.banner

import androidx.annotation.VisibleForTesting
import com.lanbezo.fadscontroler.FadsLogger
import fads.tcf.consent.partnerNames
import fads.tcf.consent.ConsentPreferenceCache
import fads.tcf.consent.TextDataWithIndices
import fads.tcf.consent.WordDataWithIndices
import java.util.Locale

class OneTrustTextParser {
    fun parseBannerData(): TextDataWithIndices? {
        val rawText = ConsentPreferenceCache.vendorText
        val vendorNumber = ConsentPreferenceCache.vendorCount
        // runCatching turns an exception from any step, including the search helpers, into the
        // logged null below.
        return runCatching {
            val processedText = rawText.replace("[VENDOR_NUMBER]", vendorNumber)
            val vendorData =
                findSentenceWithVendor(
                    key = vendorNumber,
                    text = processedText,
                    arrayOfLocalization = partnerNames,
                )

            // The policy texts are appended after processedText, which stays a prefix, so indices
            // found in it remain valid in fullText.
            vendorData?.let {
                TextDataWithIndices(
                    fullText = appendPolicyText(processedText),
                    word = vendorData.word,
                    startIndexOfWord = vendorData.startIndexOfWord,
                    endIndexOfWord = vendorData.endIndexOfWord,
                )
            } ?: run {
                FadsLogger.writeLog(
                    "FAdsTCFCmpOneTrustSDK:  %s ,\n text: %s,  vendors: %s",
                    "error in nextWordAfterVendorNumber",
                    rawText,
                    vendorNumber,
                )
                null
            }
        }.getOrElse { error ->
            FadsLogger.writeLog(
                "FAdsTCFCmpOneTrustSDK:  + error in getOneTrustBannerDataText %s: ",
                error.localizedMessage,
            )
            null
        }
    }

    /**
     * Filtering is a plain substring test, so a count of 2 also picks a sentence containing 12.
     * The sequence stops at the first sentence that yields a match.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    fun findSentenceWithVendor(
        key: String,
        text: String,
        arrayOfLocalization: ArrayList<String>,
    ): WordDataWithIndices? =
        // Split into sentences after terminal punctuation.
        text
            .split(Regex("(?<=[.!?])\\s+"))
            .asSequence()
            .filter { containsIgnoreCase(key, it) }
            .mapNotNull { findVendorSentence(arrayOfLocalization, text, it) }
            .firstOrNull()

    private fun containsIgnoreCase(
        vendorNumber: String,
        sentence: String,
    ): Boolean = sentence.contains(vendorNumber, ignoreCase = true)

    /**
     * Names are tried in list order and the first one present wins, even if another name appears
     * earlier in the sentence.
     */
    private fun findVendorSentence(
        arrayOfLocalization: ArrayList<String>,
        text: String,
        sentence: String,
    ): WordDataWithIndices? {
        val normalizedSentence = sentence.normalizeText()
        return arrayOfLocalization
            .firstNotNullOfOrNull { vendor ->
                matchVendorInSentence(
                    normalizedSentence = normalizedSentence,
                    vendor = vendor,
                    originalSentence = sentence,
                    fullText = text,
                )
            }
    }

    private fun matchVendorInSentence(
        normalizedSentence: String,
        vendor: String,
        originalSentence: String,
        fullText: String,
    ): WordDataWithIndices? {
        // Spaces are dropped from the name and it is lowercased with Locale.ROOT, so it can be
        // compared with the output of normalizeText.
        val vendorMatchIndex =
            normalizedSentence.indexOf(vendor.replace(" ", "").lowercase(Locale.ROOT))
        return if (vendorMatchIndex >= 0) {
            val originalVendorIndex = originalSentence.mapNormalizedIndex(vendorMatchIndex)
            // Offsets use the sentence's first occurrence in fullText. E.g. in "Hi. We work with 5
            // partners like Acme Corp." the name "Acme Corp" is at normalized index 23 and
            // sentence index 29, so start is 4 + 29 = 33 and end is 33 + 9 = 42.
            WordDataWithIndices(
                word = vendor,
                startIndexOfWord = fullText.indexOf(originalSentence) + originalVendorIndex,
                endIndexOfWord = fullText.indexOf(originalSentence) + originalVendorIndex + vendor.length,
            )
        } else {
            null
        }
    }

    // Maps an index in the whitespace-stripped text back to an index in this string.
    private fun String.mapNormalizedIndex(normalizedIndex: Int): Int {
        var normalizedPosition = 0
        for (i in indices) {
            val char = this[i]
            if (char.isWhitespace()) continue
            if (normalizedPosition == normalizedIndex) return i
            normalizedPosition++
        }
        // Reached when normalizedIndex is not below the number of non-whitespace characters.
        return -1
    }

    /**
     * Drops all whitespace and lowercases uppercase characters, so positions shift and need
     * mapNormalizedIndex to recover them.
     */
    private fun String.normalizeText(): String =
        buildString(length) {
            for (char in this@normalizeText) {
                if (char.isWhitespace()) continue

                if (char.isUpperCase()) {
                    append(char.lowercaseChar())
                } else {
                    append(char)
                }
            }
        }

    private fun appendPolicyText(processedText: String): String =
        processedText + "\n\n${ConsentPreferenceCache.acceptAllText}\n\n\n${ConsentPreferenceCache.settingsText}"
}
