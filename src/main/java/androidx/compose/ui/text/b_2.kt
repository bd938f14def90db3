/*
 * Always returns false, whatever ParagraphIntrinsics value is passed in.
 */
@file:JvmName("b_2")

package androidx.compose.ui.text

fun do__2(
  intrinsics: ParagraphIntrinsics
): Boolean {
  return false;
}
