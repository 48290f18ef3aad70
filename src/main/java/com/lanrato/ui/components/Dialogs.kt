package com.lanrato.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.lanrato.ui.theme.Violet
import com.lanrato.ui.theme.VioletDeep

/**
 * Configurable dialog.
 */
@Composable
fun AppDialog(
    onDismiss: () -> Unit,
    title: String,
    confirmLabel: String,
    onConfirm: () -> Unit,
    modifier: Modifier = Modifier,
    dismissLabel: String = "Cancel",
    icon: ImageVector? = null,
    accentColor: Color = Violet,
    buttonColor: Color = Violet,
    backgroundColor: Color = VioletDeep,
    showDismissButton: Boolean = true,
    isLoading: Boolean = false,
    isDestructive: Boolean = false,
    dismissOnClickOutside: Boolean = true,
    content: @Composable () -> Unit
) {
    // Back press always dismisses, while outside taps dismiss only when dismissOnClickOutside is
    // true; either route calls onDismiss. Platform default width is turned off, so the content's
    // modifier decides how wide the dialog gets.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            dismissOnBackPress = true,
            dismissOnClickOutside = dismissOnClickOutside,
            usePlatformDefaultWidth = false
        )
    ) {
        // The caller's modifier is applied to the content, not to the dialog window.
        AppDialogContent(
            modifier = modifier,
            content = content,
            icon = icon,
            accentColor = accentColor,
            title = title,
            dismissLabel = dismissLabel,
            onDismiss = onDismiss,
            isDestructive = isDestructive,
            confirmLabel = confirmLabel,
            onConfirm = onConfirm,
            showDismissButton = showDismissButton,
            isLoading = isLoading,
            buttonColor = buttonColor,
            backgroundColor = backgroundColor
        )
    }
}

/**
 * Simple notice dialog (Information/Status).
 */
@Composable
fun NoticeDialog(
    onDismiss: () -> Unit,
    title: String,
    message: String,
    icon: ImageVector? = null,
    color: Color = Violet,
    buttonLabel: String = "OK"
) {
    // Default properties apply here: back press and outside taps both call onDismiss, and the
    // platform default width is kept.
    Dialog(onDismissRequest = onDismiss) {
        NoticeDialogContent(
            message = message,
            icon = icon,
            color = color,
            title = title,
            buttonLabel = buttonLabel,
            onDismiss = onDismiss
        )
    }
}
