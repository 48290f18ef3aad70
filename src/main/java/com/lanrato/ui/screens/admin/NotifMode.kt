/*
 * Lists the three notification modes the admin screen can choose from.
 */
package com.lanrato.ui.screens.admin

enum class NotifMode { IN_APP, PUSH, BOTH }
