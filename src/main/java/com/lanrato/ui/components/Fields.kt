/*
 * Defines AppTextField, a single-line OutlinedTextField wrapper that fixes the shape, the
 * container and the accent colors. It maps a few simple flags onto Material parameters: isPassword
 * to a visual transformation, keyboardType to keyboard options, and a nullable supporting text to
 * an optional slot. The caller holds the value and receives every edit through onValueChange.
 */
package com.lanrato.ui.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import com.lanrato.ui.theme.Radius
import com.lanrato.ui.theme.hairlineStrong
import com.lanrato.ui.theme.surfaceLow
import com.lanrato.ui.theme.textHigh
import com.lanrato.ui.theme.textMid
import com.lanrato.ui.theme.violet

/** Single-line outlined field in the accent color. A password field hides what is typed. */
@Composable
fun AppTextField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    modifier: Modifier = Modifier,
    textStyle: TextStyle = LocalTextStyle.current,
    keyboardType: KeyboardType = KeyboardType.Text,
    isPassword: Boolean = false,
    isError: Boolean = false,
    supportingText: String? = null,
    accent: Color = violet,
    containerColor: Color = surfaceLow,
) {
    // fillMaxWidth is appended after the caller's modifier, so the field fills whatever width that
    // modifier allows. The container color is the same focused or not, so focus shows only in the
    // accent border, label and cursor. isPassword only masks what is shown; keyboardType is still
    // used as passed.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier.fillMaxWidth(),
        label = { Text(label) },
        textStyle = textStyle,
        singleLine = true,
        isError = isError,
        // A null text leaves no supporting line under the field.
        supportingText = if (supportingText != null) { { Text(supportingText) } } else null,
        visualTransformation = if (isPassword) PasswordVisualTransformation() else VisualTransformation.None,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        shape = RoundedCornerShape(Radius.md),
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = textHigh,
            unfocusedTextColor = textHigh,
            focusedContainerColor = containerColor,
            unfocusedContainerColor = containerColor,
            cursorColor = accent,
            focusedBorderColor = accent,
            unfocusedBorderColor = hairlineStrong,
            focusedLabelColor = accent,
            unfocusedLabelColor = textMid,
        ),
    )
}
