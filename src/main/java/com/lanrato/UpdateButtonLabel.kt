/*
 * Chooses the update button's content from the activity's Compose state: a spinner while
 * downloading, otherwise text reading retry when the last attempt left an error and install
 * otherwise; reading these fields recomposes it whenever they change.
 */
package com.lanrato

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

@Composable
fun RowScope.UpdateButtonLabel(activity: MainActivity) {
    if (activity.isDownloadingUpdate) {
        CircularProgressIndicator(
            color       = MaterialTheme.colorScheme.background,
            strokeWidth = 2.dp
        )
    } else {
        Text(
            stringResource(
                if (activity.downloadError != null) R.string.retry
                else R.string.install_update
            ),
            color = MaterialTheme.colorScheme.background
        )
    }
}
