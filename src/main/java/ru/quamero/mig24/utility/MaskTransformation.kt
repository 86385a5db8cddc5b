/*
 * Visually formats typed text as a GUID in 8-4-4-4-12 groups separated by hyphens, without
 * changing the stored value. MaskTransformation delegates to maskFilter, which builds the
 * hyphenated display string plus an offset mapping so Compose can move the cursor between raw and
 * displayed positions.
 */
package ru.quamero.mig24.utility

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation

class MaskTransformation : VisualTransformation {
    override fun filter(text: AnnotatedString): TransformedText = maskFilter(text)
}

fun maskFilter(text: AnnotatedString): TransformedText {
    // Only the first 32 characters are displayed; 40 typed characters still show as 36.
    val trimmed = if (text.text.length >= 32) text.text.substring(0..31) else text.text
    var out = ""
    for (i in trimmed.indices) {
        out += trimmed[i]
        // A hyphen follows indexes 7, 11, 15 and 19, so exactly 8 typed characters already show a
        // trailing hyphen, length 9.
        if (i==7 || i==11 || i==15 || i==19) out += "-"
    }

    val guidOffsetTranslator = object : OffsetMapping {

        // Each hyphen before the offset shifts it by one; raw 12 sits after two hyphens and maps
        // to 14.
        override fun originalToTransformed(offset: Int): Int {
            if (offset < 8) return offset
            if (offset < 12) return offset+1
            if (offset < 16) return offset+2
            if (offset < 20) return offset+3
            if (offset < 32) return offset+4
            return 36
        }

        // Inverse of the mapping above: displayed 14 lies after two hyphens and maps back to raw
        // 12.
        override fun transformedToOriginal(offset: Int): Int {
            if (offset < 8) return offset
            if (offset < 13) return offset-1
            if (offset < 18) return offset-2
            if (offset < 23) return offset-3
            // Transformed 36 and above clamp to 32, the longest kept input.
            if (offset < 36) return offset-4
            return 32
        }
    }

    return TransformedText(AnnotatedString(out), guidOffsetTranslator)
}
