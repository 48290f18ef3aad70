/*
 * A closed event hierarchy whose only case, NavigateToMenu, carries no data.
 */
package com.lanrato.ui.screens.results

sealed class ResultsEvent {
    object NavigateToMenu : ResultsEvent()
}
