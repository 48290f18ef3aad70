/*
 * Builds the app's two modal dialogs on Compose's Dialog window. AppDialog and NoticeDialog each
 * open a Dialog and pass their parameters to an internal content composable. That composable draws
 * through the private DialogCard, a rounded, bordered column that stacks an optional icon, the
 * title and a body. AppDialog's body is the caller's content plus a row of up to two buttons,
 * while NoticeDialog's body is a message and one button.
 */
package com.lanrato.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.lanrato.ui.theme.Radius
import com.lanrato.ui.theme.Violet
import com.lanrato.ui.theme.VioletDeep
import com.lanrato.ui.theme.danger
import com.lanrato.ui.theme.hairlineStrong
import com.lanrato.ui.theme.surfaceRaised
import com.lanrato.ui.theme.textHigh
import com.lanrato.ui.theme.textMid

/**
 * Configurable dialog. A null confirmText or dismissText leaves that button out; confirm closes
 * the dialog unless onConfirm is given, and the dismiss button runs onDismissClick.
 */
@Composable
fun AppDialog(
    onDismiss: () -> Unit,
    title: String,
    confirmText: String? = null,
    onConfirm: () -> Unit = onDismiss,
    modifier: Modifier = Modifier,
    dismissText: String? = "Cancel",
    onDismissClick: () -> Unit = onDismiss,
    confirmEnabled: Boolean = true,
    icon: ImageVector? = null,
    iconColor: Color = Violet,
    buttonColor: Color = Violet,
    backgroundColor: Color = VioletDeep,
    loading: Boolean = false,
    destructive: Boolean = false,
    dismissOnClickOutside: Boolean = true,
    content: @Composable () -> Unit
) {
    // With usePlatformDefaultWidth off, the card can fill the window width, so the 24dp horizontal
    // padding in AppDialogContent sets the side margins. Back press always calls onDismiss, even
    // when outside taps are turned off.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            dismissOnBackPress = true,
            dismissOnClickOutside = dismissOnClickOutside,
            usePlatformDefaultWidth = false
        )
    ) {
        AppDialogContent(
            modifier = modifier,
            content = content,
            icon = icon,
            iconColor = iconColor,
            title = title,
            dismissText = dismissText,
            onDismissClick = onDismissClick,
            destructive = destructive,
            confirmText = confirmText,
            onConfirm = onConfirm,
            confirmEnabled = confirmEnabled,
            loading = loading,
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
    iconColor: Color = Violet,
    buttonLabel: String = "OK"
) {
    // Default DialogProperties keep the platform width and let both back press and outside taps
    // dismiss, so NoticeDialogContent adds no side padding of its own.
    Dialog(onDismissRequest = onDismiss) {
        NoticeDialogContent(
            message = message,
            icon = icon,
            iconColor = iconColor,
            title = title,
            buttonLabel = buttonLabel,
            onDismiss = onDismiss
        )
    }
}

/** The dialog card: icon, title, the caller's content and the button row. A destructive dialog
 *  paints its confirm button in the danger color. */
@Composable
internal fun AppDialogContent(
    modifier: Modifier,
    content: @Composable () -> Unit,
    icon: ImageVector?,
    iconColor: Color,
    title: String,
    dismissText: String?,
    onDismissClick: () -> Unit,
    destructive: Boolean,
    confirmText: String?,
    onConfirm: () -> Unit,
    confirmEnabled: Boolean,
    loading: Boolean,
    buttonColor: Color,
    backgroundColor: Color
) {
    // The caller's modifier comes first and DialogCard appends its own chain after the padding, so
    // these 24dp act as an outer margin, not as space inside the border.
    DialogCard(modifier.padding(horizontal = 24.dp), icon, iconColor, title) {
        // Wrapping content in its own Column stacks everything it emits as one item, so only one
        // 16dp gap from the card's spacing is added, not one between each of its children.
        Column { content() }
        // Each button has weight 1f, so two buttons split the width evenly around an 8dp gap, and
        // a single button fills the row.
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            if (dismissText != null) {
                SecondaryButton(text = dismissText, onClick = onDismissClick, modifier = Modifier.weight(1f))
            }
            // A normal confirm button gets buttonColor as accent and backgroundColor as accentEnd.
            // Destructive sets both to danger.
            if (confirmText != null) {
                // The confirm button stays disabled while loading, so a second confirm cannot fire.
                PrimaryButton(
                    text = confirmText,
                    onClick = onConfirm,
                    modifier = Modifier.weight(1f),
                    enabled = confirmEnabled && !loading,
                    isLoading = loading,
                    accent = if (destructive) danger else buttonColor,
                    accentEnd = if (destructive) danger else backgroundColor
                )
            }
        }
    }
}

/** The notice card: icon, title, message and one button that dismisses. */
@Composable
internal fun NoticeDialogContent(
    message: String,
    icon: ImageVector?,
    iconColor: Color,
    title: String,
    buttonLabel: String,
    onDismiss: () -> Unit
) {
    DialogCard(Modifier, icon, iconColor, title) {
        Text(message, color = textMid, style = MaterialTheme.typography.bodyMedium)
        // accent and accentEnd are both iconColor, so the button matches the icon tint. enabled
        // and isLoading are left to PrimaryButton's defaults.
        PrimaryButton(
            text = buttonLabel,
            onClick = onDismiss,
            modifier = Modifier.fillMaxWidth(),
            accent = iconColor,
            accentEnd = iconColor
        )
    }
}

/**
 * Shared card frame: a full-width column with rounded corners, a raised surface, a strong hairline
 * border and 24dp inner padding. Its children are spaced 16dp apart.
 */
@Composable
private fun DialogCard(
    modifier: Modifier,
    icon: ImageVector?,
    iconColor: Color,
    title: String,
    body: @Composable () -> Unit
) {
    // The same shape feeds clip and border. Because clip comes before background, the fill is cut
    // to the rounded corners. Because padding comes last, the content sits inside the border.
    val shape = RoundedCornerShape(Radius.xl)
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(shape)
            .background(surfaceRaised)
            .border(1.dp, hairlineStrong, shape)
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // A null contentDescription marks the icon as decorative. When icon is null, the title
        // becomes the first item.
        if (icon != null) Icon(icon, contentDescription = null, modifier = Modifier.size(28.dp), tint = iconColor)
        Text(title, color = textHigh, style = MaterialTheme.typography.titleLarge)
        // The body's direct children join the card's column, so each one gets the 16dp spacing.
        body()
    }
}
