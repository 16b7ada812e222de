package com.sollenex.android.theme;

/**
 * ThemeMode
 *
 * 主题模式
 *
 */
public enum ThemeMode {     DAY,    NIGHT }
